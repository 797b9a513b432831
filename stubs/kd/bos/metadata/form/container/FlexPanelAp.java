/*
 * Host platform stand-in: the design-time description of a flex panel, from which a plugin
 * creates the panel control at run time.
 */
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;

public class FlexPanelAp {
    private String key;
    private int grow = 1;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public int getGrow() {
        return grow;
    }

    public Container createControl() {
        Container container = new Container();
        container.setKey(key);
        return container;
    }
}
