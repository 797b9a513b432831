/*
 * Host platform stand-in: the change state of a record: the properties (by ordinal) marked as no
 * business change.
 */
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState implements java.io.Serializable {
    private final Set<Integer> notBizChanged = new HashSet<>();

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            notBizChanged.remove(ordinal);
        } else {
            notBizChanged.add(ordinal);
        }
    }
}
