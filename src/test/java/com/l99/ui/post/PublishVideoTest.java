/*
 * Posts a video through the publish screen and waits for the post's text to appear in the author's
 * own mood list. The picker is skipped: the clip's path is fed back as a REQUEST_PICK_PHOTOS
 * result, and the UiTest helper publishThroughUploader drives the upload and the post.
 */
package com.l99.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.diyview.ViewPublishFileContent;
import com.l99.ui.UiTest;
import com.l99.ui.post.activity.Publish;
import com.l99.ui.userdomain.activity.CSMoodListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A post with one video: Uploader sends its cover and file, then the post, which shows in my moods. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoTest extends UiTest {

    @Test
    public void videoPostReachesTheFeed() throws Exception {
        NYXUser me = signUp();
        mainScreen(); // signed in: the IM session makes its folders (the video's cover goes there)
        File video = new File(DoveboxApp.getInstance().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The clip is 2048 zero bytes, not encoded video.
            out.write(new byte[2048]);
        }
        Publish act = open(Publish.class, Navigator::openPublish);
        type(act, R.id.post_content, "山顶的风");
        ArrayList<String> picked = new ArrayList<>();
        picked.add(video.getPath());
        // The picked path travels in the "LocalPhoto" string list extra, with RESULT_OK.
        act.onActivityResult(ViewPublishFileContent.REQUEST_PICK_PHOTOS, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("LocalPhoto", picked));
        publishThroughUploader(act);

        Bundle mine = new Bundle();
        mine.putLong("accountId", me.account_id);
        // The signed-in account's id together with ismyselfspace set to true opens the mood list
        // as that user's own space.
        mine.putBoolean("ismyselfspace", true);
        CSMoodListAct moods = Robolectric.buildActivity(CSMoodListAct.class, new Intent().putExtras(mine)).setup().get();
        until(() -> shown(moods.getWindow().getDecorView(), "山顶的风"));
    }
}
