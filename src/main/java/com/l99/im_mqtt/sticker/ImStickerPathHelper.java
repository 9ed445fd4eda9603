/*
 * Builds sticker URLs and local file paths from a pack's lable and a child path, and offers a
 * one-shot fetch of the first sticker page delivered through a callback. Network paths start from
 * the configured static URL followed by "/expression/", and local paths start from the app's files
 * directory. Both format strings are fixed once, when the class is initialized.
 */
package com.l99.im_mqtt.sticker;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.widget.ToastUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;


public class ImStickerPathHelper {
    /**
     * Computed at class initialization, so later changes to AppConfigManager's static URL do not
     * affect paths built here.
     */
    public static final String  PATTERN_PRE  = AppConfigManager.getStaticUrl() + "/expression/";
    /**
     * Example: getNetFullPath("a", "b.gif") gives PATTERN_PRE + "/a/b.gif".
     */
    private static final String mPattern = PATTERN_PRE + "/%s/%s";
    /**
     * DoveboxApp.instance must already be set when this class is first used, or initialization
     * fails.
     */
    private static final String mLocalStickerPattern = DoveboxApp.instance.getFilesDir().getAbsolutePath() + "/%s/%s";

    public static String getNetFullPath(String lable, String childUrl) {
        return String.format(mPattern, lable, childUrl);
    }

    public static String getLocalFullPath(String lable, String childUrl) {
        return String.format(mLocalStickerPattern, lable, childUrl);
    }

    public interface StickerCallBack {
        void getData(List<BeanImStickerList.DataBean.ExpressionGifsBean> list);
    }

    /**
     * Returns without a request when callback is null. Otherwise it asks for cursor 0 and calls
     * back only on success with data and gif_list present; the list passed on may still be null,
     * and failures reach only the base callback.
     */
    public static void getTestStickerData(final StickerCallBack callback) {
        if (callback == null) return;
        ApiClient.getInstance().fetchStickers(0L).enqueue(new BaseApiCallback<BeanImStickerList>() {
            @Override
            public void onResponse(Call<BeanImStickerList> call, Response<BeanImStickerList> response) {
                super.onResponse(call, response);
                BeanImStickerList beanImStickerList = response.body();
                if (beanImStickerList == null) return;
                if (beanImStickerList.isSuccess()) {
                    if (beanImStickerList.data != null && beanImStickerList.data.gif_list != null) {
                        callback.getData(beanImStickerList.data.gif_list.expression_gifs);
                    }
                } else {
                    ToastUtil.show(beanImStickerList.getMsg());
                }
            }

            @Override
            public void onFailure(Call<BeanImStickerList> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

}
