/*
 * Robolectric test that shows a confirm dialog on a plain Activity, reads its message and presses
 * its cancel button.
 */
package com.l99.dovebox.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.l99.bedchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** DialogHelper's dialogs show their text and answer with the button pressed. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void confirmDialogAnswersWithTheButtonPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener writes the button code into this array, since a local captured by the
        // anonymous class cannot be reassigned.
        final int[] answer = {0};
        DialogHelper.showConfirmDialog(activity, "确认取消订单？", "取消订单", "我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer[0] = which;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认取消订单？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        // The cancel view answers as the negative button, and pressing it also closes the dialog.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, answer[0]);
        assertFalse(dialog.isShowing());
    }
}
