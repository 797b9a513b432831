/*
 * Host platform stand-in: hears button clicks.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
