package com.fenrano.object;

/**
 * Whether one item of a strip is highlighted.
 */
public class Selected {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
