/*
 * Source codes kept as strings, 1 for appointment and 2 for removal, read through getCode.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 任免异动来源：任职、免职
 */
public enum AppRemAffairsSourceEnum {
    APPOINT("1"),
    REMOVE("2");

    private final String code;

    AppRemAffairsSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
