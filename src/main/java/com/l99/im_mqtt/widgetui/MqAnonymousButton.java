/*
 * Shows the user's chat avatar and lets them switch between an anonymous identity and their real
 * name through a full-width dialog anchored to the bottom of the screen. On construction it builds
 * the dialog, reads the cached anonymous avatar URL and name from preferences, and fetches them
 * from the server if either is empty, then caches the reply. A click, when the feature is enabled,
 * refreshes the dialog and shows it. Picking a row stores the choice in AppSessionState's VIP
 * flag, updates this view and the check buttons, tells the callback, and closes the dialog. The
 * anonymous state in effect is that flag ANDed with mAnonymousFeatureEnable.
 */
package com.l99.im_mqtt.widgetui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.AnonyInfoDataResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.PrefKeys;
import com.l99.im_mqtt.actions.InputPanel;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import retrofit2.Call;
import retrofit2.Response;

/*
 *匿名按钮
 */
public class MqAnonymousButton extends com.facebook.drawee.view.SimpleDraweeView {

    private String mAnonymousImgURL;
    private String mAnonymousName;
    /**
     * Starts false, so until setAnonymousFeatureEnable(true) a click only shows a toast and the
     * real avatar is displayed.
     */
    private boolean mAnonymousFeatureEnable;
    private Dialog mDialog;
    private RelativeLayout mShowAnonymousNameLayout;
    private SimpleDraweeView mGroupAnonymousImg;
    private TextView mGroupAnonymousName;
    private Button mGroupAnonymousNameBtn;
    private RelativeLayout mShowTrueNameLayout;
    private SimpleDraweeView mGroupTrueImg;
    private EmojiconTextView mGroupTrueName;
    private Button mGroupTrueNameBtn;
    /**
     * May be null; each notification checks it first.
     */
    private InputPanel.AnonymousSwitchCallBack mCallBack;

    public void setAnonymousListener(InputPanel.AnonymousSwitchCallBack callBack) {
        mCallBack = callBack;
    }

    public MqAnonymousButton(Context context) {
        this(context, null);
    }

