/*
 * Presents share choices for a live show. Callers configure it through chained setters before it
 * is attached, and onAttach then starts fetching the live cover image through Fresco so a copy can
 * be ready in shareBitmap. onCreateView picks one of three layouts by shareStyle and routes every
 * button to one listener. That listener calls ShareUtil, opens the card screen, or posts the live
 * to the hall through the API, and each choice dismisses the dialog. A hall share rejected with
 * code 14006 leads to a reusable recharge prompt.
 */
package com.l99.dialog_frag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.share.ShareUtil;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.ui.userdomain.activity.CSCardAct;
import com.l99.widget.ToastUtil;

import retrofit2.Call;

public class CSLiveShowShareDialogFragment extends CSBaseDialogFragment {
    private LiveInfoResponse.Live live;
    private long liveUserId;
    private String userName;
    private String userAvatar;
    private long cardId;
    private String contentTitle;

    /**
     * Copy of the decoded cover; it is null until the Fresco fetch delivers and is passed as is to
     * ShareUtil, so a quick tap shares without it.
     */
    private Bitmap shareBitmap;

    /**
     * Layout selector: 1 and 2 pick their own layouts, and any other value (0 by default) picks
     * the generic one, which is also the only one where the phone-friend button is wired.
     */
    private int shareStyle;

    private Dialog confirmDialog;
    private boolean showCardOption;
    private User user;

    /**
     * Each setter returns this so calls can be chained on a new instance; they only store values
     * and must be called before the dialog is attached for onAttach and onCreateView to see them.
     */
    public CSLiveShowShareDialogFragment setCardInfo(long liveUserId, String userName, String userAvatar, long cardId){
        this.liveUserId = liveUserId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.cardId = cardId;
        return this;
    }

    public CSLiveShowShareDialogFragment setShareOptions(int shareStyle, boolean showCardOption){
        this.shareStyle = shareStyle;
        this.showCardOption = showCardOption;
        return this;
    }

    public CSLiveShowShareDialogFragment setLiveInfo(String contentTitle, User user, LiveInfoResponse.Live live){
        this.contentTitle = contentTitle;
        this.user = user;
        this.live = live;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Starts the cover fetch as soon as the fragment attaches, so it reads live as set by
        // setLiveInfo; if live is still null nothing is fetched.
        loadShareBitmap();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View.OnClickListener clickListener = createShareClickListener();
        // Inflated with no parent through the inherited activity; every chosen layout must contain
        // the views looked up below, or findViewById returns null and the calls on it throw.
        View shareView = shareStyle == 1 ?
                activity.getLayoutInflater().inflate(R.layout.dialog_live_share_layout, null):
                shareStyle == 2 ?
                activity.getLayoutInflater().inflate(R.layout.dialog_new_share_layout_02,null):
                activity.getLayoutInflater().inflate(R.layout.dialog_new_share_layout,null);

        if(showCardOption) {
            shareView.findViewById(R.id.share_to_card).setVisibility(View.VISIBLE);
            shareView.findViewById(R.id.share_to_card).setOnClickListener(clickListener);
        }
        // The hall button is made visible only in style 1, but its click listener is attached for
        // every style.
        if(shareStyle == 1){
            shareView.findViewById(R.id.share_to_hall).setVisibility(View.VISIBLE);
        }
        shareView.findViewById(R.id.share_to_wx_friends).setOnClickListener(clickListener);
        shareView.findViewById(R.id.share_to_wx_friend).setOnClickListener(clickListener);
        // Only style 0 looks up the phone-friend view, so the other layouts need not contain it.
        if(shareStyle == 0){
            shareView.findViewById(R.id.share_to_phone_friend).setOnClickListener(clickListener);
        }
        shareView.findViewById(R.id.share_to_hall).setOnClickListener(clickListener);
        shareView.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        return shareView;
    }

    private View.OnClickListener createShareClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks once the host activity is gone or finishing.
                if(activity == null || activity.isFinishing()) return;

                // Builds the page link from the configured base and the live user id, e.g. id 42
                // gives the base followed by /share/share.html?user_id=42.
                String shareUrl = AppConfigManager.h52Url + "/share/share.html?user_id=" + liveUserId;

                switch (v.getId()) {
                    case R.id.share_to_wx_friend:
                        // The numeric second argument picks the ShareUtil target: 2 here, 1 for
                        // the button below and 3 for phone friends.
                        ShareUtil.share(activity, 2, liveUserId,"我用星河发布了直播，快来围观","直播，岂止颜色?",shareUrl,shareBitmap);
                        dismiss();
                        break;
                    case R.id.share_to_wx_friends:
                        ShareUtil.share(activity, 1, liveUserId,"我用星河发布了直播，快来围观","直播，岂止颜色?",shareUrl,shareBitmap);
                        dismiss();
                        break;
                    case R.id.share_to_card:
                        CSCardAct.start(activity,liveUserId,userName,userAvatar,cardId);
                        dismiss();
                        break;
                    case R.id.share_to_phone_friend:
                        ShareUtil.share(activity, 3, liveUserId);
                        dismiss();
                        break;
                    case R.id.share_to_hall:
                        // The request is only enqueued here and the dialog dismisses at once, so
                        // the reply is handled after the dialog has closed.
                        shareToHall();
                        dismiss();
                        break;
                    case R.id.btn_cancel:
                        dismiss();
                        break;
                }
            }
        };
    }

    private void shareToHall() {
        if(activity == null || activity.isFinishing())return;
        // The activity is captured in a local so the reply handler still reaches it after
        // dismissal.
        final Activity host = activity;
        ApiClient.getInstance().shareLive(liveUserId).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // A missing body gives no feedback. A success shows a toast, code 14006 opens the
                // recharge prompt, and any other failure toasts the server message unless it is
                // empty.
                if(response == null || response.body() == null)return;
                if(response.body().isSuccess()){
                    ToastUtil.show("分享成功");
                }else {
                    if(response.body().getCode() == 14006){
                        showRechargeDialog(host);
                    }else{
                        if(TextUtils.isEmpty(response.body().getMsg()))return;
                        ToastUtil.show(response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ToastUtil.show("分享失败");
            }
        });
    }

    private void showRechargeDialog(final Activity host) {
        if(host.isFinishing())return;
        // The prompt is built once and reused on later calls; its confirm action closes it and
        // starts RechargeActivity, and no cancel listener is given.
        if(confirmDialog == null){
            confirmDialog = DialogHelper.showIconTwoButtonDialog(host, host.getString(R.string.remind), "银币不足,是否立即充值", host.getString(R.string.recharge), new ConfirmListener2() {
                @Override
                public void confirmListener() {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(host, RechargeActivity.class);
                    host.startActivity(intent);
                }
            }, null);
        }
        confirmDialog.show();
    }

    public void loadShareBitmap() {
        if (live == null) {
            return;
        }

        // Cover URL is the configured photo base, a slash and live.image; progressive rendering is
        // off, so only the final decoded image is delivered.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(
                AppConfigManager.getPhotoUrl() + "/" + live.image))
                .setProgressiveRenderingEnabled(false).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, live.image);

        BaseBitmapDataSubscriber bmpSubscriber = new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Fresco releases the delivered bitmap after this method returns, so it is copied
                // as immutable; copy needs a config, so ARGB_8888 is used when the source reports
                // none.
                if (bitmap == null) return;
                shareBitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
            }

            // A failed fetch leaves shareBitmap null.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        };

        // Results are delivered on the UI thread, so shareBitmap is written there.
        dataSource.subscribe(bmpSubscriber, UiThreadImmediateExecutorService.getInstance());
    }
}
