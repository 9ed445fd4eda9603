/*
 * Full-screen dialog announcing a new charm, wealth or VIP level. It reads the level type, level
 * number and description from the extras. It then writes the level into the current user object
 * and the tag view. The user can open the level explanation screen or close the dialog. onCreate
 * sets the content view before bindViews so the lookups succeed, and it reads the arguments first
 * because applyLevel uses them.
 */
package com.l99.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.im_mqtt.dialog_style_activity.BaseFullScreenDialogActivity;
import com.l99.prefs.ActivityNav;
import com.l99.ui.userdomain.activity.CSPersonalLevelAct;
import com.l99.widget.CSTagView;

public class CSLevelUpDialogAct extends BaseFullScreenDialogActivity implements
		View.OnClickListener {
	private TextView levelDesView, checkLevelButton;
	private int levelType;
	private int level;
	private String contentDes;
	private  CSTagView levelTagView;
	private View closeButton;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_level_up);
		readArguments();
		bindViews();
	}

	/**
	 * If a key is missing, its default applies (type and level 1). With no extras at all, the int
	 * fields stay 0, which matches no case in applyLevel.
	 */
	private void readArguments() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			levelType = bundle.getInt("level_type", 1);
			level = bundle.getInt("level", 1);
			contentDes = bundle.getString("content_des", "");
		}
	}

	private void bindViews() {
		closeButton = findViewById(R.id.close);
		checkLevelButton = (TextView) findViewById(R.id.checkLevel);
		levelDesView = (TextView) findViewById(R.id.levelDes);
		levelTagView=(CSTagView) findViewById(R.id.level);
		closeButton.setOnClickListener(this);
		checkLevelButton.setOnClickListener(this);

		applyLevel();
	}

	/**
	 * Updates the shared current user so later reads of it see the new level. Type 1 is charm, 2
	 * is wealth and 3 is VIP. Any other type only sets the description text.
	 */
	private void applyLevel() {
		NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();

		switch (levelType) {
		// 魅力等级
		case 1:
			checkLevelButton.setText(getString(R.string.check_charm_level));
			currentUser.setCharm_level(level);
			levelTagView.setCharmLevel(level);
			break;
		// 财富等级
		case 2:
			checkLevelButton.setText(getString(R.string.check_wealth_level));
			currentUser.setWealth_level(level);
			levelTagView.setWealthLevel(level);
			break;
		// vip等级
		case 3:
			checkLevelButton.setText(getString(R.string.check_vip_level));
			currentUser.setVip_level(level);
			levelTagView.showVipLevel(String.valueOf(level), 1);
			break;
		default:
			break;
		}
		levelDesView.setText(contentDes);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkLevel:
			// 跳转到等级说明界面
			Bundle bundle = new Bundle();
		
			// The type string tells the level screen which explanation to show; wealth maps to
			// "gold_level". An unknown type puts no "type" into the bundle.
			switch (levelType) {
			case 1:
				bundle.putString("type", "charm_level");
				break;
			case 2:
				bundle.putString("type", "gold_level");
				break;
			case 3:
				bundle.putString("type", "vip_level");
				break;
			default:
				break;
			}
			ActivityNav.startActivity(this, CSPersonalLevelAct.class, bundle,
					com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			// Closes the dialog so it does not remain beneath the level screen.
			this.finish();
			break;
		case R.id.close:
			this.finish();
			break;
		}
	}
}
