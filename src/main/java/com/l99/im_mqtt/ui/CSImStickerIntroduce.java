/*
 * Shows the introduction page for one sticker, chosen by the integer id in the intent. initData
 * downloads the whole sticker list and filters it down to the entry with that id. That entry sets
 * mBean and fills the name, the description, the icon and a background built from the intent's
 * fullpath extra. A click on the bound item opens the detail page, but only after a matching entry
 * has set mBean.
 */
package com.l99.im_mqtt.ui;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.api.javabean.BeanImStickerList.DataBean.ExpressionGifsBean;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.im_mqtt.sticker.CSEmojiDetailAct;
import com.l99.im_mqtt.sticker.ImStickerPathHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.Response;

public class CSImStickerIntroduce extends CSBaseAct {

    @BindView(R.id.iv_background)
    SimpleDraweeView mIvBackground;
    @BindView(R.id.iv_photo)
    SimpleDraweeView mIvPhoto;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    private ExpressionGifsBean mBean;

    @Override
    protected void initHeader(HeaderBackTopView top) {
        top.setBackVisible(true);
    }

    @Override
    protected void initView() {
        // Fills the four @BindView fields and attaches the click handler through
        // CSImStickerIntroduce_ViewBinding.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // -1 marks a missing id, and in that case no request is made.
        final int id = getIntent().getIntExtra("id", -1);
        final String fullpath = getIntent().getStringExtra("fullpath");
        if (id == -1) {
            return;
        }
        ApiClient.getInstance().fetchStickers(0L).enqueue(new BaseApiCallback<BeanImStickerList>() {

            @Override
            public void onResponse(Call<BeanImStickerList> call, Response<BeanImStickerList> response) {
                super.onResponse(call, response);
                BeanImStickerList body = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses. Those are ignored
                // without a toast.
                if (body == null) {
                    return;
                }
                if (body.isSuccess()) {
                    // When no entry matches, accept never runs, mBean stays null and clicks do
                    // nothing. When several entries match, each overwrites mBean, so the last one
                    // wins.
                    Observable.fromIterable(body.data.gif_list.expression_gifs)
                            .filter(new Predicate<ExpressionGifsBean>() {
                                @Override
                                public boolean test(ExpressionGifsBean expressionGifsBean) throws Exception {
                                    return expressionGifsBean.id == id;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ExpressionGifsBean>() {
                                @Override
                                public void accept(ExpressionGifsBean expressionGifsBean) throws Exception {
                                    mBean = expressionGifsBean;
                                    mTvName.setText(mBean.title);
                                    mTvDesc.setText(mBean.s_desc);
                                    ImageLoader.displayImage(mIvPhoto, ImStickerPathHelper.getNetFullPath(mBean.lable, mBean.icon_url));
                                    // The background combines the entry's lable with the fullpath
                                    // passed in the intent, not with a path taken from the list.
                                    ImageLoader.displayImage(mIvBackground, ImStickerPathHelper.getNetFullPath(mBean.lable, fullpath));
                                }
                            });
                    // Returning here means the toast is shown only when the server reports
                    // failure.
                    return;
                }
                ToastUtil.showToast(body.getMsg());
            }

            @Override
            public void onFailure(Call<BeanImStickerList> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_im_sticker_intro;
    }

    @OnClick()
    public void onViewClicked() {
        // mBean is null until a matching entry arrives, so early clicks are ignored.
        if (mBean == null) {
            return;
        }
        CSEmojiDetailAct.startImStickerDetailAct(this, mBean);
    }
}
