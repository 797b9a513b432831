/*
 * Host platform stand-in: the grid of an entry entity and the rows the user selected in it.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class EntryGrid extends Control {
    private final Map<String, Object> columnProperties = new HashMap<>();
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The user selects these rows (stand-in driver). */
    public void selectRows(int... rows) {
        selectRows = rows.clone();
    }

    public void setColumnProperty(String column, String property, Object value) {
        columnProperties.put(column + "." + property, value);
    }

    public Object getColumnProperty(String column, String property) {
        return columnProperties.get(column + "." + property);
    }
}
