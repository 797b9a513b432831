/*
 * Host platform stand-in: a list column of operation buttons (metadata opcol.<column>); the
 * source of the packageData event of its cells.
 */
package kd.bos.list.column;

public class ListOperationColumnDesc {
    private final String key;

    public ListOperationColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
