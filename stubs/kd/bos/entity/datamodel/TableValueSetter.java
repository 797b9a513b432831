/*
 * Host platform stand-in: values for a batch of new entry rows, column by column; the n-th value
 * added to a field goes to the n-th row. addRow gives one value to each field, in field order.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter addField(String field, Object... values) {
        List<Object> column = columns.computeIfAbsent(field, k -> new ArrayList<>());
        for (Object value : values) {
            column.add(value);
        }
        return this;
    }

    public void addRow(Object... values) {
        List<String> fields = getFields();
        for (int i = 0; i < fields.size(); i++) {
            columns.get(fields.get(i)).add(i < values.length ? values[i] : null);
        }
    }

    public List<String> getFields() {
        return new ArrayList<>(columns.keySet());
    }

    public int getCount() {
        return columns.values().stream().mapToInt(List::size).max().orElse(0);
    }

    Map<String, List<Object>> columns() {
        return columns;
    }
}
