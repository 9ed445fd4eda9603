/*
 * Lists the red packets the user received, page by page, inside a pull-to-refresh list.
 * requestData asks for list type 1 with the startId cursor, and whenFetchRedpacketRecordOk appends
 * each page to the adapter's list and stores the server's next cursor. A refresh resets the cursor
 * to -1. The next good reply then replaces the list instead of appending to it.
 */
package com.l99.im_mqtt.ui;

import android.graphics.Color;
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
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSRedPacketReceAct extends BaseRefreshListAct{

	CommonAdapter mAdapter;
	final int mType = 1;
	/**
	 * Paging cursor: -1 requests the first page, and after each reply it holds the server's
	 * startId; endId is never changed and is always sent as -1.
	 */
	long startId = -1;
	long endId = -1;
	/**
	 * The same list instance is handed to the adapter in setAdapter, so it is changed in place and
	 * shown through updateUI.
	 */
	private List<RedPacketItem> mRedPacketItems = new ArrayList<RedPacketRespone.RedPacketItem>();
	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setTitle("收到的红包");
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
		// Stops the refresh indicator first so it ends on every path, including the early return
		// below.
		setFinishRefresh();
		if (response != null && response.data != null && response.code == ResponseCode.NYX_CODE_SUCCESS) {
			// An empty first page shows the toast and keeps whatever was listed before; a
			// non-empty first page clears the old rows before adding.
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
			
			// A cursor of 0 or less ends load-more; for example, a reply with startId 0 disables
			// further paging.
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
				nameTv.setText(item.packet_desc);
				timeTv.setText(com.l99.image2.CommonUtils.formatTimeOrDate(item.create_time));
				amountTv.setText(item.money_desc);
			
			}
		};
		
		
		return mAdapter;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtils.trackEvent("redbag_receive_back");
	}
}
