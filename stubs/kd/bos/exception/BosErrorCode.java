/*
 * Host platform stand-in: the platform's error codes that the app uses.
 */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "%s");
}
