/*
 * Signs up a new account, opens the nearby-user filter screen and waits for its filter rows to
 * show. It then presses the last spinner found in the view tree and expects the newest dialog to
 * carry the members-only notice instead of a list of choices.
 */
package com.l99.ui.user;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.l99.ui.UiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Nearby filters: touching a VIP-only filter as a non-member offers membership instead. */
@RunWith(RobolectricTestRunner.class)
public class VipFilterGateTest extends UiTest {

    @Test
    public void vipOnlyFilterIsGated() throws Exception {
        signUp();
        UserSearchFilterActivity act = Robolectric.buildActivity(UserSearchFilterActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        until(() -> shown(root, "收入"));
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent, and the assertion needs the spinner to report
        // that event as consumed.
        assertTrue(last(root).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "高级筛选仅限会员使用"));
    }

    /** The last spinner on the screen (the VIP-only one). */
    private static Spinner last(View v) {
        // The walk is depth-first, and a later spinner in child order, or one nested below v,
        // replaces any earlier find. So a tree [spinner A, group[spinner C]] gives C, and a tree
        // with no spinner gives null.
        Spinner found = v instanceof Spinner ? (Spinner) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Spinner s = last(((ViewGroup) v).getChildAt(i));
            found = s != null ? s : found;
        }
        return found;
    }
}
