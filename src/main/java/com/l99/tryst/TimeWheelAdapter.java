/*
 * Shows plain strings as rows of a wheel picker. Each row is inflated once and then reused through
 * its view tag, which holds the label view.
 */
package com.l99.tryst;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.wx.wheelview.adapter.BaseWheelAdapter;

public class TimeWheelAdapter extends BaseWheelAdapter<String> {

    @Override
    protected View bindView(int index, View v, ViewGroup parent) {

        ViewHolder h = null;
        if (v == null) {
            h = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.item_list, null);
            h.label = (TextView) v.findViewById(R.id.item_name);
            v.setTag(h);
        } else {
            h = (ViewHolder) v.getTag();
        }

        // The row text is the string at this index, so the data list order is the order shown on
        // the wheel.
        h.label.setText(mList.get(index));

        return v;
    }

    static class ViewHolder {
        TextView label;
    }
}
