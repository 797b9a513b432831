/*
 * Each change action carries a numeric action id, read through getChgActionId. The ids run from
 * 1010 to 1050 in steps of 10, and the combined appoint-and-remove action is 1030.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 任免异动的变动操作：任职、免职、主岗任免（任职同时免职），及单独任职、单独免职
 */
public enum AppRemChgActionEnum {
    ACTION_APP(1010L),
    ACTION_REM(1020L),
    ACTION_APPREM(1030L),
    ACTION_APP_SEPARATE(1040L),
    ACTION_REM_SEPARATE(1050L);

    private final Long chgActionId;

    AppRemChgActionEnum(Long chgActionId) {
        this.chgActionId = chgActionId;
    }

    public Long getChgActionId() {
        return chgActionId;
    }
}
