/*
 * Host platform stand-in: database transactions. The in-memory store has none, so a transaction
 * is a plain pass-through handle.
 */
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
