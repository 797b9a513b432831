/*
 * Host platform stand-in: an element (node) of a workflow process.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFFlowElement {
    private final String id;
    private final String name;

    public WFFlowElement(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
