/*
 * Host platform stand-in: a rich text editor holding its HTML text.
 */
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
