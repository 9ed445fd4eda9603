/*
 * Tests profile editing under Robolectric, going from the user's space to EditUserInfoActivity.
 * What was saved is checked by reading the space back from the server through ApiClient.
 * Robolectric does not run screens started for a result, so answer builds each one from the intent
 * the edit screen asked with, lets a lambda act on it and delivers its result back. until polls
 * wherever loading or saving runs asynchronously. The third test signs out and signs a new user in
 * on the same device.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;
import com.l99.ui.userdomain.activity.EditUserInfoActivity;
import com.l99.ui.userdomain.activity.EditUserManifestActivity;
import com.l99.ui.userinfo.activity.settings.CSSetUserTagActivity;
import com.l99.ui.userinfo.activity.settings.SetAppearanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My profile → edit: a new nickname; avatar, signature, appearance and tags; saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends UiTest {

    @Test
    public void renameAndSave() throws Exception {
        NYXUser me = signUp();
        CSUserSpaceAct space = spaceOf(me);
        space.findViewById(R.id.edit_user_info).performClick();
        EditUserInfoActivity act = next(space, EditUserInfoActivity.class);
        // Waits until the current name shows, so the form has been filled from the profile before
        // anything is edited.
        until(() -> shown(act.getWindow().getDecorView(), me.name));
        act.findViewById(R.id.name_rl).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText("新名字");
        // Confirming the dialog only puts the name into the form. The server is read only after
        // Save is pressed and the screen has finished.
        clickInDialog(R.id.confirm);
        // assertTrue relies on clickText's boolean, so a missing Save label fails here instead of
        // hanging in until.
        assertTrue(clickText(act.getWindow().getDecorView(), act.getString(R.string.save)));
        until(act::isFinishing);
        assertEquals("新名字", ApiClient.getInstance().fetchSpace(me.account_id).execute().body().data.name);
    }

    /** Edit → a new avatar from the album (cropped, uploaded), signature, appearance and a tag, saved. */
    @Test
    public void avatarSignatureAppearanceAndTag() throws Exception {
        NYXUser me = signUp();
        CSUserSpaceAct space = spaceOf(me);
        space.findViewById(R.id.edit_user_info).performClick();
        EditUserInfoActivity act = next(space, EditUserInfoActivity.class);
        until(() -> shown(act.getWindow().getDecorView(), me.name));
        act.findViewById(R.id.avatar_rl).performClick();
        // Idling lets the avatar choice dialog show before its album item is clicked.
        idle();
        clickInDialog(R.id.select_album);
        // The album request is answered with a file Uri of a test photo, as a gallery would return
        // it.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new java.io.File(photo("face.png")))));
        // The crop screen is built from the asked intent and returned with no user action.
        answer(act, com.yalantis.ucrop.UCropActivity.class, crop -> { });
        // Success is measured as the server's photo_path no longer equalling the one from sign-up.
        until(() -> !me.photo_path.equals(space(me).photo_path));

        act.findViewById(R.id.rl_mainfest).performClick();
        answer(act, EditUserManifestActivity.class, sign -> {
            type(sign, com.iqcong.qingcongqi.R.id.et_content, "今天也要开心");
            clickText(sign.getWindow().getDecorView(), "保存");
        });
        act.findViewById(R.id.appearence_rl).performClick();
        answer(act, SetAppearanceActivity.class, look -> {
            look.findViewById(R.id.figure_slim).performClick();
            // The appearance screen is left with back after slim is picked; the saved figure is
            // checked below against R.string.figure_slim.
            look.onBackPressed();
        });
        act.findViewById(R.id.individual_tag_rl).performClick();
        answer(act, CSSetUserTagActivity.class, tags -> {
            android.view.ViewGroup list = tags.findViewById(R.id.xrecyclerview);
            until(() -> shown(list, "幽默"));
            // The tag's row position is not fixed, so each child is checked and any row showing
            // "幽默" is clicked.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shown(list.getChildAt(i), "幽默")) list.getChildAt(i).performClick();
            }
            clickText(tags.getWindow().getDecorView(), tags.getString(R.string.save));
        });
        // One Save sends the signature, appearance and tag together; all three are then checked
        // from a single read of the space.
        assertTrue(clickText(act.getWindow().getDecorView(), act.getString(R.string.save)));
        until(act::isFinishing);
        com.l99.api.nyx.data.UserSpace saved = space(me);
        assertEquals("今天也要开心", saved.manifesto);
        assertEquals(act.getString(R.string.figure_slim), saved.figure);
        assertEquals("幽默", saved.temperament_obj.temperament);
    }

    /** A remark on another user's details names them in chat, also for the next user signed in on this device. */
    @Test
    public void remarkAfterUserSwitch() throws Exception {
        NYXUser other = signUp();
        signUp();
        mainScreen();
        // Before any remark is set, getRemarkName returns the name it is given.
        assertEquals(other.name, com.l99.bedutils.CommonUtils.getRemarkName(other.name, other.account_id, 0));
        // After logout a new user signs up on the same device; the remark set below must apply to
        // this user, not the earlier one.
        com.l99.bedutils.LogoutHelper.logout();
        signUp();
        mainScreen();
        CSUserSpaceAct space = spaceOf(other);
        // On another user's space, ll_maininfo opens the same edit screen, where nick_name_rl sets
        // a remark instead of a name.
        space.findViewById(R.id.ll_maininfo).performClick();
        EditUserInfoActivity act = next(space, EditUserInfoActivity.class);
        act.findViewById(R.id.nick_name_rl).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText("老同学");
        clickInDialog(R.id.confirm);
        until(() -> "备注成功".equals(toast()));
        assertEquals("老同学", com.l99.bedutils.CommonUtils.getRemarkName(other.name, other.account_id, 0));
    }

    private static CSUserSpaceAct spaceOf(NYXUser user) {
        CSUserSpaceAct space = open(CSUserSpaceAct.class, a -> SchemeRouter.openUserSpace(a, user.account_id, false));
        until(() -> user.name.equals(((TextView) space.findViewById(R.id.tv_top_name)).getText().toString()));
        return space;
    }

    private static com.l99.api.nyx.data.UserSpace space(NYXUser user) {
        try {
            return ApiClient.getInstance().fetchSpace(user.account_id).execute().body().data;
        } catch (java.io.IOException e) {
            // The checked IOException is wrapped so that space() can be called inside until's
            // lambda in the avatar check.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Opens the screen the given one asked a result of, lets the user act on it, and hands its answer back. */
    private static <T extends Activity> void answer(Activity from, Class<T> type, java.util.function.Consumer<T> user) {
        // The intent is taken from the caller's queue of activities started for a result, so each
        // call answers the latest request.
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        T screen = Robolectric.buildActivity(type, asked).setup().get();
        user.accept(screen);
        shadowOf(from).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling lets the caller handle the result before the test moves on to the next row.
        idle();
    }
}
