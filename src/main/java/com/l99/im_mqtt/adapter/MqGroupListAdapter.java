/*
 * Binds a list of group protobuf records to list rows. Each row is an inflated item_room_info
 * view, reused through a ViewHolder stored in the view's tag. The whole list is swapped in by
 * updateRoomInfoList, which also triggers a redraw; until that first call the adapter reports zero
 * rows. Each row shows the group logo, name, optional subject and a current/max member count. The
 * background and count color change when the record's status flag is true.
 */
package com.l99.im_mqtt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.im_mqtt.bean.CSConditionResponse;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.im_mqtt.widgetui.AutoScrollTextView;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.util.List;

public class MqGroupListAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Null until updateRoomInfoList is first called. getCount treats null as an empty list, while
	 * getView reads the list directly by position.
	 */
	private List<MessageProto.GroupInfoProto> groupInfoProtoList;
	private Resources res;

	public MqGroupListAdapter(Context ctx) {
		this.ctx = ctx;
		this.res = ctx.getResources();
	}

	@Override
	public int getCount() {
		if (groupInfoProtoList == null) {
			return 0;
		}
		return groupInfoProtoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, so callers of getItem get an index, not a
		// GroupInfoProto.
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
			// The view is inflated with no parent and not attached; the ListView attaches it after
			// getView returns.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_room_info, null, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item_room_info);
			holder.ownerImg = (ImageView) convertView.findViewById(R.id.iv_owner);
			holder.passwordImg = (ImageView) convertView.findViewById(R.id.hasPasswordImg);
			holder.isVipImg = (ImageView) convertView.findViewById(R.id.iv_is_vip);
			holder.roomNameText = (AutoScrollTextView) convertView.findViewById(R.id.tv_room_name);
			holder.roomSubjectText = (AutoScrollTextView) convertView.findViewById(R.id.tv_room_subject);
			holder.roomCountText = (TextView) convertView.findViewById(R.id.tv_room_occupant_count);
			holder.logo = (SimpleDraweeView) convertView.findViewById(R.id.logo);
			holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These layout params are changed in place on recycled views, so both branches must set
		// topMargin. Otherwise a view first used at position 0 would keep its 8dp top margin when
		// reused further down.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.itemRl.getLayoutParams();
		if (position == 0) {
			lp.topMargin = DoveboxApp.getInstance().dpToPx(8.0F);
		} else {
			lp.topMargin = 0;
		}

		MessageProto.GroupInfoProto info = groupInfoProtoList.get(position);
		String condition = info.getCondition();

		CSConditionResponse response = null;
		// A malformed condition string is only logged and leaves response null, so one bad record
		// does not stop the row from binding.
		try {
			if (!TextUtils.isEmpty(condition)) {
				response = JsonUtils.fromJson(condition, CSConditionResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty logo clears the image with a null Uri. Without that, a recycled row would keep
		// the previous group's logo.
		if (!TextUtils.isEmpty(info.getLogo())) {
			holder.logo.setImageURI(Uri.parse(ImageUrls.getResizedUrl(info.getLogo(), 0, 0)));
		} else {
			holder.logo.setImageURI((Uri) null);
		}

		// A true status selects the group_chat_cant_join_background drawable and the create_my_tag
		// count color. False selects the normal background and titlebar_btn_text. Both branches
		// set both properties, so recycled rows never mix the two styles.
		boolean isReachMax = info.getStatus();
		if (!isReachMax) {
			holder.itemLayout.setBackgroundResource(R.drawable.group_chat_list_item_background);
			holder.roomCountText.setTextColor(ActivityCompat.getColor(ctx, R.color.titlebar_btn_text));
		} else {
			holder.itemLayout.setBackgroundResource(R.drawable.group_chat_cant_join_background);
			holder.roomCountText.setTextColor(ActivityCompat.getColor(ctx, R.color.create_my_tag));
		}
		holder.roomNameText.setText(info.getName());

		// An empty subject sets the view to GONE so the row collapses. The VISIBLE branch is
		// needed to restore recycled rows that were hidden earlier.
		if (TextUtils.isEmpty(info.getSubject())) {
			holder.roomSubjectText.setVisibility(View.GONE);
		} else {
			holder.roomSubjectText.setVisibility(View.VISIBLE);
			holder.roomSubjectText.setText(info.getSubject());
		}

		// For example, a current count of 12 and a max count of 50 produce "12/50".
		String currentCount = info.getCurrentCount() + "";
		String countText = info.getMaxCount() + "";
		holder.roomCountText.setText(currentCount + "/" + countText);

		return convertView;
	}

	class ViewHolder {
		public TextView roomCountText;
        public LinearLayout itemLayout;
		public ImageView passwordImg;
		public ImageView isVipImg;
		public AutoScrollTextView roomNameText;
		public AutoScrollTextView roomSubjectText;
		public ImageView ownerImg;
		public SimpleDraweeView logo;
        public RelativeLayout itemRl;
	}

	/**
	 * Keeps the caller's list by reference without copying, then asks the list to redraw.
	 */
	public void updateRoomInfoList(List<MessageProto.GroupInfoProto> list) {
		groupInfoProtoList = list;
		notifyDataSetChanged();
	}

}
