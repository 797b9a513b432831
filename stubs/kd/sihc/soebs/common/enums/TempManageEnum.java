/*
 * Sibling app stand-in: the parser service of each template use scene, by the scene's id; the
 * dispatch text uses the same placeholder parser as the publication.
 */
package kd.sihc.soebs.common.enums;

import kd.sihc.soebs.business.domain.tempmanage.impl.PublicityManageImpl;

public enum TempManageEnum {
    PUBLICITY("1010", PublicityManageImpl.class.getName()),
    OUTMESSAGE("1020", PublicityManageImpl.class.getName());

    private final String key;
    private final String value;

    TempManageEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static String getValue(String key) {
        for (TempManageEnum scene : values()) {
            if (scene.key.equals(key)) {
                return scene.value;
            }
        }
        return null;
    }
}
