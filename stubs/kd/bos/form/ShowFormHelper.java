/*
 * Host platform stand-in: builds the parameter of an F7 list of a bill form's records.
 */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String billFormId, boolean isMultiSelect, int f7Style) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(billFormId);
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }

    /** The same F7 list; the stand-in lists approved and unapproved records alike. */
    public static ListShowParameter createShowListForm(String billFormId, boolean isMultiSelect, int f7Style, boolean showApproved) {
        return createShowListForm(billFormId, isMultiSelect, f7Style);
    }
}
