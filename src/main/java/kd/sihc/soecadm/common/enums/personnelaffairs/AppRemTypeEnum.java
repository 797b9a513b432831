/*
 * Type codes kept as strings, 1 for appointment and 2 for removal, read through getNumber.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 任免类型：任职、免职
 */
public enum AppRemTypeEnum {
    APPOINT("1"),
    REMOVE("2");

    private final String number;

    AppRemTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
