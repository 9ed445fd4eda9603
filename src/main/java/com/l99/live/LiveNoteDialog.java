/*
 * Builds a notice dialog whose confirm button stays disabled until its checkbox is ticked, and
 * confirming closes the dialog. Releasing Back while it is open finishes the host Activity.
 * setProtocolText renders HTML into the protocol view that the constructor set up, so it must be
 * called after construction.
 */
package com.l99.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;

public class LiveNoteDialog extends Dialog {

	private TextView protocolView;
	private Activity activity;

	public LiveNoteDialog(Activity activity,int theme) {
		super(activity, theme);
		this.activity = activity;
		initViews();
	}

	private void initViews() {
		View noteView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_live_note, null, false);
		CheckBox checkBox = (CheckBox)noteView.findViewById(R.id.checkbox);
		final Button btnView = (Button)noteView.findViewById(R.id.btn_confirm);
		// Starts disabled, and the checkbox listener keeps both flags in step with the checked
		// state.
		btnView.setClickable(false);
		btnView.setEnabled(false);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					btnView.setClickable(true);
					btnView.setEnabled(true);
				} else {
					btnView.setClickable(false);
					btnView.setEnabled(false);
				}
			}
		});
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		protocolView = (TextView)noteView.findViewById(R.id.tv_protocol);
		setContentView(noteView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is sized from the stored screen size: on 1080x1920 it is 864 wide and 1371
		// tall (9600 / 7 with integer division).
		lp.width = DoveboxApp.screenWidth * 4 / 5;
		lp.height = DoveboxApp.screenHeight * 5 / 7;
		getWindow().setAttributes(lp);

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acts only on the key-up event, so one Back press finishes the Activity once.
				// Returning false lets the dialog's own Back handling run as well.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					activity.finish();
				}
				return false;
			}
		});
	}

	public void setProtocolText(String text){
		protocolView.setText(Html.fromHtml(text));
	}
}
