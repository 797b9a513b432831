/*
 * Host platform stand-in: the edit locks of records. The stand-in takes no locks, so releasing
 * one has nothing to do.
 */
package kd.bos.form.operate;

public class MutexHelper {
    public static boolean release(String entityNumber, String operationKey, String pk) {
        return true;
    }
}
