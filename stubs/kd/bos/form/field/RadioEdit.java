/*
 * Host platform stand-in: one option of a radio group, with its caption.
 */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class RadioEdit extends FieldEdit {
    private LocaleString caption;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
