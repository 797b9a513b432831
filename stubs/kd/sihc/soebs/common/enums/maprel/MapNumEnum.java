/*
 * Sibling app stand-in: the numbers of the mapping relations of the registration bill (removal
 * and appointment), configured as soebs_maprel records.
 */
package kd.sihc.soebs.common.enums.maprel;

public enum MapNumEnum {
    REM_MAP("REM_MAP"),
    APPT_MAP("APPT_MAP");

    private final String code;

    MapNumEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
