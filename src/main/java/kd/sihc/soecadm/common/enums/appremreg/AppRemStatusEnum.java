/*
 * Status codes kept as strings. The only constant, ongoing, has key 1, and the registration
 * queries filter appremstatus on that key.
 */
package kd.sihc.soecadm.common.enums.appremreg;

/**
 * 任免状态
 */
public enum AppRemStatusEnum {
    /** 任免中 */
    APPREM_ONGOING("1");

    private final String key;

    AppRemStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
