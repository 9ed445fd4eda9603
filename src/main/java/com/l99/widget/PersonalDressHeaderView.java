/*
 * Renders the header of a pendant or hall-background detail screen, in one of two layouts chosen
 * by the hall flag passed to setPendant. setPendant switches the visible views, fills them from
 * the user and the pendant, and stores the pendant for the unlock button. A tap on that button
 * runs togglePendant, which sends an unuse request when the pendant's use value is 2 and a use
 * request otherwise. On success the callback updates the current user's pendant path (avatar
 * layout only), the session-state slot, the pendant's use value and the button, then posts a
 * PendantItem on EventBus. The requesting flag and the loading dialog block a second request until
 * hideLoading runs from a callback.
 */
package com.l99.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.PersonalDressResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.DialogClickListener;
import com.l99.notify.PendantItem;
import com.l99.smallfeature.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 挂件/背景 详情头部
 */
public class PersonalDressHeaderView extends FrameLayout {

    private AvatarDressView avatarView;
    private TextView descriptionText;
    private TextView nameText;
    private TextView unlockTypeText;
    /**
     * Set only by setAvatarData or setHallData when they get non-null data; a null argument there
     * keeps the previous pendant. togglePendant does nothing while this is null.
     */
    private PersonalDressResponse.Pendant pendant;
    private TextView unlockButton;
    private TextView titleText;

    // hall
    private View background;
    private SimpleDraweeView hallAvatarImage;
    private TextView hallUserNameText;
    private TextView hallUnlockDescText;
    private SimpleDraweeView hallCarImage;
    private View hallCarSpace;
    private TextView hallCarDescText;
    private CSTagView moneyLabel;
    private CSTagView charmLabel;
    /**
     * Read once in initView, so refreshUserAvatar and bindUserInfo show the user as they were when
     * this view was built.
     */
    private NYXUser user;
    /**
     * Set by showHallMode and showAvatarMode. It picks the session slot (2 for hall, 1 for avatar)
     * and the tracking label, and decides whether the user's pendant path is touched.
     */
    private boolean hallMode;

    public PersonalDressHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PersonalDressHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalDressHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Set true in togglePendant and cleared only by hideLoading, which every success and failure
     * callback calls, so taps during a pending request are ignored.
     */
    private boolean requesting;// 模拟加锁
    /**
     * Created on the first toggle and reused for later ones.
     */
    Dialog progressDialog;

