package com.l99.im_mqtt;

import android.app.Activity;

import com.l99.bedutils.SchemeRouter;

import org.junit.Test;

/** The sticker shop and the screens it leads to (the backend stand-in sells no stickers). */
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
        waitFor(() -> clickText(shop, "下载")); // the free pack: yours, to download
        waitFor(() -> clickText(shop, "已下载"));
        ((android.support.v7.widget.RecyclerView) shop.findViewById(com.l99.bedchat.R.id.list)).scrollBy(0, 2000);
        waitFor(() -> clickText(shop, "300金币"));
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        SchemeRouter.openStickerSettings(host);
        Activity mine = next(host);
        waitFor(() -> clickText(mine, "小猫"));
    }
}
