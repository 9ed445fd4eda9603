/*
 * Adapts a list of TagItem values to TextView tags, reusing a passed-in TextView and rebinding
 * text, icon, padding and background on each call.
 */
package com.l99.widget.taglayoutview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The tags of a user's space: each a text with an optional icon on its left and a background.
 */
public class TagAdapter extends BaseAdapter {

    private final Context context;
    private final List<TagItem> items;

    public TagAdapter(Context context, List<TagItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem and getView still need a real list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        TagItem item = items.get(position);
        // Padding is 6 dp top and bottom and 12 dp left and right: at density 2 that is 12 and 24
        // px, with 6 px between icon and text.
        int pad = (int) (context.getResources().getDisplayMetrics().density * 6);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        tv.setText(item.text);
        // An iconRes of 0 leaves the left drawable empty.
        tv.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        tv.setCompoundDrawablePadding(pad / 2);
        // Only a non-zero background resource is applied.
        if (item.bgRes != 0) {
            tv.setBackgroundResource(item.bgRes);
        }
        return tv;
    }

    public static class TagItem {
        public String text;
        public int iconRes;
        public int bgRes;
    }
}
