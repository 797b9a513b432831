/*
 * Host platform stand-in: a panel holding other controls: those the metadata lists under
 * items.<key>, then those a plugin adds; a plugin may delete them by key.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class Container extends Control {
    private List<Control> items;

    public List<Control> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            if (getView() instanceof FormView) {
                for (String key : ((FormView) getView()).getMeta().items(getKey())) {
                    items.add(getView().getControl(key));
                }
            }
        }
        return items;
    }

    public void addControls(List<Control> controls) {
        for (Control control : controls) {
            control.setView(getView());
            getItems().add(control);
        }
    }

    public void deleteControls(String... keys) {
        getItems().removeIf(c -> Arrays.asList(keys).contains(c.getKey()));
    }
}
