/*
 * Host platform stand-in: fired when a list builds its filter panel from its columns.
 */
package kd.bos.form.events;

import java.util.Map;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final Map<String, FilterColumn> filterColumns;

    public FilterContainerInitArgs(Map<String, FilterColumn> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public FilterColumn getFilterColumn(String fieldName) {
        return filterColumns.computeIfAbsent(fieldName, FilterColumn::new);
    }
}
