/*
 * Lists teams from TeamInfo records. Each row shows a team avatar, team name, a creator label and
 * a "(current/limit)" member count. updateRoomInfoList swaps in the list and triggers a redraw;
 * before that call the adapter is empty. Rows reuse inflated views through a ViewHolder stored in
 * the view's tag.
 */
package com.l99.im_mqtt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.widgetui.AutoScrollTextView;
import com.l99.smallfeature.ImageLoader;
import com.calmeto.mqttsdk.dao.TeamInfo;

import java.util.List;

public class MqTeamListAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Null until updateRoomInfoList is called. getCount reports zero for null, and getView indexes
	 * the list directly.
	 */
	private List<TeamInfo> teamInfoList;
	private Resources res;

	public MqTeamListAdapter(Context ctx) {
		this.ctx = ctx;
		this.res = ctx.getResources();
	}

	@Override
	public int getCount() {
		if (teamInfoList == null) {
			return 0;
		}
		return teamInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx)
					.inflate(R.layout.item_team_info, null, false);
			holder.teamImg = (SimpleDraweeView) convertView.findViewById(R.id.team_img);
			holder.teamNameText = (AutoScrollTextView) convertView.findViewById(R.id.team_name_text);
			holder.creatorNameText = (AutoScrollTextView) convertView.findViewById(R.id.team_creator_name_text);
			holder.teamMemberNumText = (TextView) convertView
					.findViewById(R.id.team_member_num_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TeamInfo info = teamInfoList.get(position);


		// The image URL is the chat image prefix joined directly to the stored avatar path, with
		// no separator added.
		ImageLoader.displayServerImage(holder.teamImg,
				PathUtil.getChatImgPrefix() + info.getTeamAvatar());
		holder.teamNameText.setText(info.getTeamName());
		// For example, 3 current members with a limit of 20 display as "(3/20)".
		holder.teamMemberNumText.setText("(" + info.getCurrentCount() + "/"
				+ info.getLimitCount() + ")");
		// The creator's name is shown after a fixed label literal.
		holder.creatorNameText.setText("群主：" + info.getCreatorName());
		return convertView;
	}

	class ViewHolder {
		public TextView teamMemberNumText;
		public AutoScrollTextView teamNameText;
		public AutoScrollTextView creatorNameText;
		public SimpleDraweeView teamImg;
	}

	/**
	 * Stores the caller's list by reference, without copying, and redraws.
	 */
	public void updateRoomInfoList(List<TeamInfo> list) {
		teamInfoList = list;
		notifyDataSetChanged();
	}

}
