/*
 * Host platform stand-in: the grid of an entry entity and the rows the user selected in it.
 */
package kd.bos.form.control;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The user selects these rows (stand-in driver). */
    public void selectRows(int... rows) {
        selectRows = rows.clone();
    }
}
