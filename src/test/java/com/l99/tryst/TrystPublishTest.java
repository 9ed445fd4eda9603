/*
 * Drives CSPublishMyTrystAct under Robolectric, each test signed up through LiveJobs with its own
 * phone number. The first test follows the first-publish notice through its timed enable and then
 * the required-parts check. The second fills in time, content and requirement on sub-screens,
 * handing each one's result back by hand with answer. It then follows the published tryst through
 * CSMyTrystAct into TrystDetailActivity and checks the cancellation on the server. The third feeds
 * onActivityResult directly. Where timing matters, the paused main looper is advanced by hand
 * rather than waited on.
 */
package com.l99.tryst;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.live.LiveJobs;
import com.l99.prefs.SpHelper;

import com.l99.bedchat.R;
import com.l99.dialog_frag.CSFirstPublishTrystNoticeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a tryst: the first press shows the notice, readable after its countdown, then each part
 * is required. A tryst published through its parts shows in my trysts, and its owner, having chosen
 * nobody, cancels it with the same button.
 */
@RunWith(RobolectricTestRunner.class)
public class TrystPublishTest {

    @Test
    public void firstPublishNeedsTheNoticeThenTheRequirement() {
        LiveJobs.signUp("13800000112");
        CSPublishMyTrystAct act = Robolectric.buildActivity(CSPublishMyTrystAct.class).setup().get();
        act.findViewById(R.id.submit).performClick();
        View notice = LiveJobs.shown(act, CSFirstPublishTrystNoticeDialogFragment.class).getView();
        View read = notice.findViewById(R.id.readAndKnow);
        // The notice's button starts disabled.
        assertFalse(read.isEnabled());
        // idleFor runs the main looper's queued tasks over 7 seconds of simulated time, enough for
        // the countdown to end, with no real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(read.isEnabled());
        read.performClick();
        // Reading the notice dismisses it, so the next press of submit reaches validation instead
        // of showing the notice again.
        assertNull(LiveJobs.shown(act, CSFirstPublishTrystNoticeDialogFragment.class));

        act.findViewById(R.id.submit).performClick(); // nothing chosen yet
        // With no time, content or requirement chosen, submission stops at this toast and the
        // screen stays open.
        assertEquals("要求项未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishThenCancelFromMyTrysts() {
        NYXUser me = LiveJobs.signUp("13800000114");
        // The flag key joins "first_publish_tryst" with this account's id. It is committed as
        // false before the screen is built, so the first press of submit goes past the notice.
        SpHelper.putBoolean("first_publish_tryst" + me.account_id, false); // its notice was read
        SpHelper.commit();
        CSPublishMyTrystAct publish = Robolectric.buildActivity(CSPublishMyTrystAct.class).setup().get();
        publish.findViewById(R.id.lLTrystTime).performClick();
        // The time screen is only confirmed with its defaults; unlike the two screens below, its
        // result is not handed back here.
        LiveJobs.next(publish, TrystSelectTimeAct.class).findViewById(R.id.confirm).performClick();
        publish.findViewById(R.id.lLTrystContent).performClick();
        // The request intent is taken before LiveJobs.next opens the screen, because receiveResult
        // needs the exact intent that publish started for a result.
        Intent request = shadowOf(publish).peekNextStartedActivity();
        CSTrystAboutWhatAct what = LiveJobs.next(publish, CSTrystAboutWhatAct.class);
        RecyclerView purposes = (RecyclerView) what.findViewById(R.id.list);
        purposes.measure(0, 0);
        // Without measure and layout the list has no children; the first row's first child is the
        // purpose that gets picked.
        purposes.layout(0, 0, 1000, 1000);
        ((android.view.ViewGroup) purposes.getChildAt(0)).getChildAt(0).performClick();
        what.findViewById(R.id.location_layout).performClick();
        // The location popup is confirmed with whatever it shows by default, through its "确定"
        // button.
        LiveJobs.withText(shadowOf(what.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
        answer(publish, request, what);
        publish.findViewById(R.id.lLTrystRequirement).performClick();
        request = shadowOf(publish).peekNextStartedActivity();
        answer(publish, request, LiveJobs.next(publish, CSTrystRequirementAct.class));
        publish.findViewById(R.id.submit).performClick();
        // Submission goes to the server asynchronously; publish finishes only after the request
        // has been answered.
        LiveJobs.waitFor(publish::isFinishing);

        CSMyTrystAct mine = Robolectric.buildActivity(CSMyTrystAct.class).setup().get(); // my trysts
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.list);
        LiveJobs.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // after the pull header
        TrystDetailActivity act = LiveJobs.next(mine, TrystDetailActivity.class);
        // The button reads "取消订单" only once the detail has loaded with the owner viewing and
        // nobody chosen.
        LiveJobs.waitFor(() -> "取消订单".equals(((TextView) act.findViewById(R.id.btn_accept)).getText().toString()));
        act.findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick(); // 取消订单
        // The cancellation is checked on the server: the first of my trysts must come back with
        // status 2.
        LiveJobs.waitFor(() -> ApiClient.getInstance().fetchMyTrystByStart(0).execute().body().data.list.get(0).status == 2);
    }

    /** The gift page, confirmed with a gift style before its gifts arrived, sends no gift: the publish screen shows none. */
    @Test
    public void giftStyleWithoutAGift() {
        LiveJobs.signUp("13800000115");
        CSPublishMyTrystAct publish = Robolectric.buildActivity(CSPublishMyTrystAct.class).setup().get();
        // Request code 102 comes back with a gift style but no gift extra. The gift text must stay
        // empty and the price hidden.
        publish.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("selected_gift_style", 1));
        assertEquals("", ((TextView) publish.findViewById(R.id.trystGift)).getText().toString());
        assertEquals(View.GONE, publish.findViewById(R.id.price).getVisibility());
    }

    /** The sub-screen confirms and its result goes back to the publish screen. */
    private static void answer(Activity to, Intent request, Activity from) {
        from.findViewById(R.id.sure).performClick();
        // The sub-screen's result code and intent are delivered to the caller, keyed by the intent
        // it asked with.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
