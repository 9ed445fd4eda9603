/*
 * Shows a small dialog that closes itself 3 seconds after the latest show. Layout type 0 shows the
 * message text, while type 1 uses a titled layout without setting the message.
 */
package com.l99.dovebox.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;

/**
 * 自动消失的Dialog 
 */
public class AutoDismissDialog extends AlertDialog{
	private int layoutType;
	String message;
	private int showCount;
	public AutoDismissDialog(Context context,String message, int layoutType) {
		super(context);
		this.message=message;
		this.layoutType = layoutType;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Other layout types set no content view.
		 switch(layoutType){
		 case 0:
			 setContentView(R.layout.view_dialog_auto_dismiss);
			 TextView text = (TextView)findViewById(R.id.message);
			 text.setText(message);
			 break;
		 case 1:
			 setContentView(R.layout.view_dialog_with_title_auto_dismiss);
			 break;
		 }
	}

	@Override
	public void show() {
		super.show();
		// The delayed task dismisses only if no later show came in, so showing again at 2 seconds
		// moves the close to 5 seconds.
		final int token = ++showCount;
		MainThreadHandler.getInstance().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (token == showCount) dismiss();
			}
		}, 3000);
	}

	@Override
	public void dismiss() {
        // The delayed task may run after the dialog has already closed, so dismiss acts only while
        // the dialog is showing and has a window.
        if(getWindow() != null && isShowing())super.dismiss();
	}
	
	

}
