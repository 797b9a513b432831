/*
 * Reads an employee's assignment records and the standard positions of an administrative
 * organization. Each method runs one query and returns a plain list.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员领域服务
 */
public class PersonDomainService {
    /**
     * 雇员在组织人事的任职（hrpi_empposorgrel）：任职类型 apositiontype，公司、行政组织、职位、标准岗位、岗位的名称
     */
    public static List<Map<String, Object>> getListEmpposorgrels(Long employeeId) {
        // Every hrpi_empposorgrel row of the employee, in query order, becomes one map.
        DynamicObject[] empposorgrels = HRBaseServiceHelper.create("hrpi_empposorgrel")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("employee", "=", employeeId)});
        return Arrays.stream(empposorgrels).map(empposorgrel -> {
            Map<String, Object> map = new HashMap<>();
            map.put("apositiontype", empposorgrel.getString("apositiontype"));
            for (String key : new String[] {"company", "adminorg", "job", "stdposition", "position"}) {
                // Each key holds the name of the referenced record; the key stdposition follows
                // this entity's field name.
                map.put(key, empposorgrel.getString(key + ".name"));
            }
            return map;
        }).collect(Collectors.toList());
    }

    /**
     * 行政组织下的标准岗位（hbpm_stposition）的 boid
     */
    public static List<Long> getStandardPositionIds(Long adminOrgId) {
        DynamicObject[] stPositions = HRBaseServiceHelper.create("hbpm_stposition")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("adminorg", "=", adminOrgId)});
        // Returns boid values, not id.
        return Arrays.stream(stPositions).map(stPosition -> stPosition.getLong("boid")).collect(Collectors.toList());
    }
}
