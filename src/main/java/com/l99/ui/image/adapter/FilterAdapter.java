/*
 * Supplies a grid of image filter choices, each shown as a thumbnail drawable and a name string
 * taken from two parallel arrays at the same position. getView reuses recycled cells through a
 * ViewHolder kept in the view tag. It highlights the cell whose position equals selectedIndex.
 */
package com.l99.ui.image.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.bedchat.R;

public class FilterAdapter extends BaseAdapter{

	/**
	 * Position of the highlighted filter. It starts at 0, the first entry, and the highlight moves
	 * only when getView runs again for the affected cells.
	 */
	public int selectedIndex;
	public LayoutInflater inflater;
    /**
     * Read at the same index as filterNames, so both arrays must keep the same order and length;
     * getCount uses the length of filterNames.
     */
    private Integer[] filterImages = new Integer[] {
		R.drawable.lj_none,
		R.drawable.lj_japen,
		R.drawable.lj_lomo,
		R.drawable.lj_ming,
		R.drawable.lj_warm,
		R.drawable.lj_baw,
		R.drawable.lj_bright,
		R.drawable.lj_pink,
		R.drawable.lj_liu_nian,
		R.drawable.lj_retro,
		R.drawable.lj_memory,
		R.drawable.lj_emboss,
		R.drawable.lj_sketch,
		R.drawable.lj_perspective,
		R.drawable.lj_shrek,
		R.drawable.lj_blue,
	};

	private Integer[] filterNames = new Integer[] {
		R.string.lj_none,
		R.string.lj_japen,
		R.string.lj_lomo,
		R.string.lj_ming,
		R.string.lj_warm,
		R.string.lj_baw,
		R.string.lj_bright,
		R.string.lj_pink,
		R.string.lj_liu_nian,
		R.string.lj_retro,
		R.string.lj_memory,
		R.string.lj_emboss,
		R.string.lj_sketch,
		R.string.lj_perspective,
		R.string.lj_shrek,
		R.string.lj_blue,
	};

	public FilterAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.editimage_gv_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.angel);
			holder.name = (TextView) convertView.findViewById(R.id.angel_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(filterNames[position]);
		holder.image.setImageResource(filterImages[position]);
		// The plain background is set on every bind because a recycled cell may still carry the
		// highlight from an earlier position.
		holder.image.setBackgroundResource(R.drawable.filter_black);
		if (selectedIndex == position) {
			holder.image.setBackgroundResource(R.drawable.main_color_drawable);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return filterNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed string resource id, not the text.
		return filterNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
	}

}
