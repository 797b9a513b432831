/*
 * Finds HR personnel files (hrpi_ermanfile) through their depemp link to employment records.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员信息（hrpi）的外部服务
 */
public class AppRemHRPIService {
    /**
     * 任职经历（depemp）对应的人事档案（hrpi_ermanfile）；空的 id 略去
     */
    public static DynamicObject[] getErmanFileByDepempId(List<Long> depEmpIds) {
        // Null ids are removed before the in filter is built; an empty or all-null input leaves
        // the filter with no values.
        List<Long> ids = depEmpIds.stream().filter(Objects::nonNull).collect(Collectors.toList());
        return HRBaseServiceHelper.create("hrpi_ermanfile").loadDynamicObjectArray(new QFilter[] {new QFilter("depemp", "in", ids)});
    }
}
