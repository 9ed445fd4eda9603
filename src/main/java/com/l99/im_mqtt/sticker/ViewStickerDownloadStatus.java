/*
 * Shows one sticker's buy or download button and drives it through the status codes that
 * StickerDownloadHelper also writes to the database. setData stores the bean and resolves its URL.
 * bindData2UI then reconciles the bean with the stored row and calls changeStatus, the method that
 * updates the button, the progress bar and the in-memory status. Clicks either buy an unpaid
 * sticker or move it to STICKER_WAIT; entering that state inserts the row and queues the download.
 * The view's DownCallBack then feeds progress, success or failure back through changeStatus.
 */
package com.l99.im_mqtt.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.l99.api.BaseApiCallback;
import com.l99.api.ApiClient;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.interfaces.ConfirmListener2;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;

import retrofit2.Call;
import retrofit2.Response;

public class ViewStickerDownloadStatus extends FrameLayout implements View.OnClickListener {


    private TextView mDownload;
    private LinearLayout mDownloadLayout;
    private ProgressBar mProgress;


    private BeanImStickerList.DataBean.ExpressionGifsBean mData;


    /**
     * Unlike the two-argument constructor, this one does not call bindView, so the button and
     * progress views are not created.
     */
    public ViewStickerDownloadStatus(Context context) {
        super(context);
    }

