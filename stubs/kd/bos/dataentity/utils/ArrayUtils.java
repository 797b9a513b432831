/*
 * Host platform stand-in: array checks.
 */
package kd.bos.dataentity.utils;

public class ArrayUtils {
    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }
}
