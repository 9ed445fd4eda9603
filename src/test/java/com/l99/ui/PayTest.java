/*
 * Checks that paying for a VIP pack or a coin pack by Alipay ends in the pay-failed toast and no
 * purchase. payFirstPack clicks the first real row of the screen's list, picks Alipay and confirms
 * in the pay-type dialog, and checks that Externalpartner was started for a result. It then runs
 * Externalpartner with that intent and waits for the order_pay_fail toast. It counts toasts only
 * from just before Externalpartner runs, so the recharge test can assert the failure is reported
 * exactly once even after the screen went through a stop and restart.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ListView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.ui.pay.Externalpartner;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.ui.personal.VIPCenterAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** VIP purchase and recharge: a pack, then Alipay in the pay-type dialog; the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends UiTest {

    @Test
    public void vipPurchaseIsAnsweredUnpaid() throws Exception {
        signUp();
        VIPCenterAct act = Robolectric.buildActivity(VIPCenterAct.class).setup().get();
        payFirstPack(act, R.id.vip_type_lists);
        // vip_flag, read fresh from the server, stays 0, so the failed order granted no VIP.
        assertEquals(0, ApiClient.getInstance().fetchAccountInfo().execute().body().data.user.vip_flag);
    }

    @Test
    public void rechargeIsAnsweredUnpaid() throws Exception {
        signUp();
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class).setup();
        screen.pause().stop().restart().start().resume(); // the user leaves the screen and comes back
        assertEquals(1, payFirstPack(screen.get(), R.id.lv_recharge_longbi)); // the one result is handled once
    }

    /** Pays the first pack and returns how many toasts the screen showed once the pay screen answered. */
    private static int payFirstPack(Activity act, int listId) {
        ListView list = act.findViewById(listId);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Header rows share the adapter's positions, so the first pack sits right after them; with
        // one header it is position 1.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        idle();
        DialogFragment pay = (DialogFragment) act.getFragmentManager().findFragmentByTag("SelectPayTypeDialogFragment");
        pay.getView().findViewById(R.id.alipay_change_layer).performClick();
        pay.getView().findViewById(R.id.tv_confirm).performClick();
        // peek leaves the start in Robolectric's list; the get on the next line takes it out.
        until(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        Intent alipay = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Externalpartner.class.getName(), alipay.getComponent().getClassName());
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(Externalpartner.class, alipay).setup();
        until(() -> act.getString(R.string.order_pay_fail).equals(toast()));
        idle();
        return ShadowToast.shownToastCount() - toasts;
    }
}
