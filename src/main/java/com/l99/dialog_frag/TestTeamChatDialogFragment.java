/*
 * Test dialog with three entries for group chat screens. My groups and the recommended list each
 * start their activity with a right-to-left slide, while the all-groups entry returns without
 * opening anything.
 */
package com.l99.dialog_frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.bedchat.R;
import com.l99.im_mqtt.myteam.MqMyTeamListAct;
import com.l99.im_mqtt.recommend.RecommendTeamListAct;

public class TestTeamChatDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_frag_test_team_chat, container, true);
		root.findViewById(R.id.my_group).setOnClickListener(this);
		root.findViewById(R.id.all_group).setOnClickListener(this);
		root.findViewById(R.id.recommend_list).setOnClickListener(this);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		setupWindow();
	}

	@Override
	public void onClick(View v) {
		// Each navigating case must assign clazz before its break. Cases without a screen return
		// early, so startTeamActivity is never reached for them.
		Class<? extends Activity> clazz;
		switch (v.getId()) {
			case R.id.my_group:
				clazz = MqMyTeamListAct.class;

				break;
			case R.id.all_group:
				//TODO 全部群列表
				return;
			case R.id.recommend_list:
				clazz = RecommendTeamListAct.class;
				break;
			default:
				return;
		}
		startTeamActivity(clazz);
	}

	private void startTeamActivity(Class<? extends Activity> clazz) {
		// Uses the inherited activity reference. Calling overridePendingTransition right after
		// startActivity replaces the default animation for this launch.
		activity.startActivity(new Intent(activity, clazz));
		activity.overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}
}
