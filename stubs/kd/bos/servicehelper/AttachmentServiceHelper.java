/*
 * Host platform stand-in: attachments of records, kept as bos_attachment records in the store
 * (entity, pk, panel, uid, name, url); the file service copies a temporary file under
 * java.io.tmpdir/fileservice and gives its path.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class AttachmentServiceHelper {
    private static QFilter of(String entity, Object pk) {
        return new QFilter("entity", "=", entity).and("pk", "=", String.valueOf(pk));
    }

    public static List<Map<String, Object>> getAttachments(String entity, Object pk, String panelKey, boolean withTemp) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject file : Store.query("bos_attachment", of(entity, pk).and("panel", "=", panelKey))) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("uid", file.get("uid"));
            map.put("name", file.get("name"));
            map.put("url", file.get("url"));
            out.add(map);
        }
        return out;
    }

    public static List<Map<String, Object>> getAttachments(String entity, Object pk, String panelKey) {
        return getAttachments(entity, pk, panelKey, false);
    }

    public static void remove(String entity, Object pk, Object uid) {
        Store.delete("bos_attachment", of(entity, pk).and("uid", "=", uid));
    }

    public static String saveTempToFileService(String tempUrl, String appId, String entity, Object pk, String name) {
        try {
            Path dir = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "fileservice", appId, entity, String.valueOf(pk)));
            Path target = dir.resolve(name);
            Files.copy(Paths.get(tempUrl), target, StandardCopyOption.REPLACE_EXISTING);
            return target.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Stores the files as the record's attachments, each replacing a stored one with its uid, and
     * gives the stored bos_attachment records.
     */
    public static List<DynamicObject> upload(String entity, Object pk, String panelKey, List<Map<String, Object>> attachments) {
        List<DynamicObject> saved = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            Object uid = attachment.containsKey("uid") ? attachment.get("uid") : UUID.randomUUID().toString();
            Store.delete("bos_attachment", of(entity, pk).and("uid", "=", uid));
            saved.add(store(entity, pk, panelKey, uid, attachment));
        }
        return saved;
    }

    /** Stores one file as an attachment of the record beside those it has (stand-in helper). */
    public static DynamicObject store(String entity, Object pk, String panelKey, Object uid, Map<String, Object> attachment) {
        DynamicObject file = new DynamicObject("bos_attachment");
        file.set("entity", entity);
        file.set("pk", String.valueOf(pk));
        file.set("panel", panelKey);
        file.set("uid", uid);
        file.set("name", attachment.get("name"));
        file.set("url", attachment.get("url"));
        return Store.save(file);
    }
}
