/*
 * Builds a position name by appending names from a draft-dispatch row to a builder supplied by the
 * caller.
 */
package kd.sihc.soecadm.business.application.service.disp;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 拟稿发文的任职信息
 */
public class DispActivityBillApplicationService {
    /**
     * 任职岗位名称：公司、行政组织与按任职形式（0 标准岗位、1 岗位、2 职位）所选岗位的名称依次相连
     */
    public void generatePositionName(StringBuilder builder, DynamicObject row) {
        String postPattern = row.getString("postpattern");
        // Any other postpattern, including null, leaves postField null, so only company and
        // adminorg are appended. For example, pattern "1" appends the company, adminorg and
        // position names with no separator.
        String postField = "0".equals(postPattern) ? "stposition" : "1".equals(postPattern) ? "position"
            : "2".equals(postPattern) ? "job" : null;
        for (String field : new String[] {"company", "adminorg", postField}) {
            // Null names are skipped rather than appended as "null".
            String name = field == null ? null : row.getString(field + ".name");
            if (name != null) {
                builder.append(name);
            }
        }
    }
}
