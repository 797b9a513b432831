/*
 * Host platform stand-in: the editor of a reference (basedata) field. Opening its F7 lets the
 * listeners change the list parameter before the list of the referenced entity is shown.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    private boolean f7BatchFill = true;

    /** Whether picking several rows in the F7 fills several entry rows. */
    public void setF7BatchFill(boolean f7BatchFill) {
        this.f7BatchFill = f7BatchFill;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** The user opens the F7 of this field (stand-in driver); gives the list parameter it would show. */
    public ListShowParameter openF7(String refEntity) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(refEntity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, new DynamicProperty(getKey()), parameter);
        f7Listeners.forEach(l -> l.beforeF7Select(event));
        return parameter;
    }
}
