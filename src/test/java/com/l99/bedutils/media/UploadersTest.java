/*
 * Uploads images through ImageUploader and ChatUploader against the local backend and checks which
 * callback each upload ends in. A test writes a blank 200×200 JPEG into the app's cache dir, signs
 * up a fresh user so the uploader runs as that user, then waits on the main looper until a
 * callback stores a tagged string. Between the tests only the phone number and the file name
 * change.
 */
package com.l99.bedutils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.dovebox.common.data.dto.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;


/**
 * WAITS FOR the backend stand-in to answer the upload-token calls (fetchHashedType0-2/fetchType3-4)
 * with {"data":{"token":..,"keys":[..]}}, to take Qiniu form uploads at "/" and answer
 * {"key":..}, and to answer the moderation GET (checkDirtyPic) with {"code":0,"fileList":[{"label":1}]}.
 * An avatar goes up through ImageUploader; a chat picture through ChatUploader.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadersTest {
    @BeforeClass
    public static void startServers() throws Exception {
        com.l99.Servers.start();
    }

    private static String picture(String name) throws IOException {
        // Files go into the app's cache dir and are overwritten when a name repeats.
        File f = new File(DoveboxApp.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A new ARGB_8888 bitmap is blank; the pixels do not matter here, only the file name
            // the tests pass in.
            android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    private static void signUp(String phone) throws IOException {
        // A non-2xx reply leaves body() null, and reading r.data then throws NullPointerException.
        Response r = ApiClient.getInstance().registerAccount(phone, "CN", "u" + phone, "pw", 1,
                "avatar/a.png", "1990-01-01", "39.9", "116.4", "北京").execute().body();
        DoveboxApp.getInstance().setCurrentUser(r.data.user);
    }

    /**
     * Waits at most 500 rounds of idling plus 10 ms, about five seconds, and returns null if no
     * callback ran; unlike the loop in ApiClientJobsTest, an interrupt is thrown out here rather
     * than ending the wait.
     */
    private static String await(AtomicReference<String> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void avatarIsUploaded() throws Exception {
        signUp("13977700201");
        final AtomicReference<String> result = new AtomicReference<>();
        ImageUploader.getInstance().uploadAvatarImage(picture("me.jpg"), new ImageUploader.UploadCallback() {
            // Each callback writes a different tag, so the one string shows which callback fired.
            public void success(String url) { result.set("ok:" + url); }
            public void deny(boolean isBlack) { result.set("deny"); }
            public void failByDangerUser(String message) { result.set("danger"); }
        });
        // A null result from a timed-out wait makes startsWith throw NullPointerException rather
        // than fail the assertion.
        assertTrue(await(result).startsWith("ok:"));
    }

    private static String sendChatPicture(String phone, String name) throws Exception {
        signUp(phone);
        final AtomicReference<String> result = new AtomicReference<>();
        ChatUploader.getInstance().uploadImage(picture(name), new ChatUploader.ImageCheckCallback() {
            public void success(String url) { result.set("ok:" + url); }
            // The isBlack flag is kept in the text so a test can compare it literally.
            public void deny(boolean isBlack) { result.set("deny:" + isBlack); }
            public void failByDangerUser(String message) { result.set("danger"); }
        });
        return await(result);
    }

    @Test
    public void chatPictureIsSent() throws Exception {
        assertTrue(sendChatPicture("13977700202", "chat.jpg").matches("ok:.*/upload/\\d+/chat\\.jpg"));
    }

    /** Moderation's label 0 (data.json's rejected_images) refuses the picture as dirty. */
    @Test
    public void rejectedChatPictureIsDenied() throws Exception {
        // Only a denial with isBlack true yields exactly "deny:true".
        assertEquals("deny:true", sendChatPicture("13977700203", "rejected.jpg"));
    }
}
