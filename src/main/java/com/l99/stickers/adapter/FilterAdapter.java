/*
 * Shows the photo filter choices as a list of thumbnail-and-name rows. Three parallel arrays,
 * indexed by list position, hold each filter's numeric id, thumbnail drawable and name string, so
 * they must stay the same length and order. One selected position is kept in the adapter; getView
 * highlights that row and shows its check mark. setSelected only stores the index, so the
 * highlight moves once the list rebinds its views.
 */
package com.l99.stickers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.stickers.R;

public class FilterAdapter extends BaseAdapter {
    /**
     * Static so getFilterId can map a position to a filter id without an adapter instance;
     * position 1 maps to 17.
     */
    private static Integer[] FILTER_IDS = new Integer[]{0, 17, 8, 10, 1, 18, 16};
    private Integer[] THUMBNAILS = new Integer[]{R.mipmap.nofilter, R.mipmap.filter1, R.mipmap.filter2, R.mipmap.filter3,
            R.mipmap.filter4, R.mipmap.filter5, R.mipmap.filter6};

    private Integer[] FILTER_NAMES = new Integer[]{R.string.lj_none, R.string.lj_valencia, R.string.lj_liu_nian, R.string.lj_memory,
            R.string.lj_japen, R.string.lj_oldpicture, R.string.lj_inkwell};

    private LayoutInflater inflater;
    private Context context;
    /**
     * Defaults to 0, so the first entry (the no-filter thumbnail) starts highlighted.
     */
    private int selected;


    public FilterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return FILTER_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name's string resource id as an Integer, not the text itself.
        return FILTER_NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is the filter id, not the position; position 2 gives 8.
        return FILTER_IDS[position];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        // A new row is inflated only when none is recycled; the holder kept in the tag saves
        // repeated view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_filter, null);
            holder = new FilterViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.angel);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.name = (TextView) convertView.findViewById(R.id.angel_name);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }
        holder.name.setText(FILTER_NAMES[position]);
        holder.image.setImageResource(THUMBNAILS[position]);
        // Both branches set the background and the mark, because a recycled row may still show a
        // previous row's highlight.
        if (selected == position) {
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.bg_title));
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.image.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            holder.selectedMark.setVisibility(View.GONE);
        }
        return convertView;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    private class FilterViewHolder {
        ImageView image;
        ImageView selectedMark;
        TextView name;
    }

    /**
     * Valid indices are 0 to 6, one per filter; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getFilterId(int index) {
        return FILTER_IDS[index];
    }
}
