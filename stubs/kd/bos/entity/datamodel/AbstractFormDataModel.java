/*
 * Host platform stand-in: the data model of a page. A field of an entry (as the form's metadata
 * lists it) is read and written on that entry's row; a reference field set by id is filled with
 * the referenced record from the store. Setting a changed value tells the page's plugins through
 * propertyChanged, except between beginInit and endInit.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Store;

public class AbstractFormDataModel implements IDataModel {
    private final FormMeta meta;
    private final Consumer<PropertyChangedArgs> listener;
    private final java.util.Set<String> multilang;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private int initDepth;
    private boolean dataChanged;

    public AbstractFormDataModel(FormMeta meta, DynamicObject dataEntity, Consumer<PropertyChangedArgs> listener) {
        this.meta = meta;
        this.dataEntity = dataEntity;
        this.listener = listener;
        this.multilang = new java.util.HashSet<>(meta.multilang());
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String key) {
        String entry = meta.entryOf(key);
        return entry == null ? localeValue(key, dataEntity.get(key)) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = meta.entryOf(key);
        if (entry == null) {
            return localeValue(key, dataEntity.get(key));
        }
        DynamicObject row = getEntryRowEntity(entry, rowIndex);
        return row == null ? null : localeValue(key, row.get(key));
    }

    /** A multilingual field always gives an OrmLocaleValue, empty when it holds no text. */
    private Object localeValue(String key, Object value) {
        if (!multilang.contains(key) || value instanceof OrmLocaleValue) {
            return value;
        }
        return new OrmLocaleValue(value == null ? null : value.toString());
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = meta.entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = meta.entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryRowEntity(entry, rowIndex);
        if (target == null) {
            return;
        }
        Object newValue = toFieldValue(key, value);
        Object oldValue = target.get(key);
        target.set(key, newValue);
        dataChanged = true;
        if (initDepth == 0 && !sameValue(oldValue, newValue)) {
            ChangeData change = new ChangeData(entry == null ? -1 : rowIndex, target, oldValue, newValue);
            listener.accept(new PropertyChangedArgs(new DynamicProperty(key), new ChangeData[]{change}));
        }
    }

    private Object toFieldValue(String key, Object value) {
        if (value instanceof String && meta.checkboxes().containsKey(key)) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        String refEntity = meta.refOf(key);
        if (refEntity == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value instanceof Number && ((Number) value).longValue() == 0L) {
            return null;
        }
        DynamicObject ref = Store.load(refEntity, value);
        if (ref == null) {
            ref = new DynamicObject(refEntity);
            ref.set("id", value);
        }
        return ref;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored in this stub, which always returns the same record with whatever
     * entry rows it holds; in the platform, true makes the returned record include its entry rows.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        return Math.min(currentRows.getOrDefault(entryKey, 0), size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew().set("seq", rows.size());
        currentRows.put(entryKey, rows.size() - 1);
        dataChanged = true;
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    /** Appends one row per setter row with its values, without firing property changes. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] rows = batchCreateNewEntryRow(entryKey, setter.getCount());
        beginInit();
        setter.columns().forEach((field, values) -> {
            for (int i = 0; i < values.size(); i++) {
                setValue(field, values.get(i), rows[i]);
            }
        });
        endInit();
        return rows;
    }

    @Override
    public int insertEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int at = Math.max(0, Math.min(rowIndex, rows.size()));
        rows.add(at, new DynamicObject(rows.getDynamicObjectType()));
        renumber(rows);
        currentRows.put(entryKey, at);
        dataChanged = true;
        return at;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[]{rowIndex});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        renumber(rows);
        dataChanged = true;
    }

    /** Entry rows carry their 1-based position as seq. */
    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }
}
