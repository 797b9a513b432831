/*
 * Host platform stand-in: hears the row clicks of an entry.
 */
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
