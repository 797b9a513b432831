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
}
