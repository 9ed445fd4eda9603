/*
 * Test dialog where a typed link is routed through the app's URL scheme. Each time the dialog
 * starts, its width is set to a share of the screen.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;

public class TestUrlskipFragment extends CSBaseDialogFragment implements View.OnClickListener {

	private EditText urlInput;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_urlskip_test, container, false);
		urlInput = (EditText) view.findViewById(R.id.content);
		view.findViewById(R.id.btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		// The dialog takes 4/5 of the screen width; multiplying before dividing keeps precision,
		// e.g. 1080 gives 864.
		setWidth(windowWidth*4/5);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the inherited activity reference so the fragment no longer holds it after
		// detaching.
		activity = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				Editable text = urlInput.getText();
				String url = "";
				if (text != null) {
					url = text.toString().trim();
				}
				if (url.length() > 0) {
					if (!url.contains("chuangshang://")) {
						url = "chuangshang://" + url;
					}
					SchemeRouter.routeUrl(activity, url);
				}
				break;
		}
	}
}
