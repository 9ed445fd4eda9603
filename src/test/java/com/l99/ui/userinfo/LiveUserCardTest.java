/*
 * Shows the personal-introduction card over a bare activity, given a viewer's account id, and
 * waits for the viewer's name to load into it. It then presses follow and waits for the success
 * toast.
 */
package com.l99.ui.userinfo;


import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.liveshow.CSLiveShowPersonalIntroductionDialogFragment;
import com.l99.ui.UiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A viewer's card in a live room (opened as the chat list opens it): their name; following them. */
@RunWith(RobolectricTestRunner.class)
public class LiveUserCardTest extends UiTest {

    @Test
    public void cardShowsUserAndFollows() throws Exception {
        NYXUser viewer = signUp();
        signUp();
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        DialogFragment card = DialogFragmentHelper.showFragment(room.getFragmentManager(),
                CSLiveShowPersonalIntroductionDialogFragment.class);
        // The account id goes in as a string under account_id, and it is set before idle() runs
        // the main looper's pending work.
        Bundle args = new Bundle();
        args.putString("account_id", "" + viewer.account_id);
        card.setArguments(args);
        idle();
        View root = card.getView();
        until(() -> viewer.name.equals(((TextView) root.findViewById(R.id.name)).getText().toString()));
        root.findViewById(R.id.btn_focus).performClick();
        // The toast is compared with the attention_successful resource text, not with a literal.
        until(() -> room.getString(R.string.attention_successful).equals(toast()));
    }
}
