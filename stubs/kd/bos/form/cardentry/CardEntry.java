/*
 * Host platform stand-in: an entry shown as cards; a child control of one card is shown or hidden
 * as the view's key "key#row".
 */
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        for (String key : keys) {
            getView().setVisible(visible, key + "#" + rowIndex);
        }
    }

    private final java.util.List<kd.bos.form.control.events.RowClickEventListener> rowClickListeners = new java.util.ArrayList<>();

    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /** The user clicks a card row (stand-in driver). */
    public void rowClick(int row) {
        kd.bos.form.control.events.RowClickEvent event = new kd.bos.form.control.events.RowClickEvent(this, row);
        rowClickListeners.forEach(l -> l.entryRowClick(event));
    }
}
