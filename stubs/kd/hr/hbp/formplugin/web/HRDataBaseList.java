/*
 * HR base platform stand-in: the base plugin of a base-data list; it adds nothing to its parent here.
 */
package kd.hr.hbp.formplugin.web;

public class HRDataBaseList extends kd.bos.list.plugin.AbstractListPlugin {
}
