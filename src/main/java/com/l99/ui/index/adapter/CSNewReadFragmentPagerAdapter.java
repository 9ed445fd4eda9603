package com.l99.ui.index.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.l99.api.nyx.data.GuideType;
import com.l99.ui.index.CSNewReadPageFragment;

import java.util.List;

public class CSNewReadFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<GuideType> guideTypes;

    public CSNewReadFragmentPagerAdapter(FragmentManager fm, List<GuideType> guideTypes) {
        super(fm);
        // Keeps the caller's list itself, not a copy, so changes to it reach the pager only after
        // notifyDataSetChanged().
        this.guideTypes = guideTypes;
    }

    /**
     * Returns an empty fragment for a null list, a null entry or the excluded category id. Otherwise it builds
     * a page for that entry; position must be below getCount().
     */
    @Override
    public Fragment getItem(int position) {
        // this category id gets an empty page fragment
        if (guideTypes != null && guideTypes.get(position) != null &&
                "595f458d81cbccf5a940335d".equals(guideTypes.get(position).getId())) {
            return new Fragment();
        } else if (guideTypes != null && guideTypes.get(position) != null) {
            return CSNewReadPageFragment.newInstance(guideTypes.get(position));
        }
        return new Fragment();
    }


    @Override
    public int getCount() {
        return guideTypes == null ? 0 : guideTypes.size();
    }

    /**
     * A null entry gets an empty title instead of failing.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (guideTypes != null && guideTypes.get(position) != null) {
            return guideTypes.get(position).getCategory_name();
        } else {
            return "";
        }
    }
}
