package com.l99.stickers.api;

import com.l99.api.ApiClient;
import com.l99.bedutils.CommonUtils;
import com.l99.stickers.expression.CodeResponse;
import com.l99.stickers.expression.ExpressionResponse;
import com.l99.stickers.expression.GroupDetailResponse;
import com.l99.stickers.expression.GroupListResponse;

import io.reactivex.Observable;

/**
 * The app's StickerApi: the sticker groups, a group's stickers, buying one and recording the
 * stickers used go to the backend's expression calls through ApiClient; events go to the app's
 * analytics (updateSticker is a labelled event: its first argument names the event).
 */
public class L99StickerApi implements StickerApi {

    @Override
    public Observable<GroupListResponse> fetchStickers() {
        return ApiClient.getInstance().fetchExpressionGroupList();
    }

    @Override
    public Observable<CodeResponse> fetchStickerGroup(String ids) {
        return ApiClient.getInstance().fetchBatchUse(ids);
    }

    @Override
    public Observable<GroupDetailResponse> fetchStickerDetail(String groupId, String offset) {
        return ApiClient.getInstance().fetchExpressionListByGid(groupId, offset);
    }

    @Override
    public Observable<ExpressionResponse> buySticker(String expressionId, String type) {
        return ApiClient.getInstance().fetchExpressionBuy(expressionId, type);
    }

    @Override
    public void trackEvent(String key) {
        CommonUtils.trackEvent(key);
    }

    @Override
    public void updateSticker(String eventId, String label) {
        CommonUtils.trackEventWithParam(label, eventId);
    }
}
