/*
 * Host platform stand-in: an installed app. Here an app's id is its number.
 */
package kd.bos.entity;

public class AppInfo {
    private final String number;

    public AppInfo(String number) {
        this.number = number;
    }

    public String getId() {
        return number;
    }

    public String getNumber() {
        return number;
    }
}
