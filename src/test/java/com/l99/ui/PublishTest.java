package com.l99.ui;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.dovebox.common.httpclient.uploader.Uploader;
import com.l99.ui.post.activity.Publish;
import com.l99.ui.userdomain.activity.CSMoodListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

/** Publish text with a photo from the album; Uploader sends both and the post shows in my moods. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends UiTest {

    /** The first open shows the release notes; their button closes them. */
    @Test
    public void releaseNotesClose() throws Exception {
        signUp();
        Publish act = open(Publish.class, Navigator::openPublish);
        idle();
        DialogFragment notes = (DialogFragment) act.getFragmentManager().findFragmentByTag("CommonOneBtnTipsDialogFragment");
        notes.getView().findViewById(R.id.confirm).performClick();
        idle();
        assertNull(act.getFragmentManager().findFragmentByTag("CommonOneBtnTipsDialogFragment"));
    }

    @Test
    public void textAndPhotoPostReachesTheFeed() throws Exception {
        NYXUser me = signUp();
        Publish act = open(Publish.class, Navigator::openPublish);
        type(act, R.id.post_content, "海边的日落");
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("sunset.png"));
        act.onActivityResult(77, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto", picked));
        Application app = DoveboxApp.getInstance();
        ServiceController<Uploader> service = Robolectric.buildService(Uploader.class).create(); // the host runs it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Uploader.class), service.get().onBind(null));
        act.findViewById(R.id.publish).performClick();
        Intent[] upload = new Intent[1];
        until(() -> (upload[0] = shadowOf(app).getNextStartedService()) != null
                && new ComponentName(app, Uploader.class).equals(upload[0].getComponent()));
        service.withIntent(upload[0]).startCommand(0, 1);
        until(() -> DoveboxApp.getInstance().publishDump == null); // sent: UploadManager2.onSuccess

        Bundle mine = new Bundle();
        mine.putLong("accountId", me.account_id);
        mine.putBoolean("ismyselfspace", true);
        CSMoodListAct moods = Robolectric.buildActivity(CSMoodListAct.class, new Intent().putExtras(mine)).setup().get();
        until(() -> shown(moods.getWindow().getDecorView(), "海边的日落"));
    }
}
