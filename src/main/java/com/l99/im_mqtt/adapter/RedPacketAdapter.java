/*
 * Binds red packet records to rows that show the packet description, a formatted creation time and
 * a money text. The list and a type code are fixed at construction. In type 0 the adapter also
 * shows the money_count text in a status view, colored by whether it contains a marker literal. It
 * also shows a label icon when packet_desc contains another marker literal. For other types those
 * two views are left as they were inflated.
 */
package com.l99.im_mqtt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.image2.CommonUtils;
import com.l99.im_mqtt.bean.RedPacketRespone;

import java.util.List;

public class RedPacketAdapter extends BaseAdapter {


	/**
	 * Only 0 enables the status line and label icon; any other value skips that block.
	 */
	private int mType;
	/**
	 * Held by reference and used without a null check, so it must be non-null before getCount is
	 * called.
	 */
	private List<RedPacketRespone.RedPacketItem> mRedPacketItems;
	private Context mContext;

	public RedPacketAdapter(Context context,int type,List<RedPacketRespone.RedPacketItem> redPacketItems){
		mType = type;
		mRedPacketItems = redPacketItems;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mRedPacketItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_redpacket_item,null);
			ViewHolder holder = new ViewHolder();
			holder.nameTv = (TextView)convertView.findViewById(R.id.name);
			// The time view's id comes from com.l99.R rather than the bedchat R class used for the
			// other views.
			holder.timeTv = (TextView)convertView.findViewById(com.l99.R.id.time);
			holder.amountTv = (TextView)convertView.findViewById(R.id.amount);
			holder.descTv = (TextView)convertView.findViewById(R.id.desc);
			holder.amounmLabelIcon = (ImageView)convertView.findViewById(R.id.amount_label_icon);
			convertView.setTag(holder);
		}

		// The holder is read back from the tag for both new and recycled views.
		ViewHolder holder = (ViewHolder)convertView.getTag();
		if(mType == 0){
			if(holder.descTv.getVisibility() == View.GONE) {
				holder.descTv.setVisibility(View.VISIBLE);
			}
			// Text containing the marker literal is shown in gray (#999999); any other text uses
			// bg_header. Setting the color in both branches resets recycled rows.
			if(mRedPacketItems.get(position).money_count.contains("过期")){
				holder.descTv.setTextColor(Color.parseColor("#999999"));
			}else{
				holder.descTv.setTextColor(mContext.getResources().getColor(R.color.bg_header));
			}
			holder.descTv.setText(mRedPacketItems.get(position).money_count);

			// The label icon is visible only when packet_desc contains the marker literal and
			// hidden otherwise, so recycled rows reset.
			if(mRedPacketItems.get(position).packet_desc.contains("随机")){
				holder.amounmLabelIcon.setVisibility(View.VISIBLE);
			}else{
				holder.amounmLabelIcon.setVisibility(View.GONE);
			}

		}

		holder.nameTv.setText(mRedPacketItems.get(position).packet_desc);
		// The raw create_time is passed to CommonUtils.formatTimeOrDate for display.
		holder.timeTv.setText(CommonUtils.formatTimeOrDate(mRedPacketItems.get(position).create_time));
		holder.amountTv.setText(mRedPacketItems.get(position).money_desc);

		return convertView;
	}




	private class ViewHolder{

		public TextView nameTv;
		public TextView timeTv;
		public TextView amountTv;
		public TextView descTv;
		public ImageView amounmLabelIcon;

	}
}
