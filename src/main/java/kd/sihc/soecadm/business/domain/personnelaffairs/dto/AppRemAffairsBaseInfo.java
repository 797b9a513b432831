/*
 * Immutable map of base fields for a change bill, keyed by bill field name and filled through a
 * fluent builder. Each builder setter stores one value under its field name. build copies the map,
 * so later builder calls do not change an info already built, and the info exposes only an
 * unmodifiable view.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;

/**
 * 任免异动基础信息（字段名即异动单字段）
 */
public class AppRemAffairsBaseInfo {
    /**
     * This is an unmodifiable view over a LinkedHashMap, so iteration follows the order of the
     * builder calls.
     */
    private final Map<String, Object> fields;

    /**
     * Private, so instances come only from the builder.
     */
    private AppRemAffairsBaseInfo(Map<String, Object> fields) {
        this.fields = Collections.unmodifiableMap(fields);
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public static AppremAffairsBaseInfoBuilder builder() {
        return new AppremAffairsBaseInfoBuilder();
    }

    public static class AppremAffairsBaseInfoBuilder {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        /**
         * Calling a setter twice keeps the last value. Fields never set are absent from the map
         * rather than null, so the bill field is left untouched.
         */
        private AppremAffairsBaseInfoBuilder put(String field, Object value) {
            fields.put(field, value);
            return this;
        }

        public AppremAffairsBaseInfoBuilder billNo(String billNo) {
            return put("billno", billNo);
        }

        public AppremAffairsBaseInfoBuilder org(Long org) {
            return put("org", org);
        }

        public AppremAffairsBaseInfoBuilder appremstatus(String appremstatus) {
            return put("appremstatus", appremstatus);
        }

        public AppremAffairsBaseInfoBuilder affresult(String affresult) {
            return put("affresult", affresult);
        }

        public AppremAffairsBaseInfoBuilder ermanfileid(Long ermanfileid) {
            return put("ermanfileid", ermanfileid);
        }

        public AppremAffairsBaseInfoBuilder filetype(Long filetype) {
            return put("filetype", filetype);
        }

        public AppremAffairsBaseInfoBuilder affaction(Long affaction) {
            return put("affaction", affaction);
        }

        public AppremAffairsBaseInfoBuilder source(AppRemAffairsSourceEnum source) {
            // Stores the enum's code rather than the enum itself; a null source throws here.
            return put("source", source.getCode());
        }

        public AppremAffairsBaseInfoBuilder appremregid(Long appremregid) {
            return put("appremregid", appremregid);
        }

        public AppRemAffairsBaseInfo build() {
            // The copy is made at build time. For example, billNo("A").build() gives {billno}, and
            // a further org(2L).build() gives {billno, org}, while the first info keeps only
            // billno.
            return new AppRemAffairsBaseInfo(new LinkedHashMap<>(fields));
        }
    }
}
