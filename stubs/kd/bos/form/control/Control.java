/*
 * Host platform stand-in: a control on a page, known by its key. Clicking it tells its click and
 * item-click listeners.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public void setVisible(Boolean visible) {
        view.setVisible(visible, key);
    }

    /** The user clicks this control (stand-in driver). */
    public void click() {
        clickListeners.forEach(l -> l.click(new EventObject(this)));
    }

    /** The user clicks an item of this toolbar (stand-in driver). */
    public void itemClick(String itemKey, String operationKey) {
        itemClickListeners.forEach(l -> l.itemClick(new ItemClickEvent(this, itemKey, operationKey)));
    }

    /** The data model of the page this control is on. */
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return view.getModel();
    }
}
