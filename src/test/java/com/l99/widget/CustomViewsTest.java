package com.l99.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.l99.ninegridview.ImageInfo;
import com.l99.ninegridview.NineGridlayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The nine-grid of a feed item lays out one cell per picture. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    @Test
    public void nineGridShowsEachPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NineGridlayout grid = new NineGridlayout(activity);
        activity.setContentView(grid);
        List<ImageInfo> pictures = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pictures.add(new ImageInfo("photo/" + i + ".jpg"));
        }
        grid.setDataList(pictures);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getChildCount());
        assertTrue(grid.getMeasuredHeight() > 0);
    }
}
