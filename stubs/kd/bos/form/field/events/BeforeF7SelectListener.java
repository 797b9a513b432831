/*
 * Host platform stand-in: told before a reference field shows its F7 list.
 */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
