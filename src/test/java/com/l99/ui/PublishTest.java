/*
 * Covers posting from Publish: the release-notes dialog on first open, a text post with an album
 * photo, the risk check a flagged seed account must pass by SMS code before its post goes out, and
 * two posts handed to the Uploader service back to back. Each posting test ends by reading the
 * result from the server or from the mood list, so the photos counted are those that were uploaded
 * rather than those on the local form.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.ui.post.activity.Publish;
import com.l99.ui.userdomain.activity.CSMoodListAct;

import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.login.LoginSecond;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Publish text with a photo from the album; Uploader sends both and the post shows in my moods with its picture. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends UiTest {

    /** The first open shows the release notes; their button closes them. */
    @Test
    public void releaseNotesClose() throws Exception {
        signUp();
        Publish act = open(Publish.class, Navigator::openPublish);
        idle();
        // If the dialog is not there, the lookup gives null and the click below fails with a
        // NullPointerException.
        DialogFragment notes = (DialogFragment) act.getFragmentManager().findFragmentByTag("CommonOneBtnTipsDialogFragment");
        notes.getView().findViewById(R.id.confirm).performClick();
        idle();
        // Looked up after idle() so the dismissal's fragment removal has run; a null here means
        // the dialog is gone.
        assertNull(act.getFragmentManager().findFragmentByTag("CommonOneBtnTipsDialogFragment"));
    }

    @Test
    public void textAndPhotoPostReachesTheFeed() throws Exception {
        NYXUser me = signUp();
        Publish act = open(Publish.class, Navigator::openPublish);
        type(act, R.id.post_content, "海边的日落");
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("sunset.png"));
        // Publish is handed the picked path as an activity result with request code 77 and a
        // "LocalPhoto" string list, so no album screen is opened.
        act.onActivityResult(77, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto", picked));
        publishThroughUploader(act);

        Bundle mine = new Bundle();
        mine.putLong("accountId", me.account_id);
        // accountId plus ismyselfspace=true asks CSMoodListAct for the signed-in user's own moods.
        mine.putBoolean("ismyselfspace", true);
        CSMoodListAct moods = Robolectric.buildActivity(CSMoodListAct.class, new Intent().putExtras(mine)).setup().get();
        until(() -> shown(moods.getWindow().getDecorView(), "海边的日落"));
        android.view.ViewGroup pictures = moods.findViewById(R.id.nine_grid); // the row's photo
        assertEquals(android.view.View.VISIBLE, pictures.getVisibility());
        // One picked photo must give exactly one cell in the nine-picture grid.
        assertEquals(1, pictures.getChildCount());
    }

    /** The flagged seed account (未绑定): publishing asks to lift the account's risk by a code to its phone; with the right code the post goes out. */
    @Test
    public void flaggedUserPublishesAfterTheRightCode() throws Exception {
        LoginSecond second = Robolectric.buildActivity(LoginSecond.class).setup().get();
        type(second, R.id.phone_register_num, "13800000003");
        type(second, R.id.password_num, "meet0003");
        second.findViewById(R.id.next).performClick();
        until(second::isFinishing);
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_ME);
        main.findViewById(R.id.headerlayout).performClick();
        CSUserSpaceAct space = next(main, CSUserSpaceAct.class);
        // Waits for the space to load this account, whose top name is 未绑定.
        until(() -> "未绑定".equals(((android.widget.TextView) space.findViewById(R.id.tv_top_name)).getText().toString()));
        shadowOf(space).clearNextStartedActivities(); // the new-user guide my space opens
        space.findViewById(R.id.mood_container).performClick();
        CSMoodListAct moods = next(space, CSMoodListAct.class);
        moods.findViewById(R.id.publish).performClick();
        Publish act = next(moods, Publish.class);
        type(act, R.id.post_content, "解除风险后的第一条");
        act.findViewById(R.id.publish).performClick();
        idle();
        android.view.View risk = act.getFragmentManager().findFragmentByTag("BindPhoneDialogFragment").getView();
        risk.findViewById(R.id.repeat_tv).performClick();
        until(() -> "验证码已发送请注意查收".equals(toast()));
        // 123456 is the code the register test also sends as the right one; 654321 is refused
        // there.
        type(risk, R.id.text_center_ver, "123456");
        risk.findViewById(R.id.complete).performClick();
        until(() -> "验证成功".equals(toast()));

        publishThroughUploader(act);
        NYXUser me = DoveboxApp.getInstance().getCurrentUser();
        // Read back from the server: the first entry of page 0 of this account's list must be the
        // post just sent.
        assertEquals("解除风险后的第一条", com.l99.api.ApiClient.getInstance().fetchDoveboxList(me.account_id, 0)
                .execute().body().data.dashboards.get(0).dashboard_content);
    }

    /** A second post sent while the first is still uploading: each goes out with its own photos. */
    @Test
    public void twoPhotoPostsAtOnceKeepTheirOwnPhotos() throws Exception {
        NYXUser me = signUp();
        org.robolectric.android.controller.ServiceController<com.l99.dovebox.common.httpclient.uploader.Uploader> service =
                Robolectric.buildService(com.l99.dovebox.common.httpclient.uploader.Uploader.class).create();
        for (String[] post : new String[][] {{"两张", "a1.png", "a2.png"}, {"一张", "b1.png"}}) {
            ArrayList<String> files = new ArrayList<>();
            // post[0] is the text, so files start at index 1: two photos for the first post, one
            // for the second.
            for (int i = 1; i < post.length; i++) files.add(photo(post[i]));
            ArrayList<com.l99.params.ParamPair<?>> params = new ArrayList<>();
            params.add(new com.l99.params.ParamPair<>("text_content", post[0]));
            service.withIntent(new Intent().putStringArrayListExtra("com.l99.dovebox.business.uploader.files", files)
                    .putExtra("com.l99.dovebox.business.uploader.params.photo.save", params)).startCommand(0, 1);
        }
        java.util.Map<String, Integer> photos = new java.util.HashMap<>();
        // Polls the server's list until both texts are in the map; a post without images has
        // text_images null and counts as 0.
        until(() -> {
            try {
                for (com.l99.dovebox.common.data.dao.Dashboard d : com.l99.api.ApiClient.getInstance()
                        .fetchDoveboxList(me.account_id, 0).execute().body().data.dashboards)
                    photos.put(d.dashboard_content, d.text_images == null ? 0 : d.text_images.size());
            } catch (java.io.IOException e) {
                // The lambda cannot throw a checked exception, so a failed fetch becomes an
                // AssertionError.
                throw new AssertionError(e);
            }
            return photos.size() == 2;
        });
        assertEquals(Integer.valueOf(2), photos.get("两张"));
        assertEquals(Integer.valueOf(1), photos.get("一张"));
    }
}
