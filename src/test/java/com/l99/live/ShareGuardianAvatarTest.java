/*
 * Runs three dialogs on one plain host activity in turn. The share dialog's card option starts
 * CSCardAct for the signed-up user. The guardian dialog, shown for another user, closes from its
 * close button. The avatar picker, told to skip cropping, passes a path to its callback after the
 * camera path returns.
 */
package com.l99.live;

import android.app.Activity;
import android.os.Bundle;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.dialog_frag.CSGuardianInstrutionDialogFrg;
import com.l99.dialog_frag.CSLiveShowShareDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.ui.userdomain.activity.CSCardAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The live share card, the guardian card of another user and the avatar picker's camera path. */
@RunWith(RobolectricTestRunner.class)
public class ShareGuardianAvatarTest {

    @Test
    public void shareCardGuardianAndCameraAvatar() {
        NYXUser me = LiveJobs.signUp("13800000111");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ((CSLiveShowShareDialogFragment) DialogFragmentHelper.showFragment(host.getFragmentManager(), CSLiveShowShareDialogFragment.class))
                .setShareOptions(1, true).setCardInfo(me.account_id, me.photo_path, me.name, me.long_no);
        LiveJobs.shown(host, CSLiveShowShareDialogFragment.class).getView().findViewById(R.id.share_to_card).performClick();
        // getNextStartedActivity takes the intent the card option started.
        assertEquals(CSCardAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        NYXUser other = new NYXUser();
        // An account id one above the signed-up user's makes the guardian card belong to someone
        // else.
        other.account_id = me.account_id + 1;
        CSGuardianInstrutionDialogFrg guardian = new CSGuardianInstrutionDialogFrg();
        Bundle args = new Bundle();
        args.putSerializable("key_user", other);
        guardian.setArguments(args);
        // The tag is the class's simple name, which is how LiveJobs.shown looks the dialog up.
        guardian.show(host.getFragmentManager(), "CSGuardianInstrutionDialogFrg");
        LiveJobs.shown(host, CSGuardianInstrutionDialogFrg.class).getView().findViewById(R.id.close).performClick();
        // After close the fragment manager no longer holds the dialog under its tag.
        assertNull(LiveJobs.shown(host, CSGuardianInstrutionDialogFrg.class));

        // A one-element array lets the anonymous callback store the path where the test can read
        // it.
        final String[] picked = new String[1];
        SelectUploadAvatarFragment avatar = (SelectUploadAvatarFragment) DialogFragmentHelper.showFragment(host.getFragmentManager(), SelectUploadAvatarFragment.class);
        // With cropping skipped, the camera result goes straight to getPath.
        avatar.setIgnoreCrop(true).setAvatarPathCallback(new PicAction.IAvatarPath() {
            @Override
            public void stop() {
            }

            @Override
            public void getPath(String path) {
                picked[0] = path;
            }
        });
        LiveJobs.shown(host, SelectUploadAvatarFragment.class).getView().findViewById(R.id.take_photo).performClick();
        // The fragment's onActivityResult is called directly with request code 7 and no data, and
        // the path comes from the fragment.
        avatar.onActivityResult(7, Activity.RESULT_OK, null); // the camera wrote its file
        assertNotNull(picked[0]);
    }
}
