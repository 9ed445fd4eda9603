/*
 * Edits a group chat's announcement and saves it through the MQTT agent. The screen registers as a
 * message listener when built and unregisters on destroy. Saving compares the edited text with the
 * text the screen opened with and finishes at once if nothing changed. Otherwise it shows a
 * loading dialog and sends an update that repeats the room's id, max count and name. The result
 * arrives asynchronously: a failed command or an unsuccessful reply dismisses the dialog with a
 * failure toast, and a successful reply closes the screen.
 */
package com.l99.im_mqtt.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.utils.LogUtil;

/**
 * 设置群公告页面
 */
public class ModifySubjectActivity extends BaseAct implements MQTTMessageListener {
	
	private EditText roomSubjectEdit;
	private TextView remainEditNumText;
	private int roomId;
	private String roomName;
	private int maxCount;
	private String roomSubject;		//修改后的公告内容
	private String formerRoomSubject;	//修改前的公告内容
	private Dialog loadingDialog;		//修改中的dialog
	@Override
	protected View getContainerView() {
		// Registered before the update can be sent, and paired with unRegisterMsgListener in
		// onDestroy.
		MQTTAgent.getInstance().registerMsgListener(this);
		View containerView = getLayoutInflater().inflate(R.layout.act_modify_room_subject, null);
		remainEditNumText = (TextView) containerView.findViewById(R.id.remain_edit_num);
		roomSubjectEdit = (EditText) containerView.findViewById(R.id.edit_room_subject);
		// Extras must be read before formerRoomSubject is copied, because that copy is the
		// baseline for detecting an unchanged save.
		getIntentExtra();
		// The watcher is attached before setText, so the counter already shows the preloaded
		// length; a 12-character announcement shows "12/50".
		setTextChangeListener();
		formerRoomSubject = roomSubject;
		if (!TextUtils.isEmpty(roomSubject)){
			roomSubjectEdit.setText(roomSubject);
			roomSubjectEdit.setSelection(roomSubject.length());
		}
		return containerView;
	}

	private void setTextChangeListener() {
		roomSubjectEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				int number = editable.length();
				// The counter shows the current length over a fixed 50; nothing here caps the
				// input.
				remainEditNumText.setText(number+"/"+50);
			}
		});
	}
	
	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setTitle("公告设置");
		headerBackTopView.setBackVisible(true);
		headerBackTopView.setRightButton("保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifyRoomSubject();
			}
		});
	}
	
	private void getIntentExtra(){
		Bundle extras = getIntent().getExtras();
		roomId = extras.getInt(MqParamsUtil.ROOM_ID);
		roomName = extras.getString(MqParamsUtil.ROOM_NAME);
		maxCount = extras.getInt(MqParamsUtil.ROOM_MAX_COUNT);
		roomSubject = extras.getString(MqParamsUtil.ROOM_SUBJECT);
	}
	
	private void modifyRoomSubject(){
		roomSubject = roomSubjectEdit.getText().toString();
		// If no announcement extra was passed, formerRoomSubject is null, equals returns false,
		// and any save sends an update.
		if (roomSubject.equals(formerRoomSubject)){
			ToastUtil.showToast(getString(R.string.modify_room_subject_success));
			finish();
		}else{
			loadingDialog = MqDialogForGroupChat.createLoadingDialog(this, "正在保存...");
			loadingDialog.show();
			// Only the announcement text changes; the id, max count and name are sent as they
			// arrived in the extras.
			MQTTAgent.getInstance().updateGroupChatSettings(roomId, maxCount, roomName, roomSubject);
		}
	}
	
	private void ShowToastAndDismissDialog(final String toastStr){
		// Posts the dialog dismissal and the toast to the UI thread, so this can be called from
		// the agent's callbacks.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	loadingDialog.dismiss();
            	ToastUtil.showToast(toastStr);
            }
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MQTTAgent.getInstance().unRegisterMsgListener(this);
	}

	@Override
	public void onConnect(EventConnect event) {
		
	}

	@Override
	public void onDisconnect(EventConnectionLos event) {
		
	}

	@Override
	public void onMsgSend(EventMsgSend event) {
		
	}

	@Override
	public void onMsgArrived(EventMsgArrived event) {
		// Only messages carrying a group-settings response are handled; success closes the screen,
		// while failure keeps it open with the edited text.
		if (event.getUpdateGroupSettingsResp() != null){
			if (event.getUpdateGroupSettingsResp().isSuccess()){
				loadingDialog.dismiss();
				ToastUtil.showToast(getString(R.string.modify_room_subject_success));
				finish();
			}else{
				loadingDialog.dismiss();
				ToastUtil.showToast(getString(R.string.modify_room_subject_fail));
			}
		}
	}
	
	@Override
	public void onCommandSend(EventCommand event) {
		// topic 23: group settings update
		if (event.getTopic() == 23){
			// Only a failed send is acted on here; a successful send waits for the reply handled
			// in onMsgArrived.
			if (event.isFail()){
				ShowToastAndDismissDialog(getString(R.string.modify_room_subject_fail));
			}
			LogUtil.i("修改房间公告-onCommandSend-"+event.getStatus());
		}
	}

}