    public MqAnonymousButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The dialog views must exist before loadAnonymousInfo writes into them. At this point
        // mAnonymousName is still null, so initDialog only builds the views and does not load
        // anything.
        initDialog();
        mAnonymousImgURL = SpHelper.getString(PrefKeys.anonyAvatar, "");
        mAnonymousName = SpHelper.getString(PrefKeys.anonyName, "");
        // If either cached value is empty, a network fetch runs; if both are present they are
        // shown at once.
        if (TextUtils.isEmpty(mAnonymousImgURL) || TextUtils.isEmpty(mAnonymousName)) {
            getAnonymousInfo();
        } else {
            loadAnonymousInfo();
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAnonymousFeatureEnable) {
                    ToastUtil.showToast(R.string.cannot_become_anonymous);
                    return;
                }
                whenClickButton();
            }
        });
    }

    private void getAnonymousInfo() {
        // Runs asynchronously; only a successful response is handled here, through
        // whenFetchAnonyUserInfoOk.
        Call<AnonyInfoDataResponse> call = ApiClient.getInstance().fetchAnonyInfo();
        call.enqueue(new BaseApiCallback<AnonyInfoDataResponse>() {
            @Override
            public void onResponse(Call<AnonyInfoDataResponse> call, Response<AnonyInfoDataResponse> response) {
                // Retrofit gives a null body for non-2xx responses; the null check in
                // whenFetchAnonyUserInfoOk covers that case.
                AnonyInfoDataResponse anonyInfoDataResponse = response.body();
                whenFetchAnonyUserInfoOk(anonyInfoDataResponse);
            }

        });
    }

    private void whenFetchAnonyUserInfoOk(AnonyInfoDataResponse result) {
        // A null or unsuccessful result leaves the fields and cache untouched, so the fetch is
        // tried again the next time a button is constructed.
        if (result != null && result.isSuccess()) {
            mAnonymousImgURL = result.data.avatar;
            mAnonymousName = result.data.name;
            loadAnonymousInfo();
            SpHelper.putString(PrefKeys.anonyAvatar, result.data.avatar);
            SpHelper.putString(PrefKeys.anonyName, result.data.name);
            SpHelper.commit();
        }
    }


    private void loadAnonymousInfo() {
        // The state in effect is the session flag AND the feature switch. For example, flag true
        // with the feature disabled shows the real avatar, marks the real-name row and tells the
        // callback false.
        boolean isChatAnonymous = isChatAnonymous();
        // 更新匿名开关上面的头像
        ImageLoader.displayServerImageD(this, isChatAnonymous && mAnonymousFeatureEnable ?
            mAnonymousImgURL : getSelfUser().photo_path);

        // 更新匿名上面的头像
        ImageLoader.displayServerImageD(mGroupAnonymousImg, mAnonymousImgURL);
        // 更新实名上面的头像
        ImageLoader.displayServerImageD(mGroupTrueImg, getSelfUser().photo_path);
        // 更新匿名名字
        mGroupAnonymousName.setText(mAnonymousName);
        // 更新实名名字
        mGroupTrueName.setText(getSelfUser().name);
        // 更新选择按钮是否显示
        changeStatus(isChatAnonymous && mAnonymousFeatureEnable);

        // The anonymous row selects true and the real-name row selects false; the listeners are
        // reattached on every load.
        mShowAnonymousNameLayout.setOnClickListener(getDialogClickListener(true));
        mShowTrueNameLayout.setOnClickListener(getDialogClickListener(false));
        if (mCallBack != null) {//通知匿名状态
            mCallBack.changeAnonymous((isChatAnonymous && mAnonymousFeatureEnable) ? true : false);
        }
    }


    @NonNull
    private View.OnClickListener getDialogClickListener(final boolean anonymous) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session VIP flag is where the anonymous choice is stored; isChatAnonymous
                // reads it back on the next load.
                AppSessionState.getInstance().setVipEnabled(anonymous);
                changeStatus(anonymous);
                if (mCallBack != null) {//通知匿名状态
                    mCallBack.changeAnonymous(anonymous);
                }
                mDialog.dismiss();
            }
        };
    }

    /**
     * Only the chosen row's button is visible, which marks the current choice in the dialog.
     */
    private void changeStatus(boolean isChatAnonymous) {
        ImageLoader.displayServerImageD(this, isChatAnonymous ? mAnonymousImgURL : getSelfUser().photo_path);
        // 更新选择按钮是否显示
        mGroupAnonymousNameBtn.setVisibility(isChatAnonymous ? View.VISIBLE : View.GONE);
        mGroupTrueNameBtn.setVisibility(isChatAnonymous ? View.GONE : View.VISIBLE);
    }


    private void whenClickButton() {
        initDialog();
        // A null name means there is nothing to show, so the dialog stays closed.
        if (mAnonymousName == null) {
            return;
        }
        loadAnonymousInfo();
        mDialog.show();

    }

    private void initDialog() {
        // The dialog and its views are built once and reused on later calls.
        if (mDialog == null) {
            mDialog = new Dialog(getContext());
            // requestFeature must run before setContentView, because Android rejects window
            // features once content has been added, so the window is configured first.
            setDialogConfig(mDialog);
            mDialog.setContentView(R.layout.dialog_chat_anonymout_select);
            mShowAnonymousNameLayout = (RelativeLayout) mDialog.findViewById(R.id.show_anonymous_name_layout);
            mGroupAnonymousImg = (SimpleDraweeView) mDialog.findViewById(R.id.group_anonymous_img);
            mGroupAnonymousName = (TextView) mDialog.findViewById(R.id.group_anonymous_name);
            mGroupAnonymousNameBtn = (Button) mDialog.findViewById(R.id.group_anonymous_name_btn);
            mShowTrueNameLayout = (RelativeLayout) mDialog.findViewById(R.id.show_true_name_layout);
            mGroupTrueImg = (SimpleDraweeView) mDialog.findViewById(R.id.group_true_img);
            mGroupTrueName = (EmojiconTextView) mDialog.findViewById(R.id.group_true_name);
            mGroupTrueNameBtn = (Button) mDialog.findViewById(R.id.group_true_name_btn);

            // Fills the newly created views right away when the identity data is already known.
            if (mAnonymousName != null) {
                loadAnonymousInfo();
            }
        }
    }


    private NYXUser getSelfUser() {
        return DoveboxApp.getInstance().getCurrentUser();
    }

    private boolean isChatAnonymous() {
        return AppSessionState.getInstance().isVipEnabled();
    }


    private void setDialogConfig(Dialog dialog) {
        //设置 Dialog 的屏幕宽度
        Window dialogWindow = dialog.getWindow();
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Gravity BOTTOM with MATCH_PARENT width makes the dialog a full-width panel at the bottom
        // of the screen.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
    }

    /**
     * 设置匿名开关是否可以点击
     */
    public void setAnonymousFeatureEnable(boolean enable) {
        mAnonymousFeatureEnable = enable;
        // Disabling switches the view to the real avatar at once; enabling takes effect at the
        // next load.
        if (!enable) {
            changeStatus(false);
        }
    }
}
