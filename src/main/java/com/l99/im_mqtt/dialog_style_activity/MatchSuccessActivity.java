/*
 * Shows a full-screen match result that slides the user's and the matched user's avatars in from
 * opposite sides. The intent extras "id", "name", "avatar" and "content" give the other user's
 * data and the text. Confirm opens a private chat with a user built from those extras and closes.
 * If the id is empty or not numeric, confirm does nothing and the dialog stays open. Cancel
 * records an event and closes.
 */
package com.l99.im_mqtt.dialog_style_activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.smallfeature.ImageLoader;

public class MatchSuccessActivity extends BaseFullScreenDialogActivity implements View.OnClickListener{

    private SimpleDraweeView selfAvatar;
    private SimpleDraweeView targetAvatar;
    private TextView desc;
    private TextView confirm;
    private TextView cancel;
    private String mId;
    private String mName;
    private String mAvatarPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchsuccess);
        initView();
        initListener();
        initData();
    }

    private void initView(){
        LinearLayout llRoot = (LinearLayout) findViewById(R.id.root_layout);
        ViewGroup.LayoutParams lp = llRoot.getLayoutParams();
        // The root's params are changed in place during onCreate, before the first layout pass, so
        // the new size applies without calling setLayoutParams.
        lp.width = DoveboxApp.screenWidth;
        lp.height = DoveboxApp.screenHeight;
        selfAvatar = (SimpleDraweeView) findViewById(R.id.self_avatar);
        targetAvatar = (SimpleDraweeView) findViewById(R.id.target_avatar);
        desc = (TextView) findViewById(R.id.desc);
        confirm = (TextView) findViewById(R.id.confirm);
        cancel = (TextView) findViewById(R.id.cancel);
    }

    private void initListener(){
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void initData(){
        Intent it = getIntent();
        mId = it.getStringExtra("id");
        mName = it.getStringExtra("name");
        mAvatarPath = it.getStringExtra("avatar");
        String content = it.getStringExtra("content");

        // The current user must be present here, because its photo path is read directly.
        NYXUser self = DoveboxApp.getInstance().getCurrentUser();
        ImageLoader.displayServerImageB(selfAvatar, self.photo_path);
        ImageLoader.displayServerImageB(targetAvatar, mAvatarPath);
        desc.setText(content);
        startAnim();
    }

    private void startAnim(){
        AnimatorSet animatorSet =new AnimatorSet();//动画集合
        // The user's own avatar starts 500 px to the left and slides to its place while fading in.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(selfAvatar, "translationX", -500f, 0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(selfAvatar, "alpha", 0f, 1f);

        // In onCreate the view is not laid out yet, so getWidth() is 0 and the start offset is 500
        // px.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(targetAvatar, "translationX", 500f+targetAvatar.getWidth(), 0f);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(targetAvatar, "alpha", 0f, 1f);
        // The set's duration and linear interpolator apply to all four animators, which start
        // together.
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(anim1,anim2,anim3,anim4);
        animatorSet.addListener(getAnimListener());
        animatorSet.start();
    }

    private Animator.AnimatorListener getAnimListener(){
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both avatars become visible only as the animation starts, while their alpha is
                // still 0.
                selfAvatar.setVisibility(View.VISIBLE);
                targetAvatar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                CommonUtils.trackEvent("pairP_continueExplore_click");
                finish();
                break;
            case R.id.confirm:
                // With an empty id the tap does nothing and the dialog stays open.
                if(!TextUtils.isEmpty(mId)){
                    CommonUtils.trackEvent("pairP_chat_click");
                    try {
                        NYXUser user = new NYXUser();
                        // A non-numeric id such as "abc" throws here before navigation; it is
                        // caught, so the dialog stays open.
                        user.account_id = Long.parseLong(mId);
                        user.name = mName;
                        user.photo_path = mAvatarPath;
                        Navigator.openPrivateChat(this, user);
                        finish();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
