/*
 * Host platform stand-in: why an operation refused one record: its id, its title (the record's
 * number) and the message.
 */
package kd.bos.entity.operate.result;

public class OperateInfo {
    private final Object pkValue;
    private String title;
    private final String message;

    public OperateInfo(Object pkValue, String title, String message) {
        this.pkValue = pkValue;
        this.title = title;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }
}