    public ViewStickerDownloadStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindView(context);
    }

    private void bindView(Context context) {
        if (context == null) return;
        View parentView = LayoutInflater.from(context).inflate(R.layout.view_sticker_downloadbar, this, false);
        // -1 is MATCH_PARENT for both sides, so the inflated bar fills this frame.
        parentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        addView(parentView);

        mDownload = (TextView) parentView.findViewById(R.id.download);
        mDownloadLayout = (LinearLayout) parentView.findViewById(R.id.download_layout);
        mProgress = (ProgressBar) parentView.findViewById(R.id.progress);
        mDownload.setOnClickListener(this);
    }


    /**
     * These numbers are saved as download_status in each sticker row, so changing a value would
     * make stored rows read as a different state.
     */
    public static final int STICKER_WANT_TO_DOWNLOAD = 102;   //准备下载
    public static final int STICKER_WAIT = 103;   //准备下载
    public static final int STICKER_SUCCESS = 105;            // mq下载完毕
    public static final int STICKER_FAIL = 106;               // mq下载失败
    public static final int STICKER_LOADING = 104;            // mq正在下载
    public static final int STICKER_NO_ACCESS = 101;   // 没有权限
    /**
     * Values for setClickFromWhere; they pick the analytics event that setMobclickAgent sends.
     */
    public static final String CLICK_FROM_RECORD = "click_from_record";
    public static final String CLICK_FROM_DETAIL = "click_from_detail";


    /**
     * mData is the bean every other method reads and changes in place, so setData must run before
     * any click or callback.
     */
    public void setData(BeanImStickerList.DataBean.ExpressionGifsBean data) {
        mData = data;
        mNetFullPath = ImStickerPathHelper.getNetFullPath(mData.lable, mData.download_url);
        // 绑定数据到ui
        bindData2UI();

    }

    // 绑定数据到ui
    private void bindData2UI() {
        // A sticker that is not bought stays NO_ACCESS. A bought one first shows the plain
        // download button, which stays if the database has no row. Otherwise the stored status and
        // progress replace the bean's. A WAIT or LOADING row on a view with no callback yet goes
        // through changeStatus(STICKER_WAIT), which queues the task again so this view gets
        // events. A view that already has a callback only relabels a WAIT row. Any other stored
        // status, including LOADING with a callback, is shown as it is.
        int status = STICKER_NO_ACCESS;
        if (mData.buy_flag) {
            changeStatus(STICKER_WANT_TO_DOWNLOAD);
            // 拥有权限的表情
            StickerDownloadHelper instance = StickerDownloadHelper.getInstance();
            BeanImStickerList.DataBean.ExpressionGifsBean fromDb = instance.getSingleStickerFromDb(mData.lable);
            if (fromDb == null) return;
            mData.download_status = fromDb.download_status;
            mData.progress = fromDb.progress;

            if (mData.download_status == STICKER_WAIT || mData.download_status == STICKER_LOADING) {
                if (mCallBack == null) {
                    changeStatus(STICKER_WAIT);
                    return;
                } else if (mData.download_status == STICKER_WAIT) {
                    mDownload.setText("等待下载");
                    mDownload.setEnabled(true);
                    return;
                }
            }
            status = fromDb.download_status;
        }
        changeStatus(status);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.download) return;
        int currentStatus = getCurrentStatus();

        // Only NO_ACCESS, WANT_TO_DOWNLOAD and FAIL react; clicks in the wait, loading or success
        // states do nothing.
        switch (currentStatus) {
            case STICKER_NO_ACCESS:
                //没有权限
                buySticker();
                break;
            case STICKER_WANT_TO_DOWNLOAD:
                // 想要下载
                changeStatus(STICKER_WAIT);
                break;
            case STICKER_FAIL:
                // 当前状态为下载失败可以进行重试
                changeStatus(STICKER_WAIT);
                break;
        }
    }

    private int getCurrentStatus() {
        return mData.download_status;
    }

    /**
     * True while a purchase request is in flight. Both the response and the failure path reset it,
     * even a response without a body, so the user can tap again.
     */
    private boolean mRequestFlag = false;

    // 购买表情
    private void buySticker() {
        // The flag is checked both before and inside the class lock, so rapid taps send at most
        // one purchase request at a time.
        if (mRequestFlag) {
            return;
        }
        synchronized (ViewStickerDownloadStatus.class) {
            if (mRequestFlag) {
                return;
            }
            mRequestFlag = true;
            ApiClient.getInstance().buyExpressionGif(mData.id).enqueue(new BaseApiCallback<SimpleResponse>() {
                @Override
                public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                    super.onResponse(call, response);
                    mRequestFlag = false;
                    SimpleResponse body = response.body();
                    if (body == null) return;
                    String event;
                    if (body.getCode() == 1000) {
// 付款成功
                        changeStatus(STICKER_WANT_TO_DOWNLOAD);
                        // The click finds STICKER_WANT_TO_DOWNLOAD and moves to STICKER_WAIT, so a
                        // successful purchase starts the download at once.
                        mDownload.performClick();
                        event = "stickerStoreP_buy_success";
                    } else {

                        switch (body.getCode()) {

                            //余额不足
                            case 14002:
                                showHaveNoMoneyDialog();
                                CommonUtils.trackEvent("stickerStoreP_nomoney");
                                break;
                            //非VIP
                            case 49012:
                                showBuyVipDialog();
                                break;

                            //默认
                            default:
                                ToastUtil.show(body.getMsg());
                                break;
                        }
                        // Every non-success code records the buy-fail event, including codes that
                        // open a dialog; the no-money case sends its own event first.
                        event = "stickerStoreP_buy_fail";
                    }
                    CommonUtils.trackEvent(event);
                }

                @Override
                public void onFailure(Call<SimpleResponse> call, Throwable t) {
                    super.onFailure(call, t);
                    CommonUtils.trackEvent("stickerStoreP_buy_fail");
                    mRequestFlag = false;
                }
            });
        }
    }


    protected void showBuyVipDialog() {
        final Context context = getContext();
        // The dialog is kept in mDialog so the confirm handler can dismiss it. The view's context
        // must be an Activity for the cast before navigating.
        mDialog = DialogHelper.showIconTwoButtonDialog(context,
                ChatNotifier.getAppString(R.string.remind),
                "该表情只有vip会员可以购买哦~是否立即成为vip会员",
                ChatNotifier.getAppString(R.string.tobe_member),
                new ConfirmListener2() {

                    @Override
                    public void confirmListener() {
                        mDialog.dismiss();
                        // 去购买vip
                        ActivityNav.startActivity((Activity) context, VIPCenterAct.class, com.l99.R.anim.slide_in_from_right,
                                com.l99.R.anim.slide_out_to_left);
                        CommonUtils.trackEvent("stickerStoreP_gotoVIP_click");
                    }
                }, null);
        mDialog.show();
    }

    /**
     * Shared by both dialogs; each show replaces the reference.
     */
    private Dialog mDialog;

    protected void showHaveNoMoneyDialog() {
        final Context context = getContext();
        mDialog = DialogHelper.showIconTwoButtonDialog(context,
                ChatNotifier.getAppString(R.string.remind),
                ChatNotifier.getAppString(R.string.whether_recharge),
                ChatNotifier.getAppString(R.string.recharge),
                new ConfirmListener2() {

                    @Override
                    public void confirmListener() {
                        mDialog.dismiss();
                        // 去充值
                        SchemeRouter.openLongbiRecharge((Activity) context);
                        CommonUtils.trackEvent("stickerStoreP_recharge_click");
                    }
                }, null);
        mDialog.show();
    }

    private StickerDownloadHelper.DownCallBack mCallBack;
    private String flagStr;
    private String mNetFullPath;

    /**
     * Sets the source that setMobclickAgent reads; if it is never set, clicks count as coming from
     * the sticker store.
     */
    public void setClickFromWhere(String clickFromWhere) {
        this.flagStr = clickFromWhere;
    }

    private void changeStatus(int status) {
        // Each call first shows the button and hides the progress row, so only LOADING ends up
        // showing the bar.
        mDownload.setVisibility(VISIBLE);
        mDownloadLayout.setVisibility(GONE);
        // The status is kept only in the bean here; the database changes through startDownLoad and
        // the download helper.
        mData.download_status = status;
        switch (mData.download_status) {
            case STICKER_NO_ACCESS:
                // 无权限
                String text;
                // Example labels: a VIP sticker priced 30 shows "VIP 30金币" and one priced 0 shows
                // "VIP 免费"; a free non-VIP sticker shows "下载".
                if (mData.vip_flag) {
                    //是否需要vip权限 false为不需要vip
                    text = "VIP " + (mData.price > 0 ? (mData.price + "金币") : "免费");  //需要vip权限购买
                    mDownload.setText(text);
                } else {
                    text = mData.price > 0 ? (mData.price + "金币") : "下载";
                    mDownload.setText(text);
                }
                mDownload.setEnabled(true);
                setMobclickAgent(mData.vip_flag ? (mData.price > 0 ? "VIP收费" : "VIP免费") :
                        (mData.price > 0 ? "收费" : "免费"));
                break;
            case STICKER_WANT_TO_DOWNLOAD:
                // 想要下载
                mDownload.setText("下载");
                mDownload.setEnabled(true);
                setMobclickAgent("下载");
                break;
            case STICKER_WAIT:
                //准备下载表情
                mDownload.setText("等待下载");
                mDownload.setEnabled(true);
                // Entering this state always queues a download, whether it comes from a click, a
                // purchase or bindData2UI.
                startDownLoad();
                break;
            case STICKER_LOADING:
                //   正在下载
                mDownload.setVisibility(GONE);
                mDownloadLayout.setVisibility(VISIBLE);
                mProgress.setProgress(mData.progress);
                break;

            case STICKER_SUCCESS:
                //下载完毕
                mDownload.setText("已下载");
                mDownload.setEnabled(false);
                break;
            case STICKER_FAIL:
                mDownload.setText("重试");
                mDownload.setEnabled(true);
                break;
        }
    }


    private void setMobclickAgent(String downloadType) {
        String clickType;
        // An empty source tracks the store event and the detail source tracks the detail event,
        // both with downloadType as the parameter. The record source tracks its own event without
        // it, and any other value tracks nothing.
        if (TextUtils.isEmpty(flagStr)) {
//从表情商店
            clickType = "stickerStoreP_buy_click";
        } else if (flagStr.equals(CLICK_FROM_DETAIL)) {
//            从表情详情
            clickType = "stickerDetailP_buy_click";
        } else {
            if (flagStr.equals(CLICK_FROM_RECORD)) {
                clickType = "stickerBuyRecordP_download_click";
                CommonUtils.trackEvent(clickType);
            }
            return;
        }

        CommonUtils.trackEventWithParam(downloadType, clickType);
    }

    /**
     * The row is written from the current bean, which changeStatus has already set to
     * STICKER_WAIT, before queuing, because the helper reads that row on every status save. The
     * callback is made once and reused, so a retry registers the same object again.
     */
    private void startDownLoad() {
        String json = JsonUtils.toJson(mData);
        MQTTDbOperation.getInstance().insertSticker(mData.lable, json);
        if (mCallBack == null) {
            mCallBack = getDownCallBack();
        }
        StickerDownloadHelper.getInstance().addTask(mNetFullPath, mCallBack);
    }

    @NonNull
    private StickerDownloadHelper.DownCallBack getDownCallBack() {
        // The helper passes every download's events to every callback, so each method acts only
        // when the label is this view's sticker. Each progress tick stores the percent in the bean
        // and redraws the loading bar.
        return new StickerDownloadHelper.DownCallBack(mData.lable) {

            @Override
            public void progress(String lable, int progress) {
                if (lable.equals(mData.lable)) {
                    mData.progress = progress;
                    changeStatus(STICKER_LOADING);
                }
            }

            @Override
            public void completed(String lable) {
                if (lable.equals(mData.lable)) {
                    changeStatus(STICKER_SUCCESS);
                }
            }

            @Override
            public void error(String lable) {
                if (lable.equals(mData.lable)) {
                    changeStatus(STICKER_FAIL);
                }
            }
        };
    }
}
