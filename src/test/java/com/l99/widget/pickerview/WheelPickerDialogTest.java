/*
 * Opens the wheel picker dialog on a bare activity with a height or weight value, optionally drags
 * its units wheel, and presses confirm. The picked listener's three digits land in the picked
 * array, which the tests compare.
 */
package com.l99.widget.pickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.l99.bedchat.R;
import com.l99.widget.pickerview.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelPickerDialogTest {

    private final String[] picked = new String[3];

    /**
     * Idling the main looper after show lays the dialog out, so the wheel's height is known when
     * drag divides it into rows.
     */
    private WheelPickerDialog open(String value) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelPickerDialog dialog = new WheelPickerDialog(activity);
        dialog.setValueAndTitle(value, "身高");
        dialog.setOnPickedListener(new WheelPickerDialog.OnPickedListener() {
            @Override
            public void onPicked(String hundreds, String tens, String units) {
                picked[0] = hundreds;
                picked[1] = tens;
                picked[2] = units;
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Drags the wheel up by rows whole rows and lets go. */
    private static void drag(View wheel, int rows, int rowHeight) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 100 ms apart, each go a tenth further up. With rows 5 and rowHeight 40,
            // the finger ends 200 px above the centre.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - rows * rowHeight * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - rows * rowHeight, 0));
    }

    @Test
    public void turningAWheelPicksTheDigits() {
        WheelPickerDialog dialog = open("170 cm");
        WheelView units = (WheelView) dialog.findViewById(R.id.wv_birth_day);
        // A row is the wheel's height divided by its visible items. Dragging up five rows turns
        // units from 0 to 5, so 170 cm is picked as 1, 7, 5.
        drag(units, 5, units.getHeight() / units.getVisibleItems());
        dialog.findViewById(R.id.btn_myinfo_sure).performClick();
        assertArrayEquals(new String[]{"1", "7", "5"}, picked);
    }

    @Test
    public void confirmWithoutTurningKeepsTheGivenValue() {
        WheelPickerDialog dialog = open("65 kg");
        dialog.findViewById(R.id.btn_myinfo_sure).performClick();
        // A two-digit value fills the hundreds digit with 0: 65 kg gives 0, 6, 5.
        assertArrayEquals(new String[]{"0", "6", "5"}, picked);
    }
}
