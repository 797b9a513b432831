/*
 * Sibling app stand-in: marks fields whose change is no business change on the record's state, so
 * that closing does not ask to save them (the host stand-in asks nothing on close). A name the
 * record's type lacks is skipped.
 */
package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FormBizChangeUtils {
    public static void setBizChanged(DynamicObject dataEntity, String[] unchangedProps) {
        for (String name : unchangedProps) {
            DynamicProperty property = dataEntity.getDynamicObjectType().getProperty(name);
            if (property != null) {
                dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
            }
        }
    }
}
