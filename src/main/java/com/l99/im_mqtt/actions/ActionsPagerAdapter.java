/*
 * Splits a flat list of BaseAction into pages of eight. instantiateItem builds each page's
 * GridView on demand, backed by an anonymous BaseAdapter over the slice [start, end) of the shared
 * list. Cell positions are turned back into list indexes by adding start. mPageCount is computed
 * once in the constructor from the list's size at that time. destroyItem removes pages from the
 * container, and a page is built again when revisited.
 */
package com.l99.im_mqtt.actions;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.bedchat.R;

import java.util.List;

/**
 * Pages of the chat panel's actions: each page is a grid of up to 8 cells (4 columns, 2 rows) with
 * the action's icon and title; tapping a cell calls the action's onClick().
 */
public class ActionsPagerAdapter extends PagerAdapter {
    private static final int ITEM_COUNT_PER_PAGE = 8;
    private static final int COLUMNS = 4;

    private final ViewPager mViewPager;
    private final List<BaseAction> mActions;
    private final int mPageCount;

    public ActionsPagerAdapter(ViewPager viewPager, List<BaseAction> actions) {
        mViewPager = viewPager;
        mActions = actions;
        // This is ceiling division: 9 actions give (9 + 7) / 8 = 2 pages, 8 give 1 and 0 give 0.
        mPageCount = (actions.size() + ITEM_COUNT_PER_PAGE - 1) / ITEM_COUNT_PER_PAGE;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the GridView itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 11 actions, page 1 has start 8 and end min(16, 11) = 11, which gives three cells.
        final int start = position * ITEM_COUNT_PER_PAGE;
        final int end = Math.min(start + ITEM_COUNT_PER_PAGE, mActions.size());
        GridView gridView = new GridView(mViewPager.getContext());
        // Four columns and at most eight cells per page give at most two rows.
        gridView.setNumColumns(COLUMNS);
        // A transparent selector shows no highlight on press.
        gridView.setSelector(android.R.color.transparent);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return end - start;
            }

            @Override
            public BaseAction getItem(int i) {
                return mActions.get(start + i);
            }

            @Override
            public long getItemId(int i) {
                // Ids are absolute list indexes, not cell indexes.
                return start + i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // Recycled cells are reused, and the icon and title are rewritten on every bind so
                // a reused cell shows its new action.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.actions_item_layout, parent, false);
                }
                BaseAction action = getItem(i);
                ((ImageView) convertView.findViewById(R.id.imageView)).setBackgroundResource(action.getIconResId());
                ((TextView) convertView.findViewById(R.id.textView)).setText(action.getTitleId());
                return convertView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // i is the cell index within this page, so adding start reaches the action in the
                // shared list.
                mActions.get(start + i).onClick();
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the GridView that instantiateItem returned.
        container.removeView((View) object);
    }
}
