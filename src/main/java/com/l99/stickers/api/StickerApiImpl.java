/*
 * A singleton front for the sticker backend that forwards each call to a StickerApi supplied
 * through setApi, so setApi must run first. Each Observable call replaces an upstream error with a
 * response whose code is -1, so subscribers get a value instead of onError. Some calls also record
 * a tracking event.
 */
package com.l99.stickers.api;

import com.l99.stickers.expression.CodeResponse;
import com.l99.stickers.expression.ExpressionResponse;
import com.l99.stickers.expression.GroupDetailResponse;
import com.l99.stickers.expression.GroupListResponse;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class StickerApiImpl implements StickerApi {
    private StickerApiImpl(){}

    /**
     * The holder class is loaded only on the first getInstance call, which creates the single
     * instance lazily and once, through class initialization.
     */
    private static class InstanceHolder{
        private static final StickerApiImpl INSTANCE = new StickerApiImpl();
    }

    public static StickerApiImpl getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private StickerApi api;

    public void setApi(StickerApi api) {
        this.api = api;
    }

    @Override
    public Observable<GroupListResponse> fetchStickers() {
        // The click event is recorded on every call, before the request is built.
        trackEvent("editPhotoP_stickerButton_click");
        if(!isInitialized()) throw new IllegalStateException("Sticker Api have not been initial~");
        // Unlike the other fetches, this one adds no unsubscribeOn, so disposal runs on whichever
        // thread disposes.
        return api.fetchStickers().onErrorReturn(new Function<Throwable, GroupListResponse>() {
            @Override
            public GroupListResponse apply(Throwable e) throws Exception {
                return new GroupListResponse().setCode(-1);
            }
        });
    }

    private boolean isInitialized() {
        return api != null;
    }

    @Override
    public Observable<GroupDetailResponse> fetchStickerDetail(String groupId, String offset) {
        // Same error mapping. When the subscription is disposed, upstream disposal runs on the
        // Schedulers.io() scheduler.
        return api.fetchStickerDetail(groupId,offset).onErrorReturn(new Function<Throwable, GroupDetailResponse>() {
            @Override
            public GroupDetailResponse apply(Throwable e) throws Exception {
                return new GroupDetailResponse().setCode(-1);
            }
        }).unsubscribeOn(Schedulers.io());
    }

    @Override
    public Observable<ExpressionResponse> buySticker(String groupId,String giftId) {
        // Each purchase attempt records the buy event first, whether or not the request then
        // succeeds.
        trackEvent("chooseStickerP_buy_choose");
        return api.buySticker(groupId,giftId).onErrorReturn(new Function<Throwable, ExpressionResponse>() {
            @Override
            public ExpressionResponse apply(Throwable e) throws Exception {
                return new ExpressionResponse().setCode(-1);
            }
        }).unsubscribeOn(Schedulers.io());
    }

    @Override
    public Observable<CodeResponse> fetchStickerGroup(String groupId) {
        // Callers tell failure from success by checking for code -1, because the stream never ends
        // with an error.
        return api.fetchStickerGroup(groupId).onErrorReturn(new Function<Throwable, CodeResponse>() {
            @Override
            public CodeResponse apply(Throwable e) throws Exception {
                return new CodeResponse().setCode(-1);
            }
        }).unsubscribeOn(Schedulers.io());
    }

    @Override
    public void trackEvent(String key) {
        // Forwarded as is; the stored api decides how the event is recorded.
        api.trackEvent(key);
    }

    @Override
    public void updateSticker(String group, String id) {
        // Forwarded unchanged to the stored api, with no result returned.
        api.updateSticker(group,id);
    }
}
