/*
 * Edits the user's height, weight and figure and returns them when the user presses back. Starting
 * values come from the "height", "weight" and "figure" extras. Height and weight are picked in a
 * wheel dialog whose three strings join into the number, and figure comes from a group of six
 * radio buttons. onBackPressed sets result code 9 with each non-empty value as its own extra, plus
 * a "modify_value" string joining all three.
 */
package com.l99.ui.userinfo.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.pickerview.WheelPickerDialog;

public class SetAppearanceActivity extends BaseAct implements View.OnClickListener {
	
	private View rootView;
	private TextView heightView, weightView;
	private RadioGroup  figureGroup;
	private RadioButton figureSkinnyButton, figureSlimButton, figureSymmetryButton ,figureSlightlyOverweightButton, figureStrongButton, figureBustyButton;

	/**
	 * Localized label of the chosen figure, or null until one is set from the extras or a radio
	 * button.
	 */
	private String figure;

	private WheelPickerDialog picker;
	/**
	 * Starting values for the pickers; selectedHeight is replaced by the shown height text before
	 * each height pick.
	 */
	private String selectedWeight = "0";
	private String selectedHeight = "0";

	private void initViews() {
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_set_appearance, null ,false);
		heightView = (TextView) rootView.findViewById(R.id.height);
		weightView = (TextView) rootView.findViewById(R.id.weight);
		figureGroup = (RadioGroup) rootView.findViewById(R.id.figureGroup);
		figureSkinnyButton = (RadioButton) rootView.findViewById(R.id.figure_skinny);
		figureSlimButton = (RadioButton) rootView.findViewById(R.id.figure_slim);
		figureSymmetryButton = (RadioButton) rootView.findViewById(R.id.figure_symmetry);
		figureSlightlyOverweightButton = (RadioButton) rootView.findViewById(R.id.figure_slightly_overweight);
		figureStrongButton = (RadioButton) rootView.findViewById(R.id.figure_strong);
		figureBustyButton = (RadioButton) rootView.findViewById(R.id.figure_busty);
	}
	
	private Bundle extras;
	
	@Override
	protected View getContainerView() {
		setBackground();
		initViews();
		extras = getIntent().getExtras();
		if(extras != null){
			if(!TextUtils.isEmpty(extras.getString("height"))){
				heightView.setText(extras.getString("height"));
			}
			if(!TextUtils.isEmpty(extras.getString("weight"))){
				weightView.setText(extras.getString("weight"));
			}
			if(!TextUtils.isEmpty(extras.getString("figure"))){
				// The incoming figure is matched against the six localized labels to check a
				// button; a non-empty value that matches none checks no button but is still kept
				// in figure.
				if(TextUtils.equals(getString(R.string.figure_skinny), extras.getString("figure"))){
					figureSkinnyButton.setChecked(true); 
				} else if(TextUtils.equals(getString(R.string.figure_slim), extras.getString("figure"))){
					figureSlimButton.setChecked(true); 
				} else if(TextUtils.equals(getString(R.string.figure_symmetry), extras.getString("figure"))){
					figureSymmetryButton.setChecked(true); 
				} else if(TextUtils.equals(getString(R.string.figure_slightly_overweight), extras.getString("figure"))){
					figureSlightlyOverweightButton.setChecked(true); 
				} else if(TextUtils.equals(getString(R.string.figure_strong), extras.getString("figure"))){
					figureStrongButton.setChecked(true); 
				} else if(TextUtils.equals(getString(R.string.figure_busty), extras.getString("figure"))){
					figureBustyButton.setChecked(true); 
				}
				figure = extras.getString("figure");
			}
		}
		// Registered after the initial check above, so restoring the extras logs no event.
		figureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.figure_skinny:
						CommonUtils.trackEventWithParam("骨感", "appearanceP_figure_choose");
						figure = getString(R.string.figure_skinny);
							break;
					case R.id.figure_slim:
						CommonUtils.trackEventWithParam("苗条", "appearanceP_figure_choose");
						figure = getString(R.string.figure_slim);
							break;
					case R.id.figure_slightly_overweight:
						CommonUtils.trackEventWithParam("微胖", "appearanceP_figure_choose");
						figure = getString(R.string.figure_slightly_overweight);
							break;
					case R.id.figure_symmetry:
						CommonUtils.trackEventWithParam("匀称", "appearanceP_figure_choose");
						figure = getString(R.string.figure_symmetry);
							break;
					case R.id.figure_strong:
						CommonUtils.trackEventWithParam("健壮", "appearanceP_figure_choose");
						figure = getString(R.string.figure_strong);
							break;
					case R.id.figure_busty:
						CommonUtils.trackEventWithParam("丰满", "appearanceP_figure_choose");
						figure = getString(R.string.figure_busty);
							break;
				}
			}
		});
		heightView.setOnClickListener(this);
		weightView.setOnClickListener(this);
		return rootView;
	}

	@Override
	protected void setTitleTop(HeaderBackTopView headview) {
		headview.setTitle(getString(R.string.appearance));
		headview.setBackVisible(true);
	}
	
	@Override
	public void onBackPressed() {
		CommonUtils.trackEvent("appearanceP_back_click");
		Intent i = new Intent();
		StringBuilder v = new StringBuilder();
		// Each extra is added only when non-empty, but modify_value always has three comma-ended
		// slots; for example, height "175 cm", empty weight and figure null give "175 cm,,null,".
		if(!TextUtils.isEmpty(heightView.getText().toString())){
			i.putExtra("height", heightView.getText().toString());
		}
		v.append(heightView.getText().toString()).append(",");
		if(!TextUtils.isEmpty(weightView.getText().toString())){
			i.putExtra("weight", weightView.getText().toString());
		}
		v.append(weightView.getText().toString()).append(",");
		if(!TextUtils.isEmpty(figure)){
			i.putExtra("figure", figure);
		}
		v.append(figure).append(",");
		i.putExtra("modify_value", v.toString());
		// The result is set before super.onBackPressed finishes the screen, so it reaches the
		// caller.
		setResult(9 , i);
		super.onBackPressed();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.height:
			CommonUtils.trackEvent("appearanceP_height_click");
			if (heightView.getText() != null && !TextUtils.isEmpty(heightView.getText().toString()))
				selectedHeight = heightView.getText().toString();
			picker = new WheelPickerDialog(this);
			picker.setValueAndTitle(selectedHeight,"选择身高（CM）");
			picker.show();
			picker.setOnPickedListener(new WheelPickerDialog.OnPickedListener() {
				@Override
				public void onPicked(String a, String b, String c) {
					// The three wheel strings are joined and parsed, so "1", "7", "5" give 175,
					// shown as "175 cm"; 120 or less shows a toast and keeps the old text.
					String selected =  a + b + c;
					int weight  = Integer.parseInt(selected);
					if(weight == 0 || weight <= 120){
						ToastUtil.showToast("身高必须大于120CM，请重新选择");
						return;
					}
					heightView.setText(weight + " cm");
				}
			});
			break;
		case R.id.weight:
			CommonUtils.trackEvent("appearanceP_weight_click");
			picker = new WheelPickerDialog(this);
			picker.setValueAndTitle(selectedWeight,"选择体重（KG）");
			picker.show();
			picker.setOnPickedListener(new WheelPickerDialog.OnPickedListener() {
				@Override
				public void onPicked(String a, String b, String c) {
					String selected =  a + b + c;
					// Same joining as for height; values of 30 or less are refused with a toast,
					// and accepted ones show as, for example, "55 kg".
					int weight  = Integer.parseInt(selected);
					if(weight == 0 || weight <= 30){
						ToastUtil.showToast("体重必须大于30KG，请重新选择");
						return;
					}
					weightView.setText(weight + " kg");
				}
			});
			break;
		}
	}

}
