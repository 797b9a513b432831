/*
 * Maps each source activity form id to a numeric activity id, for example soecadm_demrec to 1010.
 */
package kd.sihc.soecadm.common.enums.activity;

import java.util.Arrays;

/**
 * 活动单据标识：打开任免登记的来源活动单据（showFormBy）与其活动 id
 */
public enum ActivityBillIdentifyingEnum {
    /** 民主推荐 */
    DEMREC("soecadm_demrec", 1010L),
    /** 讨论决定 */
    DISCDECI("soecadm_discdeci", 1020L);

    private final String code;
    private final Long id;

    ActivityBillIdentifyingEnum(String code, Long id) {
        this.code = code;
        this.id = id;
    }

    /**
     * 来源标识对应的活动 id，未知标识为 null
     */
    public static Long getIdByCode(String code) {
        // Scans both constants in order and calls equals on the constant's own code, so a null or
        // unknown code finds nothing and returns null. Example: soecadm_discdeci gives 1020.
        return Arrays.stream(values()).filter(value -> value.code.equals(code)).map(value -> value.id).findFirst().orElse(null);
    }
}
