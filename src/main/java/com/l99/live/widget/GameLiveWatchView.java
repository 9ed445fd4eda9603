/*
 * Hosts a live-stream player with portrait and landscape overlays, and feeds it from group chat.
 * The constructor inflates the layout and registers the view as a listener on the shared MQTT
 * agent. Detaching from the window unregisters it and destroys the player, so a detached view is
 * not meant to be reused. Each arrived event is drawn as danmaku. Mute notices for the current
 * live group update the session's muted flag and open a dialog, and gift messages are queued on
 * the landscape gift container. The host drives playback through the player methods, learns about
 * fullscreen through an OrientationCallback, and calls setPortraitMode to return.
 */
package com.l99.live.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.bedchat.R;
import com.l99.dialog_frag.CSLiveShowShareDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.data.dao.User;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.live.DanmakuHelper;
import com.l99.live.play.CSLiveShowWatchView;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.liveshow.ViewTvRepeatSend;
import com.l99.liveshow.normal_gift.GiftNormalContainer;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.entity.GroupChatSystemNotice;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.utils.GroupRespType;

import java.io.Serializable;
import java.util.List;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

public class GameLiveWatchView extends FrameLayout
	implements View.OnClickListener, MQTTMessageListener{

	private CSLiveShowWatchView watcherView;
	private View fullscreenBtn, backBtn, shareBtn, closeBtn;
	private GameLiveInputPanel inputPanel;
	private View portraitLayout, landscapeLayout, landscapeTools;
	private DanmakuView danmakuView;
	private DanmakuContext danmakuContext;
	private View danmakuLayout;
	private TextView danmakuToggle, liveTitle;
	private GiftNormalContainer giftContainer;
	/**
	 * Set by the host. While it is null, fullscreen clicks are ignored, so the view never switches
	 * to the landscape layout on its own.
	 */
	private OrientationCallback orientationCallback;

	/**
	 * Mirrors the visibility of danmakuLayout. It starts true, so the first toggle click hides the
	 * layout and shows the closed icon.
	 */
	private boolean danmakuShown = true;
	//0 横屏全屏，1 竖屏
	private int orientation = 1;

	private ViewTvRepeatSend repeatSendView;

	/**
	 * Streamer whose card is shared. Share clicks do nothing until setLiveUser has supplied a
	 * user.
	 */
	private User liveUser;

	public GameLiveWatchView(@NonNull Context context) {
		this(context, null);
	}

	public GameLiveWatchView(@NonNull Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// Paired with the unregister in onDetachedFromWindow; the agent keeps delivering events to
		// this view until then.
		MQTTAgent.getInstance().registerMsgListener(this);

	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_gamelive_watch, this, true);
		watcherView = (CSLiveShowWatchView) findViewById(R.id.watcher_view);

		closeBtn = findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(this);
		shareBtn = findViewById(R.id.btn_share);
		shareBtn.setOnClickListener(this);
		liveTitle = (TextView) findViewById(R.id.live_title);
		portraitLayout = findViewById(R.id.porstait_layout);
		landscapeLayout = findViewById(R.id.landscape_layout);
		landscapeTools = findViewById(R.id.landscape_tools);

		fullscreenBtn = portraitLayout.findViewById(R.id.fullscreen);
		fullscreenBtn.setOnClickListener(this);

		danmakuView = (DanmakuView) findViewById(R.id.danmu);
		danmakuLayout = findViewById(R.id.danmu_layout);
		danmakuToggle = (TextView) findViewById(R.id.danmu_toggle);
		danmakuToggle.setOnClickListener(this);

		// Built once for danmakuView and reused by every onMsgArrived call, so both must exist
		// before messages arrive.
		danmakuContext = DanmakuHelper.createDanmakuContext(danmakuView, 7);

		giftContainer = (GiftNormalContainer) findViewById(R.id.gift_animation_landscape);

		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		inputPanel = (GameLiveInputPanel) findViewById(R.id.input);

		repeatSendView = (ViewTvRepeatSend) findViewById(R.id.btn_repeat_send_landscape);
		// The input panel is wired to the landscape repeat-send button and set to landscape up
		// front, whatever the current orientation value is.
		inputPanel.setBtnRepeatSend(repeatSendView);
		inputPanel.setIsLandscape(true);

		// A tap anywhere on the view toggles the overlay for the current orientation:
		// landscapeTools when orientation is 0, the whole portrait layout otherwise.
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				//点击切换显示隐藏UI
				if(orientation == 0){
					if(landscapeTools.isShown()){
						landscapeTools.setVisibility(View.GONE);
					}else{
						landscapeTools.setVisibility(View.VISIBLE);
					}
				}else{
					if(portraitLayout.isShown()){
						portraitLayout.setVisibility(View.GONE);
					}else{
						portraitLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow()
	{
		MQTTAgent.getInstance().unRegisterMsgListener(this);
		// The player is released before the superclass detach, so the play methods below act on a
		// destroyed player once the view has left the window.
		watcherView.destroy();
		super.onDetachedFromWindow();
	}

	/**
	 * Each player method delegates straight to the embedded player. pausePlayer calls stopPlayback
	 * and stopPlayer calls reloadPlayer, so go by the call and not the method name.
	 */
	public void startPlayer(){
		watcherView.resume();
	}

	public void pausePlayer(){
		watcherView.stopPlayback();
	}

	public void setPlayUrl(String url){
		watcherView.play(url);
	}

	public void stopPlayer(){
		watcherView.reloadPlayer();
	}

	public void setOritationCallBack(OrientationCallback callBack){
		this.orientationCallback = callBack;
	}

	@Override
	public void onClick(View v) {
		// The callback runs before the layouts swap. After the swap the landscape tools stay
		// hidden until the next tap, and orientation 0 makes taps toggle them.
		if(v == fullscreenBtn  && orientationCallback != null){
			orientation = 0;
			orientationCallback.onFullscreen();

			portraitLayout.setVisibility(View.GONE);
			landscapeLayout.setVisibility(View.VISIBLE);
			landscapeTools.setVisibility(View.GONE);
		}else if(v == danmakuToggle){
			if(danmakuShown){
				danmakuShown = false;
				danmakuLayout.setVisibility(GONE);
				danmakuToggle.setBackgroundResource(R.drawable.icon_danmu_close);
			}else{
				danmakuShown = true;
				danmakuLayout.setVisibility(VISIBLE);
				danmakuToggle.setBackgroundResource(R.drawable.icon_danmu_open);
			}
		}else if(v == backBtn || v == closeBtn){
			((Activity)getContext()).onBackPressed();
		}else if(v == shareBtn){
			if(liveUser == null){
				return;
			}

			CSLiveShowShareDialogFragment shareFrag = (CSLiveShowShareDialogFragment) DialogFragmentHelper.showFragment(((Activity)getContext()).getFragmentManager(),
				CSLiveShowShareDialogFragment.class);

			// The card carries the streamer's account id, avatar path, name and long number from
			// liveUser.
			shareFrag.setShareOptions(1,false).setCardInfo(liveUser.account_id,
				liveUser.photo_path,liveUser.name,liveUser.long_no);

		}
	}

	/**
	 * Resets orientation to 1 so that taps toggle portraitLayout again. It also hides both
	 * landscape layers.
	 */
	public void setPortraitMode(){
		orientation = 1;
		portraitLayout.setVisibility(View.VISIBLE);
		landscapeLayout.setVisibility(View.GONE);
		landscapeTools.setVisibility(View.GONE);
	}

	public interface OrientationCallback{
		void onFullscreen();
	}

	@Override
	public void onMsgSend(EventMsgSend event) {

	}

	@Override
	public void onMsgArrived(EventMsgArrived event) {
		//弹幕
		DanmakuHelper.showChatDanmaku(event, danmakuView, danmakuContext, true);
		//禁言
		Serializable monkeyKinMsg = event.getMonkeyKinMsg();
		if(monkeyKinMsg instanceof GroupChatSystemNotice){
			GroupChatSystemNotice chatNotice = (GroupChatSystemNotice) monkeyKinMsg;
			// Notices count only for the live group stored in session state. Both early returns
			// end the whole method, so the gift handling below is skipped for that event as well.
			String groupId = AppSessionState.getInstance().getLiveGroupId();
			if(TextUtils.isEmpty(groupId)) return;
			int gid = Integer.parseInt(groupId);
			if(chatNotice.getGroupId() != gid) return;
			// Notice types other than these two leave the switch without effect and move on to
			// gift handling.
			switch (chatNotice.getType()) {
				case GroupRespType.DISABLE_SEND_MSG:
					AppSessionState.getInstance().setMuted(true);

					String silenceTxt = chatNotice.getMsg();
					if(TextUtils.isEmpty(silenceTxt)){
						// The server's text takes priority, and this built-in message is used only
						// when it is empty.
						silenceTxt = "您已被管理员禁言";
					}
					showToast(silenceTxt);
					break;
				case GroupRespType.ABLE_SEND_MSG:
					AppSessionState.getInstance().setMuted(false);
					String unSilenceTxt = chatNotice.getMsg();
					if(TextUtils.isEmpty(unSilenceTxt)){
						unSilenceTxt = "禁言被解除，您可以正常发言";
					}
					showToast(unSilenceTxt);
					break;
			}
		}
		//礼物
		List<ChatMsg> chatMsgs = event.getChatMsgs();
		// Gifts come only from new group-chat messages. Each entry whose sub-type equals the
		// live_gift value has its JSON body parsed into a GiftMessage, gets its parsed sender
		// attached and is queued for animation. Other entries are ignored.
		if(event.isNewGroupChatMsg() && event.getChatMsgs() != null && event.getChatMsgs().size() > 0){
			for(ChatMsg chatMsg : chatMsgs){
				if(chatMsg.getSonType() == ChatMsgExt.Type.live_gift.getValue()){
					SenderInfo senderInfo = SenderInfo.newInstance(chatMsg.getSenderInfo());
					LiveShowChatRoomView.GiftMessage giftMessage = JsonUtils.fromJson(chatMsg.getBody(), LiveShowChatRoomView.GiftMessage.class);
					giftMessage.setSenderInfo(senderInfo);
					giftContainer.enqueueGift(giftMessage);
				}
			}

		}
	}

	/**
	 * Despite the name, this opens a modal dialog with a single OK button.
	 */
	private void showToast(String toast) {
		DialogHelper.showSingleOkDialog(getContext(), toast);
	}


	@Override
	public void onConnect(EventConnect event) {

	}

	@Override
	public void onDisconnect(EventConnectionLos event) {

	}

	@Override
	public void onCommandSend(EventCommand event) {

	}

	/**
	 * A null or empty title leaves the current text unchanged.
	 */
	public void setLiveTitle(String liveTitle){
		if(!TextUtils.isEmpty(liveTitle)){
			this.liveTitle.setText(liveTitle);
		}
	}

	public void setLiveUser(User user){
		this.liveUser = user;
	}
}
