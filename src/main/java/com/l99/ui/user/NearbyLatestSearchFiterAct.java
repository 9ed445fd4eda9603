/*
 * Lets the user pick a gender filter for a nearby list, posts it as a NearbyFilterEvent on the
 * default EventBus and closes. initData reads "gender" (default -1) and "frag_index" (default 1)
 * from the launching intent and preselects the matching radio label. The header's right button
 * maps the selected label back to -1, 1 or 0. fragIndex is carried unchanged into the event.
 */
package com.l99.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.notify.NearbyFilterEvent;
import com.l99.tryst.diyview.TrystRadioGroup;
import com.l99.widget.HeaderBackTopView;

import org.greenrobot.eventbus.EventBus;

public class NearbyLatestSearchFiterAct extends CSBaseAct {
	
	private TrystRadioGroup genderRadioGroup;
	private int gender = -1;
	private int fragIndex = 1;

	@Override
	protected void initListener() {
		
	}
	
	@Override
	protected void initHeader(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setTitle("");

		headerBackTopView.setBackVisible(true);

		headerBackTopView.setRightButton("", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Labels are tested in order: a match on the first test gives -1, on the second
				// gives 1, and any other selection gives 0.
				String genderStr = genderRadioGroup.getSelectString();

				if (genderStr.equals("")) {
					gender = -1;
				} else if (genderStr.equals("")) {
					gender = 1;
				} else {
					gender = 0;
				}

				// The event is posted before finish, so subscribers receive the filter as this
				// screen closes. It carries fragIndex exactly as it was received.
				EventBus.getDefault().post(new NearbyFilterEvent(gender , fragIndex));

				finish();
			}
		});
	}

	@Override
	protected void initView() {
		
		genderRadioGroup = (TrystRadioGroup) findViewById(R.id.gender_radio_group);

		genderRadioGroup.setLabels("", "" , "");
	}

	@Override
	protected void initData() {
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				gender = bundle.getInt("gender" , -1);
				fragIndex = bundle.getInt("frag_index" , 1);
			}
		}
		
		String genderTxt = "";
		// A gender outside -1, 0 and 1 falls to default and keeps genderTxt at its initial text.
		switch (gender) {
		case -1:
			genderTxt = "";
			break;
		case 0:
			genderTxt = "";
			break;
		case 1:
			genderTxt = "";
			break;
		default:
			break;
		}
		genderRadioGroup.selectByText(genderTxt);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_nearby_lastest_search_filter;
	}

}
