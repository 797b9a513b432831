/*
 * String codes for the sync status of personnel changes. Only the not-synced code 0 is defined,
 * read through getNumber.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 人事异动同步结果
 */
public enum AffairsSyncStatusEnum {
    /** 未同步 */
    SYNNOT("0");

    private final String number;

    AffairsSyncStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
