/*
 * Host platform stand-in: a toolbar; its item clicks go to its item-click listeners.
 */
package kd.bos.form.control;

public class Toolbar extends Control {
}
