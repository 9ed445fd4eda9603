/*
 * Declares the sticker backend: fetching groups, group details and purchases return RxJava
 * Observables of response objects, while event tracking and sticker updates are calls with no
 * result.
 */
package com.l99.stickers.api;

import com.l99.stickers.expression.CodeResponse;
import com.l99.stickers.expression.ExpressionResponse;
import com.l99.stickers.expression.GroupDetailResponse;
import com.l99.stickers.expression.GroupListResponse;

import io.reactivex.Observable;

public interface StickerApi {
    Observable<GroupListResponse> fetchStickers();

    Observable<CodeResponse> fetchStickerGroup(String groupId);

    Observable<GroupDetailResponse> fetchStickerDetail(String groupId, String offset);

    Observable<ExpressionResponse> buySticker(String groupId,String giftId);

    void trackEvent(String key);

    void updateSticker(String groupId, String id);
}
