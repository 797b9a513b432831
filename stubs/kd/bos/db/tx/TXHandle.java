/*
 * Host platform stand-in: a transaction handle; it only remembers whether it was marked for
 * rollback and closed (the in-memory store writes at once).
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;
    private boolean closed;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
