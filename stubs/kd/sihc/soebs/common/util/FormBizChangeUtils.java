/*
 * Sibling app stand-in: marks fields whose change is no business change, so that closing does not
 * ask to save them. The host stand-in asks nothing on close, so there is nothing to mark.
 */
package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class FormBizChangeUtils {
    public static void setBizChanged(DynamicObject dataEntity, String[] unchangedProps) {
    }
}
