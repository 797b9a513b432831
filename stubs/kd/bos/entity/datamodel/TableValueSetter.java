/*
 * Host platform stand-in: values for a batch of new entry rows, column by column; the n-th value
 * added to a field goes to the n-th row.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter addField(String field, Object value) {
        columns.computeIfAbsent(field, k -> new ArrayList<>()).add(value);
        return this;
    }

    public int getCount() {
        return columns.values().stream().mapToInt(List::size).max().orElse(0);
    }

    Map<String, List<Object>> columns() {
        return columns;
    }
}
