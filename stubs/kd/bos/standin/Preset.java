/*
 * Host platform stand-in: the app's preset records, shipped as data on the class path
 * (src/main/resources/data/<entity>.json, an array of records; a value that is an array holds
 * the rows of an entry entity). Host stores them when it starts and again after each reset.
 */
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

final class Preset {
    /** The entities whose records ship with the app: the sibling app's mapping relations. */
    private static final String[] ENTITIES = {"soebs_maprel"};

    private Preset() {
    }

    static void load() {
        for (String entity : ENTITIES) {
            try (InputStream in = Preset.class.getClassLoader().getResourceAsStream("data/" + entity + ".json")) {
                for (Object record : JSON.<JSONArray>parseObject(in, StandardCharsets.UTF_8, JSONArray.class)) {
                    Store.save(fill(new DynamicObject(entity), (JSONObject) record));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static DynamicObject fill(DynamicObject record, Map<String, Object> values) {
        values.forEach((key, value) -> {
            if (value instanceof JSONArray) {
                ((JSONArray) value).forEach(row -> fill(record.getDynamicObjectCollection(key).addNew(), (JSONObject) row));
            } else {
                record.set(key, value);
            }
        });
        return record;
    }
}
