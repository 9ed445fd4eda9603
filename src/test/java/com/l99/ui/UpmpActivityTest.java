package com.l99.ui;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.l99.ui.upmp.UpmpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The UnionPay launcher takes the trade number the pay dialog puts under "tn"; no plugin: unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UpmpActivityTest {

    @Test
    public void tradeNumberStartsPayAndMissingPluginAsksToInstall() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpmpActivity.class)
                .putExtra("tn", "201612170001");
        Robolectric.buildActivity(UpmpActivity.class, intent).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog()); // the install prompt: nothing was paid
    }
}
