package com.l99.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.ui.UiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A web video opens in the video page's web view; a chat video on the device starts in the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest extends UiTest {

    @Test
    public void videoPlayersOpen() throws Exception {
        // The web player's page (localhost by name: backend URLs by number are chat videos).
        String url = System.getProperty("l99.backend").replace("127.0.0.1", "localhost") + "video/v1.html";
        CSVideoPlayAct web = open(CSVideoPlayAct.class, from -> Navigator.openVideo(from, url, false));
        assertEquals(url, shadowOf(find(web.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        String clip = photo("clip.mp4");
        CSInnerVideoPlayAct inner = open(CSInnerVideoPlayAct.class, from -> SchemeRouter.openInnerVideo(from, clip));
        assertFalse(inner.isFinishing());
        assertTrue(inner.findViewById(R.id.vedio_view).getKeepScreenOn());
    }
}
