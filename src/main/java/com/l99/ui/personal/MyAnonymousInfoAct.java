/*
 * Shows the user's anonymous identity (avatar and name) and runs a shake-to-refresh game whose
 * availability the server controls through shake and share flags and a countdown. On creation it
 * fetches the anonymous info and a share ticket. The reply chooses between a shake view, where the
 * shake sensor listens, and a countdown view, which offers sharing. A shake plays a split
 * animation with sound and vibration, then asks the server for the new state. A successful WeChat
 * share, or a Tencent result from onActivityResult, asks for an extra shake chance; both replies
 * go through handleShakeResponse, which branches on the shared requestType field.
 */
package com.l99.ui.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqcong.qingcongqi.wxapi.WXEntryActivity;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.AnonyInfoDataResponse;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.share.ShareUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ShakeSensor;
import com.l99.interfaces.ShareResultListener;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint({ "NewApi" })
public class MyAnonymousInfoAct extends BaseAct implements OnClickListener{
	
	private View rootView;
	private Vibrator vibrator;
	
	// Created in getContainerView; listening is switched on and off by onResume/onPause, by
	// updateShakeView to match the current view, and by onShake while a shake is playing.
	private ShakeSensor shakeManager = null;
	private RelativeLayout shakeUpLayout, shakeDownLayout, shareLayout;
	private ImageView shakeUpImage, shakeDownImage, animImage;
	private View dividerUpView, dividerDownView;
	private TextView nextShakeTimeText, shareNoticeText, noticeTitleText, nameText;
	private SimpleDraweeView avatarView;
	// Spinner animation loaded by startShakeAnimation; stopShakeAnimation treats a non-null value
	// as proof that the spinner has been started at least once.
	private Animation rotateAnimation;

	// Built once in initShareDialog, opened from onClick on the share row, and closed before any
	// share button acts.
	private Dialog shareDialog;
	//1 表示获取首屏数据，2表示刷新状态
	private int requestType = 1;
	// Filled asynchronously by loadTicket and passed to ShareUtils when sharing; it stays null
	// until that reply succeeds.
	private String ticket;
	
	// Created lazily by showShareProgress and reused; closed on the share-chance reply or when the
	// screen pauses.
	private ProgressDialog progressDialog;
	
	@Override
	protected void setTitleTop(HeaderBackTopView topView) {
		topView.setBackVisible(true);
		topView.setTitle("我的匿名信息");
		topView.getViewTopBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("myAnonymityP_back_click");
				MyAnonymousInfoAct.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadAnonyInfo touches animImage and the profile views, so it relies on getContainerView
		// having already bound them.
		loadAnonyInfo();
		loadTicket();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closing the progress dialog here keeps it from outliving the moment the screen loses
		// focus.
		dismissProgress();
		//只在该页面启用
		if(shakeManager != null){
			shakeManager.stopListening();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//只在该页面启用
		if(shakeManager != null){
			shakeManager.startListening();
		}
	}

	@Override
	protected View getContainerView() {
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_anony_info, null);
		// The vibrator is taken from the application context and is later driven by
		// playShakeFeedback and cancelled by the shake timer.
		vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatar_info);
		nameText = (TextView) rootView.findViewById(R.id.tv_name);
		shareNoticeText = (TextView) rootView.findViewById(R.id.tv_share_notice);
		dividerDownView = rootView.findViewById(R.id.v_divider_down);
		dividerUpView = rootView.findViewById(R.id.v_divider_up);
		shakeUpLayout = (RelativeLayout)rootView.findViewById(R.id.shakeImgUp);
		shakeDownLayout = (RelativeLayout)rootView.findViewById(R.id.shakeImgDown);
		shareLayout = (RelativeLayout)rootView.findViewById(R.id.rl_share);
		shakeUpImage = (ImageView)rootView.findViewById(R.id.iv_shake_up);
		shakeDownImage = (ImageView)rootView.findViewById(R.id.iv_shake_down);
		animImage = (ImageView) rootView.findViewById(R.id.iv_anim);
		nextShakeTimeText = (TextView)rootView.findViewById(R.id.tv_next_shake_time);
		noticeTitleText = (TextView)rootView.findViewById(R.id.tv_notice_title);
		
		shareLayout.setOnClickListener(this);
		
