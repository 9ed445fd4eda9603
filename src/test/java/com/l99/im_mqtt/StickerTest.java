package com.l99.im_mqtt;

import android.app.Activity;

import android.support.v7.widget.RecyclerView;

import android.content.ComponentName;
import android.content.Intent;

import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.sticker.StickerDownloadHelper;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

/** The sticker shop and the screens it leads to. */
public class StickerTest extends ImTestBase {

    @Test
    public void shopMyStickersRecordsAndDetail_open() throws Exception {
        signIn(register());
        Activity host = host();
        SchemeRouter.openStickerShop(host);
        next(host);
        SchemeRouter.openStickerSettings(host);
        next(host);
        SchemeRouter.openEmojiRecord(host);
        next(host);
        SchemeRouter.openEmojiDetail(host, 1);
        next(host);
        pause(); // their list requests answer
    }

    /** data.json's packs: a paid one (300 gold, a new account holds 100) and a free one. */
    @Test
    public void shop_paidPackIsRefusedForMoney_freePackIsDownloaded() throws Exception {
        signIn(register());
        Activity host = host();
        SchemeRouter.openStickerShop(host);
        Activity shop = next(host);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent())); // as the system binds it
        waitFor(() -> clickText(shop, "下载")); // the free pack is yours: it downloads and unpacks where the emoji board reads it
        waitFor(() -> StickerDownloadHelper.getInstance().getStickersFromDb() != null && !StickerDownloadHelper.getInstance().getStickersFromDb().isEmpty());
        assertEquals("cat", StickerDownloadHelper.getInstance().getStickersFromDb().get(0).lable);
        assertTrue(new File(app.getFilesDir(), "cat/m1.gif").length() > 0); // ImStickerPathHelper.getLocalFullPath's place
        ((RecyclerView) shop.findViewById(R.id.list)).scrollBy(0, 2000);
        waitFor(() -> clickText(shop, "300金币"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); // go recharge
    }
}
