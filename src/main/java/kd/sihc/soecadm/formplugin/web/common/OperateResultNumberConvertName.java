/*
 * Rewrites the titles of an operation result's error and validation entries so each shows a
 * person's name and number instead of the bill number. Both shorter overloads end in the one
 * taking a query function: the default query loads the named entity by id, and callers may pass
 * their own. The pk values of all entries go into one query, and the records are matched back by
 * the text form of their pk.
 */
package kd.sihc.soecadm.formplugin.web.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 操作结果的校验信息：标题由单据编号换成人员“姓名（工号）”
 */
public class OperateResultNumberConvertName {
    public static void processOperateInfoMessage(AfterDoOperationEventArgs args, String entityNumber) {
        processOperateInfoMessage(args.getOperationResult(), entityNumber);
    }

    public static void processOperateInfoMessage(OperationResult result, String entityNumber) {
        // Loads the records of entityNumber whose id is among the entries' pk values.
        processOperateInfoMessage(result, ids -> HRBaseServiceHelper.create(entityNumber)
            .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)}));
    }

    /**
     * @param query 按 id 查出带 fullname、fullnumber 的记录
     */
    public static void processOperateInfoMessage(OperationResult result, Function<List<Object>, DynamicObject[]> query) {
        List<OperateInfo> infos = result.getAllErrorOrValidateInfo();
        if (infos.isEmpty()) {
            return;
        }
        // Keys use String.valueOf of the pk, so numbers of differing types still match by text,
        // e.g. 42L and 42. Duplicate keys keep the first record.
        Map<String, DynamicObject> records = Arrays.stream(query.apply(infos.stream().map(OperateInfo::getPkValue)
            .collect(Collectors.toList()))).collect(Collectors.toMap(r -> String.valueOf(r.getPkValue()), r -> r, (a, b) -> a));
        for (OperateInfo info : infos) {
            DynamicObject record = records.get(String.valueOf(info.getPkValue()));
            // An entry with no matching record keeps its title. For example, fullname A and
            // fullnumber 001 give the title A（001）.
            if (record != null) {
                info.setTitle(String.format("%s（%s）", record.getString("fullname"), record.getString("fullnumber")));
            }
        }
    }
}