    private void initView(final Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with this view as parent, so the layout's views become children of this
        // FrameLayout and can be found below. The title id comes from com.l99.R, unlike the
        // others.
        View view = layoutInflater.inflate(R.layout.view_personal_dress_header, this);
        avatarView = (AvatarDressView) view.findViewById(R.id.avatarView);
        descriptionText = (TextView) view.findViewById(R.id.desText);
        nameText = (TextView) view.findViewById(R.id.name);
        unlockTypeText = (TextView) view.findViewById(R.id.avatarUnlockType);
        View backButton = view.findViewById(R.id.back);
        unlockButton = (TextView) view.findViewById(R.id.unlockBtn);
        titleText = (TextView) view.findViewById(com.l99.R.id.title);
        // hall
        background = view.findViewById(R.id.bg);
        hallAvatarImage = (SimpleDraweeView) view.findViewById(R.id.hallAvatar);
        hallCarImage = (SimpleDraweeView) view.findViewById(R.id.hallCar);
        hallCarSpace = view.findViewById(R.id.hallCarSpace);
        hallUserNameText = (TextView) view.findViewById(R.id.hallUserName);
        hallCarDescText = (TextView) view.findViewById(R.id.hallCarDes);
        hallUnlockDescText = (TextView) view.findViewById(R.id.hallUnlockDes);
        moneyLabel = (CSTagView) view.findViewById(R.id.money_label);
        charmLabel = (CSTagView) view.findViewById(R.id.charm_label);

        user = DoveboxApp.getInstance().getCurrentUser();

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside an Activity the back button does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);

                }
            }
        });

        unlockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePendant();
                // Logged on every tap, including taps that togglePendant ignores.
                CommonUtils.trackEventWithParam(hallMode ? "大厅背景" : "挂件", "characterP_setting_click");
            }
        });
    }

    private void togglePendant() {
        // Without a pendant there is nothing to set. While a request is pending, the tap is
        // dropped.
        if (pendant == null) {
            return;
        }
        if (requesting)
            return;
        requesting = true;

        // Passed to AppSessionState.putPendant: 2 for a hall background, 1 for an avatar pendant.
        final int slot = hallMode ? 2 : 1;
        Call<PersonalDressResponse> call;
        BaseApiCallback<PersonalDressResponse> callback;

        // The dialog is shown only while the hosting Activity is not finishing, because showing a
        // window on a closing Activity can fail. A non-Activity context gets no dialog, but the
        // request still runs.
        if (progressDialog == null && this.getContext() != null && this.getContext() instanceof Activity) {
            if (!((Activity) this.getContext()).isFinishing()) {
                progressDialog = DialogHelper.showLoadingDialog(this.getContext(), "请稍候");
                progressDialog.show();
            }
        } else if (progressDialog != null && this.getContext() != null && this.getContext() instanceof Activity) {
            if (!((Activity) this.getContext()).isFinishing()) {
                progressDialog.show();
            }
        }

        // Use value 2 means the pendant is currently set, so this branch unsets it. Any other
        // value, including 0, takes the use branch.
        if (pendant.getUse() == 2) {

            call = ApiClient.getInstance().unusePendant(pendant.getId());
            callback = new BaseApiCallback<PersonalDressResponse>() {
                @Override
                public void onResponse(Call<PersonalDressResponse> call, Response<PersonalDressResponse> response) {
                    super.onResponse(call, response);
                    hideLoading();
                    // 1000 is the only accepted success code. On any other code, or a missing
                    // body, the server message is toasted when a body exists, and the pendant,
                    // user and button stay unchanged.
                    if (response == null || response.body() == null || response.body().getCode() != 1000) {
                        if (response != null && response.body() != null) {
                            ToastUtil.showToast(response.body().getMessage());
                        }
                        return;
                    }
                    ToastUtil.showToast("取消挂件成功");
                    // 卸载当前挂件
                    NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
                    // Only avatar pendants change the user's pendant path; hall backgrounds leave
                    // it alone.
                    if (currentUser != null && !hallMode) {
                        currentUser.setPendantPath(null);
                        DoveboxApp.getInstance().setUser(currentUser);
                    }

                    // 更新数据
                    AppSessionState.getInstance().putPendant(pendant, slot);
                    pendant.setUse(1);
                    refreshPendant();

                    // 通知详情
                    EventBus.getDefault().post(new PendantItem(pendant, 0, hallMode, true));

                }

                @Override
                public void onFailure(Call<PersonalDressResponse> call, Throwable t) {
                    // A network failure only releases the lock and dialog; no message is shown.
                    super.onFailure(call, t);
                    hideLoading();
                }
            };
        } else {
            call = ApiClient.getInstance().usePendant(pendant.getId());
            callback = new BaseApiCallback<PersonalDressResponse>() {
                @Override
                public void onResponse(Call<PersonalDressResponse> call, Response<PersonalDressResponse> response) {
                    super.onResponse(call, response);
                    hideLoading();
                    if (response == null || response.body() == null || response.body().getCode() != 1000) {
                        if (response != null && response.body() != null) {
                            PersonalDressResponse personalDressResponse = response.body();
                            // Code 53002 opens the recharge dialog, but only when the message is
                            // non-empty. The tracking event is sent either way. Other failure
                            // codes toast the message.
                            if (personalDressResponse.getCode() == 53002) {
                                if (!TextUtils.isEmpty(personalDressResponse.getMessage()))
                                    showRechargeDialog(personalDressResponse.getMessage());
                                CommonUtils.trackEvent("characterP_segment_noEnough");
                            } else
                                ToastUtil.showToast(personalDressResponse.getMessage());
                        }
                        return;
                    }
                    // 设置当前用户挂件
                    NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
                    if (currentUser != null && !hallMode) {
                        currentUser.setPendantPath(pendant.getPhotoPath());
                        DoveboxApp.getInstance().setUser(currentUser);
                    }

                    // Stays 0 when the response carries no data block.
                    int debris = 0;
                    PersonalDressResponse.PersonalData personalDressResponse = response.body().getData();
                    if (personalDressResponse != null) {
                        debris = personalDressResponse.getDebris();
                    }

                    // 更新数据
                    AppSessionState.getInstance().putPendant(pendant, slot);
                    // Use becomes 2, so the next tap takes the unuse branch.
                    pendant.setUse(2);
                    refreshPendant();

                    // 通知详情
                    EventBus.getDefault().post(new PendantItem(pendant, debris, hallMode, false));
                }

                @Override
                public void onFailure(Call<PersonalDressResponse> call, Throwable t) {
                    super.onFailure(call, t);
                    hideLoading();
                }
            };
        }
        // Asynchronous; the lock stays held until one of the callbacks above calls hideLoading.
        call.enqueue(callback);
    }

    /**
     * Dismisses the dialog only if it exists and is showing, then always releases the request
     * lock.
     */
    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        requesting = false;
    }

    private void showRechargeDialog(final String message) {
        // getTipsDialog casts the context to Activity, so the dialog is skipped unless an Activity
        // that is not finishing hosts this view.
        if (!(this.getContext() instanceof Activity) || ((Activity) this.getContext()).isFinishing()) {
            return;
        }
        // getTipsDialog already shows the fragment; texts and listener are applied to it
        // afterwards.
        CommonTwoBtnTipsDialogFragment tipsDialogFragment = getTipsDialog();
        tipsDialogFragment.setConfirmText("去充值");
        tipsDialogFragment.setCancelText("我再看看");
        tipsDialogFragment.setMessage(message);
        tipsDialogFragment.setListener(new DialogClickListener() {
            @Override
            public void onConfirmClick() {
                // Opens recharge from the hosting Activity, which was checked when the dialog was
                // built.
                SchemeRouter.openLongbiRecharge((Activity) getContext());
                CommonUtils.trackEvent("characterP_recharge_click");
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds this view.
     * updateUnlockButton posts to it so button changes run on that thread.
     */
    private Handler handler = new Handler();

    private CommonTwoBtnTipsDialogFragment getTipsDialog() {
        // Assumes an Activity context; its only caller checks this first.
        return (CommonTwoBtnTipsDialogFragment) DialogFragmentHelper.showFragment(((Activity) getContext()).getFragmentManager(), CommonTwoBtnTipsDialogFragment.class);
    }

    public void refreshUserAvatar() {
        if (user != null) {
            // Loads the user's photo into the avatar view only when a user existed when this view
            // was built.
            avatarView.loadAvatar(user.photo_path);
        }
    }

    /**
     * Clears hallMode and hides every hall view. showHallMode is its mirror, so after either call
     * exactly one layout is visible.
     */
    private void showAvatarMode() {
        hallMode = false;
        avatarView.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        unlockTypeText.setVisibility(View.VISIBLE);
        // hall
        background.setVisibility(View.GONE);
        hallAvatarImage.setVisibility(View.GONE);
        hallCarImage.setVisibility(View.GONE);
        hallCarSpace.setVisibility(View.GONE);
        hallUserNameText.setVisibility(View.GONE);
        hallCarDescText.setVisibility(View.GONE);
        moneyLabel.setVisibility(View.GONE);
        charmLabel.setVisibility(View.GONE);
        hallUnlockDescText.setVisibility(View.GONE);
    }

    private void showHallMode() {
        hallMode = true;
        avatarView.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        nameText.setVisibility(View.GONE);
        unlockTypeText.setVisibility(View.GONE);
        // hall
        background.setVisibility(View.VISIBLE);
        hallAvatarImage.setVisibility(View.VISIBLE);
        hallCarImage.setVisibility(View.VISIBLE);
        hallCarSpace.setVisibility(View.VISIBLE);
        hallUserNameText.setVisibility(View.VISIBLE);
        hallCarDescText.setVisibility(View.VISIBLE);
        moneyLabel.setVisibility(View.VISIBLE);
        charmLabel.setVisibility(View.VISIBLE);
        hallUnlockDescText.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces only the avatar's pendant picture; the stored pendant and the button are left as
     * they are.
     */
    public void setPersonalDress(String uri) {
        avatarView.loadPendantPic(uri);
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setPendant(PersonalDressResponse.Pendant data, boolean hall) {
        // The layout is switched first, so hallMode is correct before the data binding enables the
        // button.
        if (hall) {
            showHallMode();
            bindUserInfo();
            setHallData(data);
        } else {
            showAvatarMode();
            refreshUserAvatar();
            setAvatarData(data);
        }
    }

    private void refreshPendant() {
        updateUnlockButton(pendant);
    }

    /**
     * Uses the pendant passed in, not the field, and applies the change later on the handler's
     * thread. It has three states. Lock type 0 with use 0 shows "未解锁" and is disabled. Use 2 shows
     * "取消设置". Anything else, for example lock type 1 with use 0, shows "立刻设置" and is enabled. A
     * null pendant hides the button.
     */
    public void updateUnlockButton(final PersonalDressResponse.Pendant pendant) {
        // sub thread 2 main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendant == null) {
                    unlockButton.setVisibility(View.GONE);
                    return;
                }

                unlockButton.setVisibility(View.VISIBLE);

                boolean enabled = false;
                if (pendant.getLockType() == 0 && pendant.getUse() == 0) {
                    unlockButton.setText("未解锁");
                    enabled = false;
                } else if (pendant.getUse() == 2) {
                    unlockButton.setText("取消设置");
                    enabled = true;
                } else {
                    unlockButton.setText("立刻设置");
                    enabled = true;
                }
                unlockButton.setEnabled(enabled);
            }
        });
    }

    private void setAvatarData(PersonalDressResponse.Pendant data) {
        String desText;
        // With null data only the prompt text changes; name, unlock text, stored pendant and
        // button keep their earlier values.
        if (data != null) {
            pendant = data;
            refreshPendant();
            avatarView.loadPendantPic(data.getPhotoPath());
            this.nameText.setText(data.getName());
            // TextUtils.isEmpty also covers null, so a missing description shows as blank.
            desText = TextUtils.isEmpty(data.getDescr()) ? "" : data.getDescr();
            this.descriptionText.setText(desText);

            desText = TextUtils.isEmpty(data.getLockDesc()) ? "" : data.getLockDesc();
            this.unlockTypeText.setText(desText);
        } else {
            desText = "快来换个酷炫挂件吧~";
            this.descriptionText.setText(desText);
        }

    }

    private void setHallData(PersonalDressResponse.Pendant data) {
        if (data != null) {
            pendant = data;
            refreshPendant();
            ImageLoader.displaySizedImage(hallCarImage, data.getPhotoPath(), 0, 0);
            // The text color is reset here because the null branch switches it to a highlight
            // color.
            this.hallCarDescText.setTextColor(ActivityCompat.getColor(getContext(), R.color.common_text_color));
            String des = TextUtils.isEmpty(data.getDescr()) ? "" : data.getDescr();
            this.hallCarDescText.setText(des);

            des = TextUtils.isEmpty(data.getLockDesc()) ? "" : data.getLockDesc();
            this.hallUnlockDescText.setText(des);
        } else {
            this.hallCarDescText.setTextColor(ActivityCompat.getColor(getContext(), R.color.ffba8b));
            String des = "选个大厅背景吧";
            this.hallCarDescText.setText(des);
        }
    }

    private void bindUserInfo() {
        // Skipped entirely when no user was logged in at construction, leaving the hall avatar,
        // name and level tags blank.
        if (user != null) {
            ImageLoader.displayImageDefaultSize(hallAvatarImage, user.photo_path);
            hallUserNameText.setText(user.name);
            moneyLabel.setWealthLevel(user.getWealth_level());
            charmLabel.setCharmLevel(user.getCharm_level());
        }
    }
}
