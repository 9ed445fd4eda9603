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
}
