package com.l99.im_mqtt;

import android.app.Activity;

import android.support.v7.widget.RecyclerView;

import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.sticker.ViewStickerDownloadStatus;
import com.l99.im_mqtt.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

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
        waitFor(() -> clickText(shop, "下载")); // the free pack is yours: its download is queued
        assertEquals(ViewStickerDownloadStatus.STICKER_WAIT, JsonUtils.fromJson(MQTTDbOperation.getInstance().getSingleSticker("cat"),
                BeanImStickerList.DataBean.ExpressionGifsBean.class).download_status);
        ((RecyclerView) shop.findViewById(R.id.list)).scrollBy(0, 2000);
        waitFor(() -> clickText(shop, "300金币"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); // go recharge
    }
}
