// Part of the app's copy of a keyboard/panel switching library.
package com.l99.kpswitch.util;

import android.view.View;

public class PanelSwitchUtil {

    /** Closes the panel layout and leaves the keyboard as it is. */
    public static void hidePanel(View panelLayout) {
        panelLayout.setVisibility(View.GONE);
    }
}
