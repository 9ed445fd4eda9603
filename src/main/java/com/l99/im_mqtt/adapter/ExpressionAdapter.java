/*
 * Each string item is turned into a drawable resource id at bind time through getIdentifier on the
 * app's package. The image is shown in row_expression's ImageView, and recycled rows are reused.
 */
package com.l99.im_mqtt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.l99.bedchat.R;

import java.util.List;

/**
 * Emoji grid cells: each item is a drawable name (new_ee_N or delete_expression) shown as its
 * image.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        // getIdentifier returns 0 when no drawable has that name.
        int resId = getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName());
        imageView.setImageResource(resId);
        return convertView;
    }
}
