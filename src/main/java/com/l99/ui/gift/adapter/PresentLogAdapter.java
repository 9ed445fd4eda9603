/*
 * Shows gift log entries as image tiles. The tile width is computed once from the screen width in
 * the constructor and reapplied to each row's container on every bind. Each entry's image comes
 * from its present's photo path. The list must be non-null, since getCount and getItem use it
 * directly.
 */
package com.l99.ui.gift.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.image2.CommonUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.gift.voo.PresentLog;

import java.util.List;

public class PresentLogAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PresentLog> logs;
	private int itemWidth = 0;

	public PresentLogAdapter(Context ctx, List<PresentLog> logs) {
		inflater = LayoutInflater.from(ctx);
		this.logs = logs;
		int margin = CommonUtils.dp2px(ctx, 104f);
		// Four tiles share the screen width left after a 104dp margin. If dp2px gives 312 on a
		// 1080-pixel screen, each tile is (1080 - 312) / 4 = 192 pixels, and integer division
		// drops any remainder.
		itemWidth = (DoveboxApp.screenWidth - margin) / 4;
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_userinfo_present, null);
			holder = new LogViewHolder();
			holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.present_iv);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.present_rl);
			convertView.setTag(holder);
		} else {
			holder = (LogViewHolder) convertView.getTag();
		}
		// The cast requires the container's layout params to be RelativeLayout params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
		lp.width = itemWidth;
		holder.container.setLayoutParams(lp);

		PresentLog log = logs.get(position);
		// With no photo path the image is cleared, so a recycled view does not keep its previous image.
		if (log.present != null && log.present.present_photoPath != null) {
			ImageLoader.displayGiftImage(holder.photo, log.present.present_photoPath);
		} else {
			holder.photo.setImageURI((Uri) null);
		}
		return convertView;
	}

	class LogViewHolder {
		SimpleDraweeView photo;
		RelativeLayout container;
	}

}
