/*
 * Privacy settings screen with an entry to the anonymous info page and a location switch kept in
 * step with the server. The switch is loaded from the server on creation. A user toggle sends the
 * new state back and, when location is turned on, requests permission and may start
 * LocationService. The suppressCheckEvent flag separates programmatic switch changes from user
 * touches, so loading the state does not echo a request back to the server.
 */
package com.l99.ui.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.l99.AppSessionState;
import com.l99.LocationService;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.LocationOnOffInfoResp;
import com.l99.api.nyx.data.LocationOnOffInfoResp.Data;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.prefs.ActivityNav;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.switchbutton.SwitchButton;

import retrofit2.Call;
import retrofit2.Response;

public class PrivacySettingAct extends BaseAct implements OnClickListener{

	private View layoutAnonyInfo;
	private SwitchButton locationSwitch;
	/**
	 * True while the switch is set from code, so onCheckedChanged ignores the change. A touch on
	 * the switch resets it to false before the user's change arrives.
	 */
	private boolean suppressCheckEvent;
	
	
	
	@Override
	protected View getContainerView() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_privacy_setting_act, null);
		bindViews(view);
		bindListeners();
		// The request is asynchronous; the switch stays in its layout default until the reply
		// arrives.
		loadLocationState();
		return view;
	}

	private void loadLocationState() {
		ApiClient.getInstance().getLocationOnOffInfo().enqueue(
				new BaseApiCallback<LocationOnOffInfoResp>() {

					@Override
					public void onResponse(Call<LocationOnOffInfoResp> call,
							Response<LocationOnOffInfoResp> response) {
						super.onResponse(call, response);
						if (response == null || response.body() == null)
							return;
						Data data = response.body().getData();
						// Set before setChecked so the change made from the server state is not
						// sent back as a user toggle.
						suppressCheckEvent = true;
						// The switch is on when isLocal() is false. A null data object, like
						// isLocal() true, leaves it off.
						if (data != null && !data.isLocal()) {
							locationSwitch.setChecked(true);
						} else {
							locationSwitch.setChecked(false);
						}
					}
				});
	}

	private void startLocationService() {
		// The service starts only after the permission request grants access, through this
		// runnable.
		PermissionHelper.requestLocationPermission(this, new Runnable() {
			@Override
			public void run() {
				String city = AppSessionState.getInstance().getCachedCity();
				// LocationService is started only when no city is cached yet or the cached city is
				// "未知".
				if (TextUtils.isEmpty(city) || city.equals("未知")) {
					Intent intent = new Intent(PrivacySettingAct.this,
							LocationService.class);
					startService(intent);
				}
			}
		});

	}

	private void bindViews(View view) {
		this.layoutAnonyInfo = view.findViewById(R.id.layout_anony_info);
		this.locationSwitch = (SwitchButton) view.findViewById(R.id.location_sb);
	}

	private void bindListeners() {
		layoutAnonyInfo.setOnClickListener(this);
		
		locationSwitch.setOnTouchListener(new OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				suppressCheckEvent = false;
				// Returning false leaves the event to the switch itself, so the toggle still
				// happens.
				return false;
			}
		});
		
		locationSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
				if(suppressCheckEvent){
					return;
				}
				// Checked means location on, so the server flag is sent inverted: turning the
				// switch on sends setLocationOff(false).
				ApiClient.getInstance().setLocationOff(!isChecked).enqueue(new BaseApiCallback<BaseResponse>() {
									
					@Override
					public void onResponse(Call<BaseResponse> call,
							Response<BaseResponse> response) {
						super.onResponse(call, response);
						if(response == null || response.body() == null) return;
						if(response.body().isSuccess()){
							// Location is looked up only after the server has accepted turning it
							// on.
							if(isChecked){
								startLocationService();
							}
						}else{
							// On failure the server message is shown; the switch keeps the
							// position the user chose.
							ToastUtil.show(response.body().getMessage());
						}
					}
				});
			}
		});
		
	}

	@Override
	protected void setTitleTop(HeaderBackTopView topView) {
		topView.setTitle("隐私设置");
		topView.setBackVisible(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_anony_info:
			CommonUtils.trackEventWithParam("隐私设置", "settingsP_item_click");
			ActivityNav.startActivity(this,MyAnonymousInfoAct.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			break;
		}
	}
}
