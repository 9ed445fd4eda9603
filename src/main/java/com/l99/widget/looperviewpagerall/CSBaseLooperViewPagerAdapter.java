/*
 * Base adapter for a looping ViewPager: it reports Integer.MAX_VALUE pages and folds each page
 * position onto the subclass's real item count.
 */
package com.l99.widget.looperviewpagerall;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 返回的是Integer.max_value，实际中需要的是其去余后的position
 * 所以必须继承此adapter且需要实现相关方法
 */
public abstract class CSBaseLooperViewPagerAdapter extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 real items, page 30001 becomes index 1. With zero items, index 0 is
        // requested instead of dividing by zero.
        return instantItem(container, getRealCount() == 0 ? 0
                : position % getRealCount());
    }

    public abstract int getRealCount();

    /**
     * Must return the View it adds to the container, because destroyItem casts the object back to
     * View and isViewFromObject compares by identity.
     */
    public abstract Object instantItem(ViewGroup container, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
