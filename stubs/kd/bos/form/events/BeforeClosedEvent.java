/*
 * Host platform stand-in: fired before a page closes.
 */
package kd.bos.form.events;

import java.util.EventObject;

/**
 * Holds the skipNoField flag, false until set.
 */
public class BeforeClosedEvent extends EventObject {
    private boolean skipNoField;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public void setSkipNoField(boolean skipNoField) {
        this.skipNoField = skipNoField;
    }

    public boolean isSkipNoField() {
        return skipNoField;
    }
}
