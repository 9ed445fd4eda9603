package com.l99.ui.image.preview;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * Layout help for panels pinned to the bottom of the screen.
 */
public class ImagePreviewer {

    /**
     * The height at the bottom of the screen that the app's window does not cover (a navigation
     * bar drawn below it), or 0.
     */
    public static int getBottomOffset(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return Math.max(0, real.y - usable.y);
    }
}
