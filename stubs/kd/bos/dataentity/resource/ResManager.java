/*
 * Host platform stand-in: multi-language texts. Returns the given text, formatted with its
 * arguments when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
