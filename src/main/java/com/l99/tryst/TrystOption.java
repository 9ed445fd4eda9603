/*
 * Holds one choice for a selectable list: the text shown, an int value for it, and a selected flag
 * that adapters read when binding and callers change with setSelected.
 */
package com.l99.tryst;

public class TrystOption {

    private String label;
    private int value;
    private boolean selected;

    public TrystOption(String label, boolean isSelected, int value) {
        this.label = label;
        this.value = value;
        this.selected = isSelected;
    }

    /**
     * Options made with this constructor start unselected.
     */
    public TrystOption(String label, int value) {
        this(label, false, value);
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
