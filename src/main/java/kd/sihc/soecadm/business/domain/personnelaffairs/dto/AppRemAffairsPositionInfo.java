/*
 * Immutable position part of a change, pairing an appointment/removal type with a map of bill
 * fields. The type is fixed when the builder is created, and AppRemAffairsService writes it to the
 * bill as appremtype. The fluent setters fill the map under bill field names, and build copies the
 * map into an unmodifiable view.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * 任免异动的任职或免职职位信息（字段名即异动单字段）
 */
public class AppRemAffairsPositionInfo {
    /**
     * AppRemAffairsService reads this and stores its number as the bill's appremtype.
     */
    private final AppRemTypeEnum type;
    private final Map<String, Object> fields;

    private AppRemAffairsPositionInfo(AppRemTypeEnum type, Map<String, Object> fields) {
        this.type = type;
        this.fields = Collections.unmodifiableMap(fields);
    }

    public AppRemTypeEnum getType() {
        return type;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    /**
     * The type is fixed here and cannot be changed later on this builder.
     */
    public static AppremAffairsAppremInfoBuilder builder(AppRemTypeEnum type) {
        return new AppremAffairsAppremInfoBuilder(type);
    }

    public static class AppremAffairsAppremInfoBuilder {
        private final AppRemTypeEnum type;
        private final Map<String, Object> fields = new LinkedHashMap<>();

        private AppremAffairsAppremInfoBuilder(AppRemTypeEnum type) {
            this.type = type;
        }

        /**
         * The last write wins for each field name, which matters for the setters below that share
         * a key.
         */
        private AppremAffairsAppremInfoBuilder put(String field, Object value) {
            fields.put(field, value);
            return this;
        }

        public AppremAffairsAppremInfoBuilder company(Long company) {
            return put("company", company);
        }

        public AppremAffairsAppremInfoBuilder department(Long department) {
            return put("department", department);
        }

        public AppremAffairsAppremInfoBuilder postpattern(String postpattern) {
            return put("postpattern", postpattern);
        }

        public AppremAffairsAppremInfoBuilder stposition(Long stposition) {
            return put("stposition", stposition);
        }

        public AppremAffairsAppremInfoBuilder position(Long position) {
            return put("position", position);
        }

        public AppremAffairsAppremInfoBuilder job(Long job) {
            return put("job", job);
        }

        public AppremAffairsAppremInfoBuilder postype(Long postype) {
            return put("postype", postype);
        }

        public AppremAffairsAppremInfoBuilder appointtype(Long appointtype) {
            return put("appointtype", appointtype);
        }

        public AppremAffairsAppremInfoBuilder apptreasongroup(Long apptreasongroup) {
            return put("apptreasongroup", apptreasongroup);
        }

        /**
         * Both cadre category setters write the same cadrecategory key, so the one called last
         * decides the value. For example, remCadreCategory(3L) followed by appCadreCategory(4L)
         * stores 4.
         */
        public AppremAffairsAppremInfoBuilder remCadreCategory(Long cadreCategory) {
            return put("cadrecategory", cadreCategory);
        }

        public AppremAffairsAppremInfoBuilder appCadreCategory(Long cadreCategory) {
            return put("cadrecategory", cadreCategory);
        }

        public AppremAffairsAppremInfoBuilder ppointid(Long ppointid) {
            return put("ppointid", ppointid);
        }

        public AppremAffairsAppremInfoBuilder joblevel(Long joblevel) {
            return put("joblevel", joblevel);
        }

        public AppremAffairsAppremInfoBuilder jobgrade(Long jobgrade) {
            return put("jobgrade", jobgrade);
        }

        /**
         * The value is stored under the key ismainpost, not isamainpost.
         */
        public AppremAffairsAppremInfoBuilder isamainpost(String isamainpost) {
            return put("ismainpost", isamainpost);
        }

        public AppRemAffairsPositionInfo build() {
            // The map is copied, so later setter calls on this builder do not alter the built
            // info; the same type is used for every info this builder builds.
            return new AppRemAffairsPositionInfo(type, new LinkedHashMap<>(fields));
        }
    }
}
