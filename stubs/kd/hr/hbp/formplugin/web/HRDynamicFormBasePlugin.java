/*
 * HR base platform stand-in: the base plugin of a plain form; it adds nothing to its parent here.
 */
package kd.hr.hbp.formplugin.web;

public class HRDynamicFormBasePlugin extends kd.bos.form.plugin.AbstractFormPlugin {
}
