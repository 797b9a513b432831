/*
 * Host platform stand-in: the F7 about to be shown, with its field and its list parameter.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private final DynamicProperty property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, DynamicProperty property, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** Narrows the rows the F7 list offers. */
    public void addCustomQFilter(QFilter filter) {
        ((ListShowParameter) formShowParameter).getListFilterParameter().getQFilters().add(filter);
    }
}
