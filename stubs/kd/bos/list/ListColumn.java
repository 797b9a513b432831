/*
 * Host platform stand-in: a column of a list: the field it shows and whether it is fixed at the
 * left while the list scrolls.
 */
package kd.bos.list;

public class ListColumn {
    private final String listFieldKey;
    private boolean fixed;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
