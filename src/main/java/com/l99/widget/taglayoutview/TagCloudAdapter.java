/*
 * Adapts a list of strings to TextView tags that share one background resource and one text colour
 * given at construction; a passed-in TextView is reused and rebound.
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
 * Plain text tags on one background and in one text colour (the interest tags of the profile
 * editor).
 */
public class TagCloudAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> tags;
    private final int backgroundRes;
    private final int textColor;

    public TagCloudAdapter(Context context, List<String> tags, int backgroundRes, int textColor) {
        this.context = context;
        this.tags = tags;
        this.backgroundRes = backgroundRes;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView assume a real list.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding is 6 dp top and bottom and 12 dp left and right; at density 3 that is 18 and 36
        // px.
        int pad = (int) (context.getResources().getDisplayMetrics().density * 6);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        tv.setTextColor(textColor);
        tv.setText(tags.get(position));
        // A background resource of 0 means no background is set.
        if (backgroundRes != 0) {
            tv.setBackgroundResource(backgroundRes);
        }
        return tv;
    }
}
