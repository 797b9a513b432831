/*
 * HR base platform stand-in: emptiness of values. Null, an empty or blank string, an empty
 * collection or map, a zero number and a record whose id is 0 count as empty.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRObjectUtils {
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        if (value instanceof DynamicObject) {
            return isEmpty(((DynamicObject) value).getPkValue());
        }
        return false;
    }
}
