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
import static org.junit.Assert.assertTrue;

/**
 * A tryst from publishing to its owner choosing an applicant, then the applicant's evaluation and a
 * report on the owner with the reason's code (it sent the reason's label before).
 */
@RunWith(RobolectricTestRunner.class)
public class TrystTest {

    @Test
    public void publishApplyChooseAndReport() throws Exception {
        NYXUser owner = LiveJobs.signUp("13800000107");
        // what CSPublishMyTrystAct sends
        SimpleResponse published = ApiClient.getInstance().submitTryst(1, "2030-01-01 20:00:00", 2,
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

        DoveboxApp.getInstance().setCurrentUser(applicant);
        // the extras SchemeRouter.openTrystEvaluation puts
        Intent evaluation = new Intent(DoveboxApp.appContext, CSTrystEvaluationAct.class)
                .putExtra("evalution_target_id", owner.account_id).putExtra("evalution_order_id", orderId);
        CSTrystEvaluationAct eval = Robolectric.buildActivity(CSTrystEvaluationAct.class, evaluation).setup().get();
        eval.findViewById(R.id.fifth_star).performClick();
        ((EditText) eval.findViewById(R.id.evaluateContent)).setText("准时");
        eval.findViewById(R.id.sure).performClick();
        LiveJobs.waitFor(eval::isFinishing);

        Intent report = new Intent(DoveboxApp.appContext, CSCommonReportAct.class)
                .putExtra("account_id", owner.account_id).putExtra("which_report_type", 1);
        CSCommonReportAct act = Robolectric.buildActivity(CSCommonReportAct.class, report).setup().get();
        RecyclerView reasons = (RecyclerView) act.findViewById(R.id.reportItems);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 1000);
        LiveJobs.withText(reasons, "酒托、骗子").performClick();
        LiveJobs.withText(act.getWindow().getDecorView(), "确定").performClick();
        LiveJobs.waitFor(() -> act.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    private static TrystDetailActivity open(long orderId) {
        Intent intent = new Intent(DoveboxApp.appContext, TrystDetailActivity.class).putExtra("order_id", orderId);
        TrystDetailActivity act = Robolectric.buildActivity(TrystDetailActivity.class, intent).setup().get();
        LiveJobs.idle();
        return act;
    }
}
