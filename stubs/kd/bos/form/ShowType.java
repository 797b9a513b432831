/*
 * Host platform stand-in: the ways a form can be shown.
 */
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewTabPage, InContainer, InCurrentForm, Floating, NonModal
}
