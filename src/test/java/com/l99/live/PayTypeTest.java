/*
 * Tests a recharge by Alipay. The pay-type dialog gets an order for the current user, Alipay is
 * chosen and confirmed, and the test waits for Externalpartner to be started. The order id passed
 * in that intent is then fetched from the API, and its status must still be unpaid.
 */
package com.l99.live;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.Recharge;
import com.l99.bedchat.R;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectPayTypeDialogFragment;
import com.l99.ui.pay.Externalpartner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A recharge by Alipay: the order is made and handed to Alipay, whose stand-in leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTypeTest {

    @Test
    public void alipayOrderStaysUnpaid() throws Exception {
        LiveJobs.signUp("13800000110");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A recharge with id 1 and amount 6 is enough to make an order.
        Recharge recharge = new Recharge();
        recharge.recharge_id = 1;
        recharge.amount = 6;
        ((SelectPayTypeDialogFragment) DialogFragmentHelper.showFragment(host.getFragmentManager(), SelectPayTypeDialogFragment.class))
                .setOrderInfo(DoveboxApp.getInstance().getCurrentUser().account_id, recharge);
        View root = LiveJobs.shown(host, SelectPayTypeDialogFragment.class).getView();
        root.findViewById(R.id.alipay_change_layer).performClick();
        root.findViewById(R.id.tv_confirm).performClick();
        // peekNextStartedActivity only looks, so getNextStartedActivity below still takes the
        // intent.
        LiveJobs.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);

        Intent alipay = shadowOf(host).getNextStartedActivity();
        assertEquals(Externalpartner.class.getName(), alipay.getComponent().getClassName());
        // The order id comes as a string extra under "id", parsed to a long for fetchOrder.
        long orderId = Long.parseLong(alipay.getStringExtra("id"));
        // An order_statu of 0 means the order was made but not paid.
        assertEquals(0, ApiClient.getInstance().fetchOrder(orderId).execute().body().data.order_statu);
    }
}
