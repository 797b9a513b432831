/*
 * Immutable map of person reference ids for a change bill, keyed by bill field name and filled
 * through a fluent builder that copies its map on build.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 任免异动人员信息（字段名即异动单字段）
 */
public class AppRemAffairsPersonInfo {
    /**
     * An unmodifiable view over the copy made in build, keeping builder insertion order.
     */
    private final Map<String, Object> fields;

    private AppRemAffairsPersonInfo(Map<String, Object> fields) {
        this.fields = Collections.unmodifiableMap(fields);
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public static AppremAffairsPersonInfoBuilder builder() {
        return new AppremAffairsPersonInfoBuilder();
    }

    public static class AppremAffairsPersonInfoBuilder {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        /**
         * A repeated setter keeps the last value. Unset fields are absent, so saving leaves those
         * bill fields untouched.
         */
        private AppremAffairsPersonInfoBuilder put(String field, Object value) {
            fields.put(field, value);
            return this;
        }

        public AppremAffairsPersonInfoBuilder cmpempout(Long cmpempout) {
            return put("cmpempout", cmpempout);
        }

        public AppremAffairsPersonInfoBuilder hrperson(Long hrperson) {
            return put("hrperson", hrperson);
        }

        public AppremAffairsPersonInfoBuilder employee(Long employee) {
            return put("employee", employee);
        }

        public AppremAffairsPersonInfoBuilder depemp(Long depemp) {
            return put("depemp", depemp);
        }

        public AppRemAffairsPersonInfo build() {
            // The copy lets the builder be reused without changing infos already built.
            return new AppRemAffairsPersonInfo(new LinkedHashMap<>(fields));
        }
    }
}
