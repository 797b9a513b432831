/*
 * Host platform stand-in: a form's metadata, read from forms/<formId>.properties on the class path
 * (src/main/resources). Keys:
 *   entity=<main entity number>          (default: the form id)
 *   type=form|bill|list                  (default: form)
 *   billFormId=<bill form of a list>
 *   plugins=<plugin classes, in the order the host creates them>
 *   controls=<key:Type,...>              (the controls a plugin casts to; others are plain)
 *   entry.<entryKey>=<field,...>         (the fields of an entry entity)
 *   ref.<field>=<entity>                 (a reference field and the entity it refers to)
 *   op.<operationKey>=<type>             (save, submit, unsubmit, audit, delete, deleteentry; default: the key)
 *   opentry.<operationKey>=<entryKey>    (the entry whose grid an entry operation such as deleteentry works on)
 *   opplugins.<operationKey>=<classes>   (operation plugins; a list's operation, or one run through
 *                                         OperationServiceHelper, hands them its records and option)
 *   columns=<field,...>                  (a list's columns)
 *   dataPerm=<field>                     (the field that the user's permitted orgs filter: a list's rows, a
 *                                         page's operations; entry.field passes when any row does)
 *   opname.<operationKey>=<name>         (an operation's name)
 *   perm.<operationKey>=<permItem>       (the permission item an operation needs on the entity)
 *   base=<formId>                        (a form that takes every key of another, then its own)
 *   checkboxes=<field:true|false,...>    (check box fields and their value on a new page)
 *   multilang=<field,...>                (multilingual text fields)
 *   defaults=<field:value,...>           (text fields and their value on a new page)
 *   items.<panelKey>=<control,...>       (the controls a panel holds)
 *   opcol.<column>=<operationKey,...>    (a list's column of operation buttons)
 * A form id with no file is a bare form of the entity of the same number, with no plugins.
 */
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class FormMeta {
    private final String formId;
    private final Properties props = new Properties();
    private final Map<String, String> entryOfField = new LinkedHashMap<>();

    private FormMeta(String formId) {
        this.formId = formId;
    }

    public static FormMeta load(String formId) {
        FormMeta meta = new FormMeta(formId);
        meta.read(formId);
        String base = meta.props.getProperty("base");
        if (base != null) {
            Properties own = new Properties();
            own.putAll(meta.props);
            meta.props.clear();
            meta.read(base);
            meta.props.putAll(own);
        }
        for (String name : meta.props.stringPropertyNames()) {
            if (name.startsWith("entry.")) {
                for (String field : list(meta.props.getProperty(name))) {
                    meta.entryOfField.put(field, name.substring("entry.".length()));
                }
            }
        }
        return meta;
    }

    private void read(String formId) {
        try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("forms/" + formId + ".properties")) {
            if (in != null) {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the metadata of " + formId, e);
        }
    }

    private static List<String> list(String value) {
        List<String> out = new ArrayList<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    public String formId() {
        return formId;
    }

    public String entity() {
        return props.getProperty("entity", formId);
    }

    public String type() {
        return props.getProperty("type", "form");
    }

    public String billFormId() {
        return props.getProperty("billFormId", entity());
    }

    public List<String> plugins() {
        return list(props.getProperty("plugins"));
    }

    /** The control type registered for a key, or null for a plain control. */
    public String controlType(String key) {
        for (String pair : list(props.getProperty("controls"))) {
            String[] kv = pair.split(":");
            if (kv[0].trim().equals(key)) {
                return kv[1].trim();
            }
        }
        return null;
    }

    /** The check box fields with the value a new page starts with. */
    public Map<String, Boolean> checkboxes() {
        Map<String, Boolean> values = new LinkedHashMap<>();
        for (String pair : list(props.getProperty("checkboxes"))) {
            String[] kv = pair.split(":");
            values.put(kv[0].trim(), Boolean.valueOf(kv[1].trim()));
        }
        return values;
    }

    /** The text fields with the value a new page starts with. */
    public Map<String, String> defaults() {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : list(props.getProperty("defaults"))) {
            String[] kv = pair.split(":");
            values.put(kv[0].trim(), kv[1].trim());
        }
        return values;
    }

    public List<String> multilang() {
        return list(props.getProperty("multilang"));
    }

    /** The entry entity a field belongs to, or null for a header field. */
    public String entryOf(String field) {
        return entryOfField.get(field);
    }

    public String refOf(String field) {
        return props.getProperty("ref." + field);
    }

    public List<String> columns() {
        return list(props.getProperty("columns"));
    }

    public String dataPermField() {
        return props.getProperty("dataPerm");
    }

    public String operationName(String operateKey) {
        return props.getProperty("opname." + operateKey, operateKey);
    }

    public String permItem(String operateKey) {
        return props.getProperty("perm." + operateKey);
    }

    public String operationType(String operateKey) {
        return props.getProperty("op." + operateKey, operateKey);
    }

    public String operationEntry(String operateKey) {
        return props.getProperty("opentry." + operateKey);
    }

    /** The operation plugin classes registered to an operation, in order. */
    public List<String> operationPlugins(String operateKey) {
        return list(props.getProperty("opplugins." + operateKey));
    }

    /** The controls a panel holds, as the items.<key> key lists them. */
    public List<String> items(String containerKey) {
        return list(props.getProperty("items." + containerKey));
    }

    /** The operation buttons of a list's operation column, empty for another column. */
    public List<String> operationColumn(String column) {
        return list(props.getProperty("opcol." + column));
    }
}
