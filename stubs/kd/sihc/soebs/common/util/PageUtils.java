/*
 * Sibling app replacement: page helpers. A page id made from a record, its app and form and the
 * root page, so the same record opened again from the same root reuses its page.
 */
package kd.sihc.soebs.common.util;

public class PageUtils {
    public static String getPageId(String id, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + id;
    }
}
