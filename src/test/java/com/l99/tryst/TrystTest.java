package com.l99.tryst;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.bedchat.R;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.live.LiveJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A tryst from publishing to its owner choosing and confirming an applicant; once it is over, the
 * applicant's menu on the detail evaluates the owner, lists the owner's evaluations and reports the
 * owner with the reason's code (it sent the reason's label before); the detail's purpose and date.
 */
@RunWith(RobolectricTestRunner.class)
public class TrystTest {

    @Test
    public void publishApplyChooseAndReport() throws Exception {
        NYXUser owner = LiveJobs.signUp("13800000107");
        // what CSPublishMyTrystAct sends
        SimpleResponse published = ApiClient.getInstance().submitTryst(1, "2020-01-01 20:00:00", 2,
                "北京", "北京", "朝阳", 2, 1, 2, -1, 1).execute().body();
        assertTrue(published.isSuccess());
        long orderId = ApiClient.getInstance().fetchMyTrystByStart(0).execute().body().data.list.get(0).id;

        NYXUser applicant = LiveJobs.signUp("13800000108");
        TrystDetailActivity detail = open(orderId);
        detail.findViewById(R.id.btn_accept).performClick(); // apply, past its notice
        LiveJobs.withText(LiveJobs.shown(detail, CommonTwoBtnTipsDialogFragment.class).getView(), "我知道了").performClick();
        LiveJobs.idle();

        DoveboxApp.getInstance().setCurrentUser(owner);
        final TrystDetailActivity mine = open(orderId);
        final RecyclerView applicants = (RecyclerView) mine.findViewById(R.id.list);
        LiveJobs.waitFor(() -> applicants.getAdapter() != null && applicants.getAdapter().getItemCount() == 1);
        applicants.measure(0, 0);
        applicants.layout(0, 0, 1000, 1000);
        applicants.getChildAt(0).performClick(); // choose
        assertEquals("确认约会", ((TextView) mine.findViewById(R.id.btn_accept)).getText().toString());

        mine.findViewById(R.id.btn_accept).performClick(); // confirm
        LiveJobs.waitFor(() -> ApiClient.getInstance().fetchMyTrystByStart(0).execute().body().data.list.get(0).status == 1);

        // the tryst's time has passed: the applicant's "more" menu evaluates the owner, shows the
        // owner's evaluations and reports the owner
        DoveboxApp.getInstance().setCurrentUser(applicant);
        TrystDetailActivity seen = open(orderId);
        CSTrystEvaluationAct eval = menu(seen, R.id.first_item, CSTrystEvaluationAct.class);
        eval.findViewById(R.id.fifth_star).performClick();
        ((EditText) eval.findViewById(R.id.evaluateContent)).setText("准时");
        eval.findViewById(R.id.sure).performClick();
        LiveJobs.waitFor(eval::isFinishing);
        CSTrystEvaluationListAct list = menu(seen, R.id.second_item, CSTrystEvaluationListAct.class);
        LiveJobs.waitFor(() -> LiveJobs.withText(list.getWindow().getDecorView(), "准时") != null);
        assertTrue(LiveJobs.withText(list.getWindow().getDecorView(), "吃饭  2") != null); // the tryst's purpose and hours
        CSCommonReportAct act = menu(seen, R.id.third_item, CSCommonReportAct.class);
        RecyclerView reasons = (RecyclerView) act.findViewById(R.id.reportItems);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 1000);
        LiveJobs.withText(reasons, "垃圾广告").performClick();
        LiveJobs.withText(act.getWindow().getDecorView(), "确定").performClick();
        LiveJobs.waitFor(() -> act.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    /** A tryst the server no longer knows: its detail's header share still opens the share options. */
    @Test
    public void shareOnADetailThatDidNotLoad() throws Exception {
        LiveJobs.signUp("13800000111");
        TrystDetailActivity detail = open(404L);
        LiveJobs.withText(detail.getWindow().getDecorView(), "分享").performClick();
        assertNotNull(LiveJobs.shown(detail, CSTrystMoreOptionDialogFragment.class));
    }

    /**
     * Choosing a tryst to invite someone to lists the open ones; once the only one is cancelled, a
     * refresh empties the list and leaves its refresh header and footer in place.
     */
    @Test
    public void inviteToTryst_refreshAfterTheOnlyOneIsCancelled() throws Exception {
        LiveJobs.signUp("13800000109");
        ApiClient.getInstance().submitTryst(1, "2020-01-01 20:00:00", 2, "北京", "北京", "朝阳", 2, 1, 2, -1, 1).execute();
        long orderId = ApiClient.getInstance().fetchMyTrystByStart(0).execute().body().data.list.get(0).id;
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.l99.bedutils.SchemeRouter.openMyTryst(host, true, 1L);
        CSMyTrystAct mine = LiveJobs.next(host, CSMyTrystAct.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.list);
        LiveJobs.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 3);
        ApiClient.getInstance().cancelTryst(orderId).execute();
        mine.onRefresh();
        LiveJobs.waitFor(() -> list.getAdapter().getItemCount() == 0);
        LiveJobs.idle();
        assertEquals(2, list.getChildCount()); // the refresh header and the footer
    }

    /** A tryst published for today 18:20, 1 hour, to see a film: its detail, opened from my trysts (the me tab), shows its purpose and date. */
    @Test
    public void detailShowsPurposeAndDate() throws Exception {
        LiveJobs.signUp("13800000110");
        ApiClient.getInstance().submitTryst(2, java.time.LocalDate.now() + " 18:20:00", 1, "北京", "北京", "朝阳", 2, 1, 2, -1, 1).execute();
        com.l99.ui.index.HomePageTabsActivity main = Robolectric.buildActivity(com.l99.ui.index.HomePageTabsActivity.class).setup().get();
        main.selectTab(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        ((android.view.View) LiveJobs.withText(main.getWindow().getDecorView(), "我的约会").getParent()).performClick(); // its row
        CSMyTrystAct mine = LiveJobs.next(main, CSMyTrystAct.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.list);
        LiveJobs.waitFor(() -> list.getChildCount() == 3); // the refresh header, the tryst, the footer
        list.getChildAt(1).performClick();
        TrystDetailActivity detail = LiveJobs.next(mine, TrystDetailActivity.class);
        LiveJobs.waitFor(() -> "看电影".equals(((TextView) detail.findViewById(R.id.tryst_title)).getText().toString()));
        assertEquals("今天 18:20，1小时", ((TextView) detail.findViewById(R.id.tryst_time)).getText().toString());
    }

    /** A tryst's time is read without changing the app's locale. */
    @Test
    public void readingATimeKeepsTheLocale() {
        java.util.Locale.setDefault(java.util.Locale.CHINA);
        com.l99.bedutils.text.TimeUtils.format("Mon Jan 01 20:00:00 GMT+08:00 2018", "yyyy-MM-dd HH:mm");
        assertEquals(java.util.Locale.CHINA, java.util.Locale.getDefault());
    }

    private static <T extends android.app.Activity> T menu(TrystDetailActivity detail, int item, Class<T> cls) {
        detail.findViewById(R.id.btn_option).performClick();
        LiveJobs.shown(detail, CSTrystMoreOptionDialogFragment.class).getView().findViewById(item).performClick();
        return LiveJobs.next(detail, cls);
    }

    private static TrystDetailActivity open(long orderId) {
        Intent intent = new Intent(DoveboxApp.appContext, TrystDetailActivity.class).putExtra("order_id", orderId);
        TrystDetailActivity act = Robolectric.buildActivity(TrystDetailActivity.class, intent).setup().get();
        LiveJobs.idle();
        return act;
    }
}
