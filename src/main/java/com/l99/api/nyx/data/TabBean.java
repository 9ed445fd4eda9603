package com.l99.api.nyx.data;

import java.io.Serializable;

/**
 * A tab of the activities page: its title, whether it is marked as hot, and whether it is the
 * tab shown now.
 */
public class TabBean implements Serializable {
    public String title;
    public boolean hot;
    public boolean selected;

    public TabBean(String title, boolean hot) {
        this.title = title;
        this.hot = hot;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
