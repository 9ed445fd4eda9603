/*
 * Shows a list of strings as fixed-size text rows for AutoPopupWindow and passes the text of a
 * tapped row to an OnAutoPopItemSelectedListener. setItems replaces the list and tells the
 * attached view to redraw.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;

import java.util.List;

public class AutoPopAdapter extends BaseAdapter {
	private List<String> items;
	private Context context;	
	private AutoPopupWindow.OnAutoPopItemSelectedListener itemClickListener;
	private DisplayMetrics metrics;
	private int itemBackgroundRes;

	public AutoPopAdapter(Context context, DisplayMetrics metrics){
		this.context = context;
		this.metrics = metrics;
	}

	public void setItems(List<String> items){
		this.items = items;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AutoPopupWindow.OnAutoPopItemSelectedListener listener){
		this.itemClickListener = listener;
	}

	@Override 
	public int getCount() {
		// A null list counts as empty.
		return items==null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return (items==null || items.size()==0) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String text = items.get(position);
		ViewHolder holder = null;
		View rv = null;
		if(convertView==null){
			holder = this.new ViewHolder();
			rv = LayoutInflater.from(this.context).inflate(R.layout.item_auto_pop, null);
			// The background resource is applied only when it is non-zero.
			if(itemBackgroundRes!=0) rv.setBackgroundResource(itemBackgroundRes);
			holder.textView = (TextView) rv.findViewById(R.id.item_pop_text);
			// Width is half of screenWidthDp scaled by density, and height is 38 dp; screenWidthDp
			// 360 and density 2.0 give 360 by 76 px.
			int w = (int)(DoveboxApp.screenWidthDp/2*metrics.density), 
				h = (int)(38*metrics.density);
			rv.setLayoutParams(new AbsListView.LayoutParams(w, h));
			rv.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			rv = convertView;
		}
		holder.textView.setText(text);
		// The listener is rebound on each call so a recycled row reports its current text;
		// itemClickListener must be set before any tap.
		rv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.onItemSelected(text);
			}
		});
		return rv;
	}

	class ViewHolder{
		TextView textView;
	}
}
