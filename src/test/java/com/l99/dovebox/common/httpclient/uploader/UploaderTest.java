/*
 * Robolectric test of background publishing: a post's parameters are left on the app as
 * publishDump, UploadManager2 starts the Uploader service, and the test runs that service's work
 * itself, then checks the toast, the cleared dump and the post in the author's feed. The servers
 * are started once for the class.
 */
package com.l99.dovebox.common.httpclient.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.dovebox.common.contant.PublishDump;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.params.ParamPair;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;


/** Publish hands a post to UploadManager2, which runs Uploader in the background and reports. */
@RunWith(RobolectricTestRunner.class)
public class UploaderTest {
    @BeforeClass
    public static void startServers() throws Exception {
        com.l99.Servers.start();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s; it returns quietly
     * on time-out, leaving the asserts after it to fail.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void textPostIsPublishedInTheBackground() throws Exception {
        final Application app = DoveboxApp.getInstance();
        // A fresh account is registered and becomes the current user, so the post is published as
        // it.
        Response signedUp = ApiClient.getInstance().registerAccount("13977700101", "CN", "poster", "pw", 1,
                "avatar/a.png", "1990-01-01", "39.9", "116.4", "北京").execute().body();
        DoveboxApp.getInstance().setCurrentUser(signedUp.data.user);

        ArrayList<ParamPair<?>> params = new ArrayList<>();
        params.add(new ParamPair<>("text_title", "标题"));
        params.add(new ParamPair<>("text_content", "后台发布的动态"));
        DoveboxApp.getInstance().publishDump = new PublishDump(null, params, null);
        Uploader uploader = Robolectric.buildService(Uploader.class).create().get();
        // Binding to Uploader from the app now returns this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, Uploader.class), uploader.onBind(null));
        UploadManager2 manager = UploadManager2.getInstance(app);
        manager.startUpload();
        final Intent[] started = new Intent[1];
        // Robolectric only records started services, so the test waits for the start request
        // addressed to Uploader and keeps it.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null && Uploader.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });

        // The recorded intent is handed to onHandleIntent on the test thread, which does the
        // upload.
        uploader.onHandleIntent(started[0]);
        waitFor(() -> app.getString(R.string.msg_sent).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(app.getString(R.string.msg_sent), ShadowToast.getTextOfLatestToast());
        // The dump is cleared once the post has been sent.
        assertNull(DoveboxApp.getInstance().publishDump);
        boolean inFeed = false;
        for (com.l99.dovebox.common.data.dao.Dashboard d : ApiClient.getInstance()
                .fetchDoveboxList(signedUp.data.user.account_id, 0).execute().body().data.dashboards) {
            // Any entry of the author's feed with this text counts.
            inFeed |= "后台发布的动态".equals(d.text_content);
        }
        assertTrue(inFeed);
    }
}
