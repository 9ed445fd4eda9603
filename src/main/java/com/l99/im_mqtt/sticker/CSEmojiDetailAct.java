/*
 * Shows the detail screen for one sticker pack. A header with the cover image, title, description
 * and a download-status control is inflated and attached to the grid, then filled from the pack
 * carried in the launching intent. If the intent holds no pack but does hold an id, the pack is
 * fetched from the server by that id and bound the same way. Callers launch the screen through
 * startImStickerDetailAct, which writes the extras that getData reads back.
 */
package com.l99.im_mqtt.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.api.javabean.EmojiDetailBean;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.emoticonskeyboard.widget.GridViewLayout;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;

import retrofit2.Call;
import retrofit2.Response;

public class CSEmojiDetailAct extends CSBaseAct {
    private static final String EMOJI_DATA = "emoji_data";
    private GridViewLayout mGridViewLayout;
    private View mHeader;
    private HeaderBackTopView mTop;
    private ImageView mHvImage;
    private TextView mEmojiName;
    private TextView mEmojiType;
    private ViewStickerDownloadStatus mDownloadEmoji;
    private TextView mDes;
    private BeanImStickerList.DataBean.ExpressionGifsBean expressionGifsBean;
    /**
     * -1 means no id was supplied. getData overwrites this from the extras, and initData only
     * calls the network when the value is not -1.
     */
    private int mEmojiId = -1;

    @Override
    protected void initHeader(HeaderBackTopView mTop) {
        if(mTop != null) {
            mTop.setVisibility(View.VISIBLE);
            mTop.setBackVisible(true);
        }
        // Stored even when null, so bindData checks it before setting the title.
        this.mTop = mTop;
    }

    @Override
    protected void initView() {
        mGridViewLayout = (GridViewLayout) findViewById(R.id.gridViewLayout);
        // The header is a separate view placed in the grid's header slot, so its children are
        // looked up on mHeader rather than on the activity.
        mHeader = LayoutInflater.from(this).inflate(R.layout.layout_imsticker_detail_header, null);
        mHvImage = (ImageView) mHeader.findViewById(R.id.hv_img);
        mEmojiName = (TextView) mHeader.findViewById(R.id.emojiName);
        mEmojiType = (TextView) mHeader.findViewById(R.id.emoji_type);
        mDownloadEmoji = (ViewStickerDownloadStatus) mHeader.findViewById(R.id.download_emoji);
        mDownloadEmoji.setClickFromWhere("click_from_detail");
        mDes = (TextView) mHeader.findViewById(R.id.des);
        mGridViewLayout.addHeader(mHeader);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_imsticker_detail;
    }

    @Override
    protected void initListener() {

    }

    /**
     * Stores both the serialized pack and its id. With a null pack, no emoji_id is written, so the
     * screen reads -1, getData returns null and initData binds nothing.
     */
    public static void startImStickerDetailAct(Activity activity, BeanImStickerList.DataBean.ExpressionGifsBean mData) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(EMOJI_DATA, mData);
        if(mData != null) {
            bundle.putInt("emoji_id", mData.id);
        }
        ActivityNav.startActivity(activity, CSEmojiDetailAct.class,bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    @Override
    protected void initData() {
        // getData must run first because it also sets mEmojiId as a side effect.
        BeanImStickerList.DataBean.ExpressionGifsBean data = getData();
        if (data != null) {
            bindData(data);
        } else  if(mEmojiId != -1){
            fetDataFromNet();
        }
    }

    private void fetDataFromNet() {
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so bindData can
        // update views from here.
        ApiClient.getInstance().fetchEmojiDetail(mEmojiId).enqueue(new BaseApiCallback<EmojiDetailBean>() {
            @Override
            public void onResponse(Call<EmojiDetailBean> call, Response<EmojiDetailBean> response) {
                super.onResponse(call, response);
                if (response != null) {
                    fetchWhenOk(response);
                }
            }
        });
    }

    /**
     * Binds only when the body exists, reports success and carries data. In every other case the
     * header stays empty and nothing is shown.
     */
    private void fetchWhenOk(Response<EmojiDetailBean> response) {
        EmojiDetailBean body = response.body();
        if(body != null && body.isSuccess() && body.getData() != null) {
            bindData(body.getData());
        }
    }

    private void bindData(BeanImStickerList.DataBean.ExpressionGifsBean data) {
        mDownloadEmoji.setData(data);
        // The cast requires hv_img to be a SimpleDraweeView in the header layout. The URL is built
        // from the pack's lable and back_url.
        ImageLoader.displayImage((SimpleDraweeView) mHvImage, ImStickerPathHelper.getNetFullPath(data.lable,data.back_url));
        mEmojiName.setText(data.title);
        if(mTop != null) {
            mTop.setTitle(data.title);
        }
        mDes.setText(data.b_desc);
        mGridViewLayout.notifyDataChange(data);
    }

    private BeanImStickerList.DataBean.ExpressionGifsBean getData() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // When the extra is absent, the field keeps its previous value (null on first
                // use).
                if (extras.getSerializable(EMOJI_DATA) != null) {
                    expressionGifsBean = (BeanImStickerList.DataBean.ExpressionGifsBean) extras.getSerializable(EMOJI_DATA);
                }

                // Read even when a pack object was found, so mEmojiId always reflects the extras.
                mEmojiId = extras.getInt("emoji_id", -1);
            }
        }

        return expressionGifsBean;
    }
}
