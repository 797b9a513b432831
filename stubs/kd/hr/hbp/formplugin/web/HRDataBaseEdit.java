/*
 * HR base platform stand-in: the base plugin of a base-data edit form; it adds nothing to its parent here.
 */
package kd.hr.hbp.formplugin.web;

public class HRDataBaseEdit extends HRDynamicFormBasePlugin {
}
