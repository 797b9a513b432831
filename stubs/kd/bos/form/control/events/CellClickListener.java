/*
 * Host platform stand-in: hears clicks on the cells of an entry grid.
 */
package kd.bos.form.control.events;

public interface CellClickListener {
    void cellClick(CellClickEvent evt);

    void cellDoubleClick(CellClickEvent evt);
}
