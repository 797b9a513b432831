/*
 * Host platform stand-in: the workflow engine. Processes are configured as wf_process records
 * (entity, operation, optional condition field/value, the activity scheme actscheme, and the node
 * names in nodes, comma separated); a bill's operation starts the first process whose entity,
 * operation and condition match the bill. Nothing is configured by default.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;

public class WorkflowServiceHelper {
    /** The process that the bill's operation would start, or null when none matches. */
    public static DynamicObject matchProcess(DynamicObject bill, String operation) {
        for (DynamicObject process : Store.query("wf_process", new QFilter("entity", "=", bill.getDataEntityType().getName())
            .and("operation", "=", operation))) {
            String field = process.getString("conditionfield");
            if (field == null || field.isEmpty()
                || Objects.equals(String.valueOf(bill.get(field)), process.getString("conditionvalue"))) {
                return process;
            }
        }
        return null;
    }

    public static List<WFFlowElement> getProcessElements(DynamicObject bill, String operation) {
        List<WFFlowElement> elements = new ArrayList<>();
        DynamicObject process = matchProcess(bill, operation);
        if (process != null) {
            String nodes = process.getString("nodes");
            for (String node : (nodes == null || nodes.isEmpty() ? process.getString("name") : nodes).split(",")) {
                elements.add(new WFFlowElement(process.getPkValue() + "/" + node, node));
            }
        }
        return elements;
    }
}
