/*
 * Pages a ViewPager through a prebuilt list of views. Each page's object is the view itself: it is
 * added when the pager instantiates the position, removed when the pager destroys it, and matched
 * by identity in isViewFromObject.
 */
package com.l99.stickers.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class StickerPageAdapter extends PagerAdapter {
    private static int PAGE_SIZE = 16;
    List<View> pages;
    int count;

    @Override
    public int getCount() {
        // The count comes from its own field, so every position below it must have a view in
        // pages.
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }
}
