/*
 * Contract for hiding and showing a given view.
 */
package com.l99.im_mqtt.actions;

import android.view.View;

public interface UI {
    void hide(View view);

    void show(View view);
}
