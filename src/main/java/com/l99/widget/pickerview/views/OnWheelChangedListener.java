package com.l99.widget.pickerview.views;

/** Told when the wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
