/*
 * Feeds a ListView with Country rows, each showing the country name and, on the first row of each
 * letter group, a letter header. getView reuses row views through a ViewHolder kept in the view
 * tag, and getLetterPosition decides which rows show a header.
 */
package com.l99.ui.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.bedchat.R;

import java.util.List;

public class CountryAdapter extends BaseAdapter {
    /**
     * Held by reference; setCountries swaps the list and refreshes the view.
     */
    private List<Country> countries = null;
    private Context context;

    public CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Country country = countries.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.country_name);
            holder.letterView = (TextView) convertView.findViewById(R.id.country_name_letter);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // A header shows only on the first index that holds this letter. For letters A, A, B, rows
        // 0 and 2 get headers and row 1 hides its header. Rows that share a letter must be
        // adjacent, or later runs of that letter get no header.
        int letterPosition = getLetterPosition(countries.get(position).getLetter());
        if (position == letterPosition) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(Character.toString(country.getLetter()));
        } else {
            holder.letterView.setVisibility(View.GONE);
        }
        holder.nameView.setText(countries.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView letterView;
    }

    /**
     * 获取首字母在列表中位置
     *
     * @param c 首字母
     */
    public int getLetterPosition(char c) {
        // Scans linearly from index 0 on every call and returns -1 when no country has the letter.
        for (int i = 0; i < getCount(); i++) {
            if (countries.get(i).getLetter() == c) {
                return i;
            }
        }
        return -1;
    }
}
