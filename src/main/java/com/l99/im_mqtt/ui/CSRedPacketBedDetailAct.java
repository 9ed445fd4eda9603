/*
 * Shows one red packet's details: a header with the sender's avatar, name, greeting, amount and
 * coin type, above a list of who claimed how much. Extras from the launching intent pick the mode.
 * With a packet id, the claim list starts empty, and the header and list are filled when the
 * detail request returns. Without an id, the claim list and amounts come straight from the bundle.
 * From-type 3, sent by the sent-packets screen, waits for the server to supply the sender's
 * avatar, name and comment. Every view is built in getContainerView before the response handler
 * can touch it.
 */
package com.l99.im_mqtt.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.im_mqtt.bean.RedPacketRespone;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSRedPacketBedDetailAct extends BaseAct {

	int mFromType;
	String mPath;
	String mName;
	String mText;
	/**
	 * Boxed id read with a default of -1, so -1 means no id was passed and the bundle carries the
	 * packet data itself.
	 */
	Long mRedPacketId;
	TextView myAmountTv;
	TextView myAmountType;
	TextView myAmountLabelTv;
	TextView descTv;
	TextView nameTv;
	TextView textTv;
	SimpleDraweeView mAvatarIv;
	View textLabel;
	RedPacketBedDetailAdapter mAdapter;
	ListView mListView;
	/**
	 * Backing data for the claim list; the server reply replaces the whole list rather than
	 * appending to it.
	 */
	List<RedPacketRespone.RedPacketItem> mRedPacketItems;
	
	View mHeaderView;
	
	
	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		// The shared title bar is hidden because the inflated detail layout supplies its own back
		// control, wired below.
		headerBackTopView.setVisibility(View.GONE);
	}
	
	@Override
	protected View getContainerView() {
		mRootView.setBackgroundColor(Color.WHITE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFromType = bundle.getInt("redpacketfromtype");
			mRedPacketId = bundle.getLong("redpacketid" , -1);
			mPath = bundle.getString("redpacketpath");
			mName = bundle.getString("redpacketname");
			mText = bundle.getString("redpackettext");
		}
		
		// When an id was passed, the list starts empty so getCount returns zero until the reply
		// arrives; otherwise the claim rows arrive as a serialized list under "response".
		if (mRedPacketId != -1) {
			mRedPacketItems = new ArrayList<RedPacketRespone.RedPacketItem>();
		}else{
			mRedPacketItems = (List<RedPacketRespone.RedPacketItem>) bundle.getSerializable("response");
		}
		
		//header view
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_redpacket_datail, null);
		
		//back button event setting
		mHeaderView.findViewById(R.id.view_back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// get each text view
		myAmountTv = (TextView) mHeaderView.findViewById(R.id.amount);
		myAmountType = (TextView) mHeaderView.findViewById(R.id.amount_type);
		myAmountLabelTv = (TextView) mHeaderView.findViewById(R.id.amount_label);
		textLabel = mHeaderView.findViewById(R.id.text_label);
		descTv = (TextView) mHeaderView.findViewById(R.id.desc);
		mAvatarIv = (SimpleDraweeView) mHeaderView.findViewById(R.id.iamgeview);
		nameTv = (TextView) mHeaderView.findViewById(R.id.name);
		textTv = (TextView) mHeaderView.findViewById(com.l99.R.id.text);
		ImageLoader.displayServerImage(mAvatarIv, mPath);
		// Type 3 leaves name and greeting unset here because whenFetchRedpacketDetailOk fills them
		// from the reply; for other types a name "A" gives the title "A的红包".
		if (mFromType != 3) {
			nameTv.setText(mName+"的红包");
			textTv.setText(mText);
		}
		
		//list view setting
		mListView = new ListView(this);
		mListView.setDivider(null);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setCacheColorHint(0);
		// The detail layout is added as a list header before setAdapter, so the header and the
		// claim rows scroll together as one list.
		mListView.addHeaderView(mHeaderView);
		mAdapter = new RedPacketBedDetailAdapter();
		mListView.setAdapter(mAdapter);
		
		// A real id starts the network fetch; otherwise the amount, coin type and description come
		// from the bundle, and the amount label is always made visible on that path.
		if (mRedPacketId != -1) {
			/***
			 * 网络请求获取红包详情
			 */
			initData();
		}else if (bundle != null) {
			/***
			 * client 传过来的红包数据  
			 */
			myAmountTv.setText(""+bundle.getDouble("redpacketmoney"));
			// Money type 1 maps to the gold-coin label and 2 to the silver-coin label; any other
			// value leaves the layout's default text.
			if (bundle.getInt("redpacketmoneytype") == 1) {
				myAmountType.setText("金币");
			}else if (bundle.getInt("redpacketmoneytype") == 2) {
				myAmountType.setText("银币");
			}
			myAmountLabelTv.setVisibility(View.VISIBLE);
			descTv.setText(bundle.getString("redpacketdesc"));
		}
		
		return mListView;
	}
	
	/**
	 * Asynchronous request; only onResponse is overridden here, so on failure the header and empty
	 * list stay as built.
	 */
	private void initData() {
		ApiClient.getInstance().fetchRedPacketDetail(mRedPacketId).enqueue(new BaseApiCallback<RedPacketRespone>() {
			@Override
			public void onResponse(Call<RedPacketRespone> call, Response<RedPacketRespone> response) {
				whenFetchRedpacketDetailOk(response.body());
			}
		});
	}
	
	private void whenFetchRedpacketDetailOk(RedPacketRespone response){
		// A missing body, missing data or non-success code changes nothing, leaving what
		// getContainerView set.
		if (response != null && response.data != null && response.code == ResponseCode.NYX_CODE_SUCCESS) {
			
			/*******
			 * 刷新 红包详情 金额数字  以及  金币银币说明
			 */
			if (response.data.money != 0) {
				myAmountTv.setText(""+response.data.money);
			}
			if (response.data.money_type == 1) {
				myAmountType.setText("金币");
			}else if (response.data.money_type == 2) {
				myAmountType.setText("银币");
			}
			
			descTv.setText(response.data.desc);
			
			/*******
			 * 刷新领取红包的人的领取金额列表
			 */
			if (response.data.item != null) {
				// Swapping the field is enough because the adapter reads mRedPacketItems on every
				// call; notifyDataSetChanged then redraws the rows.
				mRedPacketItems = response.data.item;
				mAdapter.notifyDataSetChanged();
			}
			
			/******
			 *  刷新  红包自带的 发送的 金额 以及来自来自某人的红包等等 
			 */
			if (mFromType == 3) {
				mPath = response.data.avatar;
				mName = response.data.name;
				mText = response.data.comment;
				ImageLoader.displayServerImage(mAvatarIv, mPath);
				nameTv.setText(mName+"的红包");
				textTv.setText(mText);
				if (response.data.money != 0) {
					myAmountLabelTv.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
	}
	
	
	/**
	 * Reads the activity's mRedPacketItems on each call, so a swapped list is picked up after a
	 * notify.
	 */
	private class RedPacketBedDetailAdapter extends BaseAdapter{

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
			// Rows are recycled: a holder is built once per inflated row and kept in its tag, and
			// each bind resets all four fields from the item at the given position.
			if (convertView == null) {
				convertView = LayoutInflater.from(CSRedPacketBedDetailAct.this).inflate(R.layout.activity_redpacket_datail_item, null);
				ViewHolder holder = new ViewHolder();
				holder.avatarAIV = (SimpleDraweeView) convertView.findViewById(R.id.iamgeview);
				holder.nameTv = (TextView) convertView.findViewById(R.id.name);
				holder.timeTv = (TextView) convertView.findViewById(com.l99.R.id.time);
				holder.amountTv = (TextView) convertView.findViewById(R.id.amount);
				
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ImageLoader.displayServerImage(holder.avatarAIV, mRedPacketItems.get(position).avatar);
			holder.nameTv.setText(mRedPacketItems.get(position).name);
			holder.timeTv.setText(com.l99.image2.CommonUtils.formatTimeOrDate(mRedPacketItems.get(position).create_time));
			holder.amountTv.setText(mRedPacketItems.get(position).money_desc);
			return convertView;
		}
	
	 
	}
	private class ViewHolder{
		SimpleDraweeView avatarAIV;
		TextView nameTv;
		TextView timeTv;
		TextView amountTv;
	}
	
	
	@Override
	protected void onDestroy() {
		// Logs an analytics event whenever the screen is destroyed, before the base teardown.
		CommonUtils.trackEvent("redbag_back2");
		super.onDestroy();
	}
}