		// The sensor is only created here; listening starts in onResume or updateShakeView.
		shakeManager = new ShakeSensor(this);
		shakeManager.setShakeListener(createShakeListener());
		// initShareDialog also fills avatarView and nameText from cached values, so it must run
		// after those views are bound.
		initShareDialog();
		return rootView;
	}

	// Shake timeline: the split animation takes 2 × 600 = 1200 ms, and its end starts the spinner
	// and the status request. The vibration pattern lasts 1400 ms. At 1500 ms the delayed runnable
	// switches to the countdown/share layout and stops the vibrator. Listening stays off until
	// updateShakeView receives a result with flag true.
	private ShakeSensor.ShakeListener createShakeListener() {
		return new ShakeSensor.ShakeListener() {
			@Override
			public void onShake() {
				trackEvent("myAnonymityP_shake_click");
				dividerDownView.setVisibility(View.VISIBLE);
				dividerUpView.setVisibility(View.VISIBLE);
                nextShakeTimeText.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                shareNoticeText.setVisibility(View.GONE);

                playShakeAnimation();
                //摇动过程中拦截掉摇动事件
                shakeManager.stopListening();

                //播放震动和声音
                playShakeFeedback();
                // 1.5秒后摇动结束，清除震动并切换显示
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	// Runs 300 ms after the 1200 ms split animation ends and does not wait for
                    	// the status request that was started there.
                    	dividerDownView.setVisibility(View.GONE);
                		dividerUpView.setVisibility(View.GONE);
                		noticeTitleText.setVisibility(View.GONE);
                		shakeUpImage.setVisibility(View.GONE);
                		shakeDownImage.setVisibility(View.GONE);
                		nextShakeTimeText.setVisibility(View.VISIBLE);
                		shareLayout.setVisibility(View.VISIBLE);
                		shareNoticeText.setVisibility(View.VISIBLE);
                		
                        // Stops any vibration still running; the 1400 ms pattern has normally
                        // finished by now.
                        vibrator.cancel();
                    }
                }, 1500);
			}
		};
	}
	
	/**
	 *  requestType==1 获取匿名信息，用于onCreat中的首次初始化
	 */
	private void loadAnonyInfo() {
		// The spinner covers the first load and is stopped in both callbacks.
		startShakeAnimation();
		
		requestType = 1;
		ApiClient.getInstance().getAnonyInfo().enqueue(new BaseApiCallback<AnonyInfoDataResponse>() {
			@Override
			public void onResponse(Call<AnonyInfoDataResponse> call, Response<AnonyInfoDataResponse> response) {
				// The spinner is stopped before the null check, so it also stops for an empty
				// body.
				stopShakeAnimation();
				AnonyInfoDataResponse infoDataResponse = response.body();
				// With no body or data, the cached profile shown by initShareDialog stays on
				// screen.
				if(infoDataResponse == null || infoDataResponse.data == null) return;
				updateProfile(infoDataResponse);
				// shake_flag is inverted into flag: shake_flag true gives flag false, the
				// countdown/share view, unless updateShakeView forces flag back to true.
				updateShakeView(!infoDataResponse.data.shake_flag, infoDataResponse);
				Log.i("TAG", infoDataResponse.toString());
			}
			@Override
			public void onFailure(Call<AnonyInfoDataResponse> call, Throwable t) {
				super.onFailure(call, t);
				stopShakeAnimation();
			}
			
		});
	}

	/**
	 * 摇动之后请求刷新状态
	 */
	private void requestShakeStatus() {
		requestType = 2;
		// The reply is handled by handleShakeResponse under requestType 2, which asks
		// updateShakeView for the countdown view.
		ApiClient.getInstance().shakeAnonyInfo().enqueue(new BaseApiCallback<AnonyInfoDataResponse>() {
			@Override
			public void onResponse(Call<AnonyInfoDataResponse> call, Response<AnonyInfoDataResponse> response) {
				handleShakeResponse(response.body());
			}
			@Override
			public void onFailure(Call<AnonyInfoDataResponse> call, Throwable t) {
				super.onFailure(call, t);
				stopShakeAnimation();
			}
		});
	}

	/**
	 * 分享之后再次请求拿摇动次数
	 */
	private void requestShareChance() {
		// Value 3 extends the codes listed on requestType. handleShakeResponse reads the field
		// when a reply arrives, so whichever of requestShakeStatus or requestShareChance ran last
		// decides the branch.
		requestType = 3;
		ApiClient.getInstance().getAnonyInfoAfterShare().enqueue(new BaseApiCallback<AnonyInfoDataResponse>() {
			@Override
			public void onResponse(Call<AnonyInfoDataResponse> call, Response<AnonyInfoDataResponse> response) {
				handleShakeResponse(response.body());
			}
			@Override
			public void onFailure(Call<AnonyInfoDataResponse> call, Throwable t) {
				super.onFailure(call, t);
				stopShakeAnimation();
			}
		});
	}
	
	// Shared by the WeChat result listener and the Tencent listener, so both paths ask for the
	// extra shake chance in the same way.
	private void onShareSucceeded() {
		requestShareChance();
	}

	// Compares the server avatar with the cached one. Only when they differ does it store avatar
	// and name, commit, and redraw both views, so a new name is stored only together with a new
	// avatar. On first run the cached value is null, equals(null) is false, and everything is
	// stored and shown.
	private void updateProfile(AnonyInfoDataResponse infoDataResponse) {
		String avatarUrl = SpHelper.getString(PrefKeys.anonyAvatar, null);
		String anonyName = SpHelper.getString(PrefKeys.anonyName, null);
		if(!infoDataResponse.data.avatar.equals(avatarUrl)){
			SpHelper.putString(PrefKeys.anonyAvatar, infoDataResponse.data.avatar);
			SpHelper.putString(PrefKeys.anonyName, infoDataResponse.data.name);
			SpHelper.commit();
			ImageLoader.displayServerImage(avatarView, infoDataResponse.data.avatar);
			nameText.setText(infoDataResponse.data.name);
		}
	}

	/**
	 * 更改页面的提醒信息
	 */
	private void updateShakeView(boolean flag, AnonyInfoDataResponse infoDataResponse){
		
		// && binds tighter than ||, so flag is forced true when the countdown is 0 days, 0 hours
		// and 0 minutes, or when shake_flag and share_flag are both true. Example: shake_flag
		// true, share_flag false, countdown 1 d 2 h 3 min keeps an incoming false.
		if(infoDataResponse.data != null && infoDataResponse.data.shake_time != null && infoDataResponse.data.shake_time.day == 0
				&& infoDataResponse.data.shake_time.hour == 0 && infoDataResponse.data.shake_time.minute == 0
				|| infoDataResponse.data != null && infoDataResponse.data.shake_flag && infoDataResponse.data.share_flag){
			//倒计时时间到了 或者 摇动和分享都有次数 就不要换界面了
			flag = true;
		}
		
		// flag true shows the shake prompt (two halves plus title); false shows the countdown, the
		// share row and its notice.
		shareLayout.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
		shareNoticeText.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
		nextShakeTimeText.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
		shakeUpImage.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		shakeDownImage.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		noticeTitleText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		
		// The countdown text is set only for the countdown view. Day, hour and minute are passed
		// as strings into next_shake_countdown; the example above gives "1", "2", "3".
		if(!flag && infoDataResponse.data.shake_time != null){
			String nextShakeFormat = String.format(getResources().getString(R.string.next_shake_countdown), 
					infoDataResponse.data.shake_time.day + "", infoDataResponse.data.shake_time.hour + "", infoDataResponse.data.shake_time.minute + "");
			nextShakeTimeText.setText(nextShakeFormat);
		}
		
		// The sensor follows the view, so shakes are accepted only while the shake prompt is
		// showing.
		if(shakeManager != null){
			if (flag)
				shakeManager.startListening();
			else 
				shakeManager.stopListening();
		}
	}

	// Common reply handler for the shake and share-chance requests; it always stops the spinner
	// first, then updates views according to requestType.
	private void handleShakeResponse(AnonyInfoDataResponse response) {
		stopShakeAnimation();
		// A reply can arrive after the screen is closing; views are left untouched in that case.
		if(isFinishing()){
			return;
		}
		// A null body returns silently; an unsuccessful body shows the server message, or "未知错误"
		// when that message is empty.
		if(response == null || !response.isSuccess()){
			if(response != null){
				String errorMessage = response.getMessage();
				ToastUtil.show(TextUtils.isEmpty(errorMessage) ? "未知错误" : errorMessage);
			}
			return ;
		}
		
		switch (requestType) {
		case 1:
			if(response.data != null){
				updateProfile(response);
				updateShakeView(!response.data.shake_flag, response);
				Log.i("TAG", response.toString());
			}
			break;
		case 2:
			if(response.data != null){
				updateProfile(response);
				updateShakeView(false, response);
			}
			break;
		case 3:
			// Closes the dialog from showShareProgress; this happens only for a successful
			// share-chance reply.
			dismissProgress();
			if(response.data != null){
				if(response.data.share_flag){
					ToastUtil.show("获得一次摇一摇机会");
					updateShakeView(true, response);
				} else {
					ToastUtil.show("没有获取到再次摇一摇的机会");
					// share_flag is false here, so the countdown view shows unless updateShakeView
					// forces the shake view.
					updateShakeView(response.data.share_flag, response);
				}
			}
			break;
		}
	}
	
	private void loadTicket() {
		// Without a signed-in user no ticket is fetched; the share buttons also return early in
		// that case.
		if (DoveboxApp.getInstance().getCurrentUser() == null) return;
		
		ApiClient.getInstance().getShareTicket().enqueue(new BaseApiCallback<NYXResponse>() {
			@Override
			public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
				NYXResponse body = response.body();
				if (body != null && body.isSuccess()) {
					MyAnonymousInfoAct.this.ticket = body.data.ticket;
				}
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	//@formatter:off
	/** 创建分享弹框 */
	private void initShareDialog(){
		// One listener serves both WeChat buttons of the dialog.
		shareDialog = DialogHelper.createShareDialog(this, createShareClickListener());
		
		String anoAvatar = SpHelper.getString(PrefKeys.anonyAvatar, null);
		String anoName = SpHelper.getString(PrefKeys.anonyName, null);
		// Both cached values are required; they show the last known identity before the network
		// reply arrives.
		if(anoAvatar != null && anoName != null){
			ImageLoader.displayServerImage(avatarView, anoAvatar);
			nameText.setText(SpHelper.getString(PrefKeys.anonyName, null));
		}
	}

	private OnClickListener createShareClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the user check, so any button tap closes it even when
				// nothing is shared.
				dismissShareDialog();
				if (DoveboxApp.getInstance().getCurrentUser() == null) return;
				switch (v.getId()) {
				case R.id.btn_wx_friends_circle:
					showShareProgress("朋友圈");
					// setShareResultListener is a static setter, so the listener registered last
					// receives the WXEntryActivity result; it is set before shareToPlatform starts
					// the share.
					registerWxShareCallback();
					// The platform argument is 1 for btn_wx_friends_circle and 2 for
					// btn_share_wx_friends, sent with the user's account_id and the ticket from
					// loadTicket.
					ShareUtils.shareToPlatform(MyAnonymousInfoAct.this, 1, true, DoveboxApp.getInstance().getCurrentUser().account_id, ticket);
					break;
				case R.id.btn_share_wx_friends:
					showShareProgress("微信好友");
					registerWxShareCallback();
					ShareUtils.shareToPlatform(MyAnonymousInfoAct.this, 2, true, DoveboxApp.getInstance().getCurrentUser().account_id, ticket);
					break;
				default:
					return ;
				}
			}
		};
	}

	private void dismissShareDialog() {
		if(shareDialog != null && shareDialog.isShowing()){
			shareDialog.dismiss();
		}
	}
	
	private void registerWxShareCallback() {
		WXEntryActivity.setShareResultListener(new ShareResultListener(){
			@Override
			public void onResult(int status) {
				String message = "";
				switch (status) {
				case 0://分享成功
					ToastUtil.showRes(R.string.share_success);
					// Only status 0 asks for a new shake chance; every other status ends with a
					// toast.
					MyAnonymousInfoAct.this.onShareSucceeded();
					return;
				case -2://用户取消
					message = "分享取消";
					break;
				case -4://分享被拒绝
					message = "分享被拒绝";
					break;
				default:
					message = "未知错误";
					break;
				}
				ToastUtil.show(message);
			}
		});
	}
	//@formatter:on
	
	private void startShakeAnimation() {
		// A fresh animation is loaded on each call and replaces the field.
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);  
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the spinner rotating at constant speed, without easing at
		// the ends.
		rotateAnimation.setInterpolator(lin);
		
		if (rotateAnimation != null && animImage != null) {
			animImage.setVisibility(View.VISIBLE);
			animImage.startAnimation(rotateAnimation);
		}
	}
	
	
    private void stopShakeAnimation() {
		// Does nothing until startShakeAnimation has run once.
		if (rotateAnimation != null && animImage != null) {
			animImage.clearAnimation();
			animImage.setVisibility(View.INVISIBLE);
		}
	}
    
    // Moves the upper half up and the lower half down by 30% of their own height over 600 ms, then
    // back over the next 600 ms, for 1200 ms in total. Only the lower set carries a listener, and
    // its end drives the next step.
    public void playShakeAnimation(){
    	// 当前（相对）位置 -> 相对于自身 上方移动（数值为负）30%
    	AnimationSet up_animationSet = new AnimationSet(true);

        TranslateAnimation up_translateAnimation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.3f);
        up_translateAnimation1.setDuration(600);
        
        // 当前（相对）位置 -> 相对于自身 下方移动（数值为正）30%
        TranslateAnimation up_translateAnimation2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.3f);
        up_translateAnimation2.setDuration(600);
        // The 600 ms offset starts the return move after the outward move ends; inside the set,
        // −0.3 and +0.3 cancel, so the half ends where it started.
        up_translateAnimation2.setStartOffset(600);//延时
        
        up_animationSet.addAnimation(up_translateAnimation1);
        up_animationSet.addAnimation(up_translateAnimation2);
        shakeUpLayout.startAnimation(up_animationSet);
        
        // 下半部分：先下移 30%，再上移 30% 回到原位
        AnimationSet down_animationSet = new AnimationSet(true);

        TranslateAnimation down_translateAnimation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.3f);
        down_translateAnimation1.setDuration(600);

        TranslateAnimation down_translateAnimation2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.3f);
        down_translateAnimation2.setDuration(600);
        down_translateAnimation2.setStartOffset(600);//延时

        down_animationSet.addAnimation(down_translateAnimation1);
        down_animationSet.addAnimation(down_translateAnimation2);
        shakeDownLayout.startAnimation(down_animationSet);
        
        // The listener is attached just after the set starts but long before it ends, so
        // onAnimationEnd still fires.
        down_animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The spinner shows while requestShakeStatus waits; handleShakeResponse stops it.
				startShakeAnimation();
				requestShakeStatus();
			}
		});
    }
    
    public void playShakeFeedback(){
		// Each shake creates a new player, which releases itself when playback completes.
		MediaPlayer mp = MediaPlayer.create(MyAnonymousInfoAct.this,
				R.raw.shake_sound_male);
		mp.setLooping(false);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();

		// []数组：1 0.5s静止，2 震动0.2秒（这两个一组）,重复1，2;
		long[] pattern = { 500, 200, 500, 200 }; // 停止 开启 停止 开启
		// In Vibrator.vibrate, the second argument is the index to repeat from; -1 plays the
		// pattern once. 500 + 200 + 500 + 200 = 1400 ms.
		vibrator.vibrate(pattern, -1);// 第二个参数是重复次数，-1：不重复 0：重复
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping again here covers the case of destruction without a preceding onPause.
		if(shakeManager != null){
			shakeManager.stopListening();
		}
	}
	
	// Only onComplete leads to the share-chance request; error and cancel only show a toast.
	private IUiListener createTencentListener() {
		return new IUiListener() {
            @Override
            public void onComplete(Object response) {
            	MyAnonymousInfoAct.this.onShareSucceeded();
            }

            @Override
            public void onError(UiError e) { 
            	ToastUtil.show("未知错误");
            }

            @Override
            public void onCancel() {
            	ToastUtil.show("取消分享");
            }
        };
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 腾讯分享的返回结果
		if (requestCode == 10104 && resultCode == RESULT_OK) {
			Tencent.handleResultData(data, createTencentListener());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_share:
			trackEvent("myAnonymityP_shareTo_choose");
			// shareDialog exists from getContainerView, before any click can reach this method.
			shareDialog.show();
			break;
		}
	}
	
	private void trackEvent(String event) {
		CommonUtils.trackEvent(event);
	}

	private void showShareProgress(String platformName) {
		// The dialog is reused; only the message changes with the platform name.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在分享到" + platformName + ",请稍候...");
		progressDialog.show();
	}

	private void dismissProgress() {
		// Does nothing when the dialog was never created or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
