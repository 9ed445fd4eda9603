/*
 * Puts two screenshots into a user report and taps the first to open the viewer. The viewer is
 * built from a parcelled copy of the intent, so it holds its own list. The test checks the "1/2"
 * position, deletes the photo shown and presses back. It then hands the viewer's result back to
 * the report and checks that one photo remains.
 */
package com.l99.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.image.activity.PhotoesViewer;
import com.l99.ui.post.activity.PublishReportUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A report's screenshots: a tap opens the viewer ("1/2"), delete drops the one shown and hands the rest back. */
@RunWith(RobolectricTestRunner.class)
public class PhotoesViewerTest extends UiTest {

    @Test
    public void viewAndDeletePhoto() throws Exception {
        NYXUser other = signUp();
        signUp();
        Intent report = new Intent().putExtra("account_id", other.account_id);
        PublishReportUser act = Robolectric.buildActivity(PublishReportUser.class, report).setup().get();
        ArrayList<String> shots = new ArrayList<>();
        shots.add(photo("one.png"));
        shots.add(photo("two.png"));
        // Two paths are delivered as the picker's answer, with request code 8 under "LocalPhoto".
        act.onActivityResult(8, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto", shots));
        GridView grid = act.findViewById(R.id.post_img_grideview);
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(act).getNextStartedActivity();
        Parcel parcel = Parcel.obtain(); // across the process, as the device passes it: the viewer has its own list
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PhotoesViewer viewer = Robolectric.buildActivity(PhotoesViewer.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // "1/2" means the first of the two photos is shown.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.position)).getText().toString());
        viewer.findViewById(R.id.operate).performClick();
        // Back must finish the viewer, leaving its result code and intent to read.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // The viewer's result is fed back to the report under request code 12.
        act.onActivityResult(12, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // Two photos with one deleted leave one photo plus the add cell, a count of 2, so 2 minus
        // 1 gives 1.
        assertEquals(1, grid.getAdapter().getCount() - 1); // the photo left, and the add cell
    }
}
