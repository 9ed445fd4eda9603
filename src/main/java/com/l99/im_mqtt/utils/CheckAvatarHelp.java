/*
 * Asks the server to check the signed-in user's avatar and, when it is flagged, prompts the user
 * to edit their profile. The number of checks per day is limited through a per-user preference
 * string. check stores the activity, topic and today's marker in fields, then calls checkAvatar
 * when the stored record allows it. The async callback whenCheckAvatarOk reads those same fields
 * to show the prompt and rewrite the record, so check must set them before any response arrives.
 */
package com.l99.im_mqtt.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;

import com.l99.DoveboxApp;
import com.l99.api.BaseApiCallback;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.CheckAvatarResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.SpHelper;

import retrofit2.Call;
import retrofit2.Response;

public class CheckAvatarHelp {

    private Activity mActivity;
    private long longNum;
    private long mTopicName;
    private NYXUser userSelf;
    private String defaultString;
    private String todayString;
    private static final String FIRST = "First";
    private static final String SECOND = "Second";

    public void check(Activity activity, long topicName){
        mActivity = activity;
        mTopicName = topicName;

        // Wrapping the date in $ makes it a distinct token for the contains checks against the
        // stored record.
        todayString = "$"+ com.l99.bedutils.text.CommonUtils.getTodayDate() + "$";

        if (DoveboxApp.getInstance().getCurrentUser() == null) return;
        userSelf = DoveboxApp.getInstance().getCurrentUser();
        longNum = userSelf.long_no;

        // The stored value has the form topic + "$date$" + First or Second, and an empty string
        // means no record yet.
        defaultString = SpHelper.getString(longNum + PrefKeys.violationalAvatar,"");
        // The check runs unless the record is from today and already holds Second. For example,
        // "12$D$First" on day D checks again, "12$D$Second" on day D skips, and "12$C$Second" from
        // an earlier day C checks.
        if (!TextUtils.isEmpty(defaultString) && defaultString.contains(todayString)&&!defaultString.contains(SECOND)){
            checkAvatar();
            return;
        }else if (!TextUtils.isEmpty(defaultString) && !defaultString.contains(todayString)){
            checkAvatar();
            return;
        } else if (TextUtils.isEmpty(defaultString)){
            checkAvatar();
        }
    }

    /**
     * The callback reads only the response body; whenCheckAvatarOk drops null or unsuccessful
     * bodies.
     */
    private void checkAvatar() {
        final NYXUser userself = userSelf;
        ApiClient.getInstance().checkAvatar(userself.photo_path).enqueue(new BaseApiCallback<CheckAvatarResponse>(){
            @Override
            public void onResponse(Call<CheckAvatarResponse> call, Response<CheckAvatarResponse> response) {
                whenCheckAvatarOk(response.body());
            }
        });
    }

    private void whenCheckAvatarOk(CheckAvatarResponse checkAvatarResponse) {
        if (null == checkAvatarResponse || !checkAvatarResponse.isSuccess() || null == checkAvatarResponse.data) {
            return;
        }
        //合法头像不做处理
        if (checkAvatarResponse.data.contain == 0) {
            // A clean avatar marks today as Second right away, so no further check runs today.
            SpHelper.putString(longNum + PrefKeys.violationalAvatar, mTopicName + todayString + SECOND);
            SpHelper.commit();
            return;
        }
        //可疑头像
        else if (checkAvatarResponse.data.contain == 1 && !mActivity.isFinishing()){
            DialogHelper.showConfirmCancelNoTip(mActivity, ChatNotifier.getAppString(R.string.tipContent_1),ChatNotifier.getAppString(R.string.go_now),
                    ChatNotifier.getAppString(R.string.cruel_refuse), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setOnclickListener(dialog, which);
                        }
                    });
        }
        //非法头像
        else if (checkAvatarResponse.data.contain == 2 && !mActivity.isFinishing()){
            DialogHelper.showConfirmCancelNoTip(mActivity, ChatNotifier.getAppString(R.string.tipContent_2),ChatNotifier.getAppString(R.string.go_now),
                    ChatNotifier.getAppString(R.string.cruel_refuse), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setOnclickListener(dialog, which);

                        }
                    });
        }
        // Moves the record forward one step: no record or a record from an earlier day becomes
        // today + First, and today + First becomes today + Second, which stops further checks
        // today.
        if (TextUtils.isEmpty(defaultString)){
            SpHelper.putString(longNum + PrefKeys.violationalAvatar, mTopicName + todayString + FIRST);
        }else if (defaultString.contains(todayString) && defaultString.contains(FIRST)){
            SpHelper.putString(longNum + PrefKeys.violationalAvatar, mTopicName + todayString + SECOND);
        }else if (!defaultString.contains(todayString)){
            SpHelper.putString(longNum + PrefKeys.violationalAvatar, mTopicName + todayString + FIRST);
        }

        SpHelper.commit();
    }

    /**
     * Positive opens profile editing only when userSelf is set, and the tracking event is tied to
     * that same condition. Both buttons log which choice was made and dismiss the dialog.
     */
    private void setOnclickListener(DialogInterface dialog, int which) {
        Resources resources = DoveboxApp.getInstance().getResources();
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                if (userSelf != null){
                    SchemeRouter.openEditUserInfo(mActivity, userSelf.account_id);
                    CommonUtils.trackEventWithParam(resources.getString(R.string.go_now),"remindUploadedPicP_tab_choose");
                }
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                CommonUtils.trackEventWithParam(resources.getString(R.string.cruel_refuse),"remindUploadedPicP_tab_choose");
                dialog.dismiss();
                break;
        }
    }

}
