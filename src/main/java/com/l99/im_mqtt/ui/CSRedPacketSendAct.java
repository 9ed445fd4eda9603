/*
 * Lists the red packets the user sent, using the same cursor paging as the received list but with
 * list type 0. Each reply's items are appended, and a refresh resets the cursor so the next
 * non-empty page replaces the list. Tapping a row opens the detail screen with that packet's
 * give_id and from-type 3. The detail screen then loads the sender information from the server.
 */
package com.l99.im_mqtt.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.base.BaseRefreshListAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.im_mqtt.bean.RedPacketRespone;
import com.l99.im_mqtt.bean.RedPacketRespone.RedPacketItem;
import com.l99.prefs.ActivityNav;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter.OnItemClickListener;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSRedPacketSendAct extends BaseRefreshListAct{

	CommonAdapter mAdapter;
	/**
	 * Type 0 selects sent packets in fetchRedPacketList; the received-packets screen passes 1.
	 */
	final int mType = 0;
	/**
	 * -1 asks for the first page; afterwards it holds the server's next startId, and endId always
	 * stays -1.
	 */
	long startId = -1;
	long endId = -1;
	private List<RedPacketItem> mRedPacketItems = new ArrayList<RedPacketRespone.RedPacketItem>();
	
	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setTitle("我发的红包");
		headerBackTopView.findViewById(R.id.view_head).setBackgroundColor(Color.parseColor("#e45048"));
		headerBackTopView.setBackVisible(true);
	}
	
	private void requestData(){
		ApiClient.getInstance().fetchRedPacketList(mType, startId, endId).enqueue(new BaseApiCallback<RedPacketRespone>() {
			@Override
			public void onFailure(Call<RedPacketRespone> call, Throwable t) {
				super.onFailure(call, t);
				setFinishRefresh();
			}

			@Override
			public void onResponse(Call<RedPacketRespone> call, Response<RedPacketRespone> response) {
				whenFetchRedpacketRecordOk(response.body());
			}
		});
	}
	
	private void whenFetchRedpacketRecordOk(RedPacketRespone response){
		// Ends the refresh indicator before any branch so it stops even on the early return.
		setFinishRefresh();
		if (response != null && response.data != null && response.code == ResponseCode.NYX_CODE_SUCCESS) {
			// An empty first page keeps the previous rows and shows the toast; a non-empty one
			// clears them before appending.
			if (startId == -1) {
				if (response.data.item == null || response.data.item.size() == 0) {
					ToastUtil.showToast(R.string.warm_no_more_redpacket_rece_info);
					return;
				}
				mRedPacketItems.clear();
			}
			startId = response.data.startId;
			
			if (response.data.item != null) {
				mRedPacketItems.addAll(response.data.item);
				updateUI();
			}
			
			// More pages are offered only while the server's cursor is positive.
			setNotifyHasMore(startId > 0);
		}else{
			ToastUtil.showToast(R.string.warm_no_more_redpacket_rece_info);
		}
	}
	
	@Override
	protected void onRefreshMore() {
		requestData();
	}

	@Override
	protected void onRefreshAgain() {
		startId = -1;
		requestData();
	}
	
	@Override
	protected CommonAdapter setAdapter() {
		mAdapter = new CommonAdapter<RedPacketItem>(this,R.layout.activity_redpacket_item, mRedPacketItems) {
			@Override
			protected void convert(ViewHolder viewHolder, RedPacketItem item, int position) {
				TextView nameTv = (TextView) viewHolder.getView(R.id.name);
				TextView timeTv = (TextView) viewHolder.getView(com.l99.R.id.time);
				TextView amountTv = (TextView) viewHolder.getView(R.id.amount);
				TextView descTv  = (TextView) viewHolder.getView(R.id.desc);
				ImageView amountLabelIV  = (ImageView) viewHolder.getView(R.id.amount_label_icon);
				// The shared row layout can hide the count text, so this screen makes it visible.
				if (descTv.getVisibility() == View.GONE ) {
					descTv.setVisibility(View.VISIBLE);
				}
				// A count text containing "过期" is drawn grey, and any other text uses the header
				// colour resource.
				descTv.setTextColor((item.money_count.contains("过期") ?  Color.parseColor("#999999") : mContext.getResources().getColor(R.color.bg_header)));
				descTv.setText(item.money_count);
				// The extra icon shows only when the description contains "随机"; it is hidden
				// explicitly otherwise because a recycled row may still show it from an earlier
				// bind.
				if (item.packet_desc.contains("随机")) {
					amountLabelIV.setVisibility(View.VISIBLE);
				}else{
					amountLabelIV.setVisibility(View.GONE);
				}
				nameTv.setText(item.packet_desc);
				timeTv.setText(com.l99.image2.CommonUtils.formatTimeOrDate(item.create_time));
				amountTv.setText(item.money_desc);
			
			}
		};
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				CommonUtils.trackEvent("redbag_sent_detail");
				Bundle bundle = new Bundle();
				bundle.putInt("redpacketfromtype", 3);
				// Passing the packet id makes the detail screen fetch from the server, and
				// from-type 3 makes it take the avatar, name and comment from that reply.
				bundle.putLong("redpacketid", mRedPacketItems.get(position).give_id);
				ActivityNav.startActivity(CSRedPacketSendAct.this,
						CSRedPacketBedDetailAct.class, bundle,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			}
			
			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});
		
		
		return mAdapter;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtils.trackEvent("redbag_sent_back");
	}
	
}
