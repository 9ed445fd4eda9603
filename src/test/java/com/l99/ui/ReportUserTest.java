/*
 * One freshly signed-up user reports another. The test opens the first user's space as the second,
 * picks report in the more menu, and fills a reason, a note and a screenshot in PublishReportUser.
 * It expects that screen to finish once the report is sent.
 */
package com.l99.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.ui.post.activity.PublishReportUser;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A profile's menu → report: a reason, a note and a screenshot, uploaded, then sent. */
@RunWith(RobolectricTestRunner.class)
public class ReportUserTest extends UiTest {

    @Test
    public void reportUserWithImage() throws Exception {
        NYXUser other = signUp();
        signUp();
        CSUserSpaceAct space = open(CSUserSpaceAct.class, a -> SchemeRouter.openUserSpace(a, other.account_id, false));
        // Waits for the header to show the reported user's name, so the menu acts on a loaded
        // profile.
        until(() -> other.name.equals(((TextView) space.findViewById(R.id.tv_top_name)).getText().toString()));
        space.findViewById(R.id.more_btn_).performClick();
        clickInDialog(R.id.tv_report);
        PublishReportUser act = next(space, PublishReportUser.class);
        act.findViewById(R.id.report01).performClick();
        type(act, R.id.post_content, "发广告");
        ArrayList<String> shots = new ArrayList<>();
        shots.add(photo("shot.png"));
        // The screenshot reaches PublishReportUser as an activity result with request code 8 and a
        // "LocalPhoto" list.
        act.onActivityResult(8, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto", shots));
        act.findViewById(R.id.publish).performClick();
        until(act::isFinishing);
        assertTrue(act.isFinishing());
    }
}
