/*
 * HR base platform stand-in: the base plugin of a core HR list; it adds nothing to its parent here.
 */
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseList extends HRDataBaseList {
}
