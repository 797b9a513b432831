/*
 * Host platform stand-in: a drop-down field.
 */
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
