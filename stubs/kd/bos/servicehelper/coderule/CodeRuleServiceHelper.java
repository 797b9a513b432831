/*
 * Host platform stand-in: code rules. A form gets numbers only when a rule (a prefix) was set for
 * it through setRule; each number is the prefix and the next sequence of that form, 4 digits.
 */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, String> RULES = new HashMap<>();
    private static final Map<String, Integer> SEQUENCES = new HashMap<>();

    public static synchronized void setRule(String formId, String prefix) {
        RULES.put(formId, prefix);
        SEQUENCES.remove(formId);
    }

    public static synchronized String getNumber(String formId, DynamicObject dataEntity, String orgId) {
        String prefix = RULES.get(formId);
        if (prefix == null) {
            return null;
        }
        return prefix + String.format("%04d", SEQUENCES.merge(formId, 1, Integer::sum));
    }
}
