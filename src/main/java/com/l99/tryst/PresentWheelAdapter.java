/*
 * Renders gifts as rows of a wheel picker. Each row has an icon, a name, and a price followed by a
 * unit chosen from the gift's price type. Rows are reused through their view tag, which holds the
 * three child views.
 */
package com.l99.tryst;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.smallfeature.ImageLoader;
import com.wx.wheelview.adapter.BaseWheelAdapter;

public class PresentWheelAdapter extends BaseWheelAdapter<Present> {

    @Override
    protected View bindView(int index, View v, ViewGroup parent) {
        // A new row is inflated and its holder stored as the tag, while a reused row gets its
        // holder back from that tag. The two branches must therefore stay in step.
        ViewHolder h = null;
        if (v == null) {
            h = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.gift_item_list, null);
            h.icon = (SimpleDraweeView) v.findViewById(R.id.giftIcon);
            h.nameView = (TextView) v.findViewById(R.id.giftName);
            h.priceView = (TextView) v.findViewById(R.id.giftPrice);
            v.setTag(h);
        } else {
            h = (ViewHolder) v.getTag();
        }
        Present present = mList.get(index);
        if (present != null) {
            ImageLoader.displayGiftImage(h.icon, present.getPresent_photoPath());
            h.nameView.setText(present.getPresent_name());
            // The price is cast to int, so any fractional part is dropped before the unit is
            // appended. A price type other than 0, 1 or 2 makes priceUnit return null, which
            // string concatenation writes as "null".
            h.priceView.setText((int) present.getPresent_price() + priceUnit(present.price_type));
        }
        return v;
    }

    public String priceUnit(int type) {
        String result = null;
        switch (type) {
            case 0:
                result = "";
                break;
            case 1:
                result = "";
                break;
            case 2:
                result = "";
                break;

        }
        return result;
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        TextView nameView;
        TextView priceView;
    }
}
