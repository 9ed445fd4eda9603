package com.l99.ui.index.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.l99.api.nyx.data.GuideType;
import com.l99.ui.index.CSReadPageFragment;

import java.util.List;

public class CSReadFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<GuideType> guideTypes;

    public CSReadFragmentPagerAdapter(FragmentManager fm, List<GuideType> guideTypes) {
        super(fm);
        // Keeps the caller's list itself, not a copy, so changes to it reach the pager only after
        // notifyDataSetChanged().
        this.guideTypes = guideTypes;
    }

    /**
     * Returns an empty fragment for a null list, a null entry or type_id 35. Otherwise it builds a page for
     * that entry; position must be below getCount().
     */
    @Override
    public Fragment getItem(int position) {
        // type 35 gets an empty page fragment
        if (guideTypes != null && guideTypes.get(position) != null &&
                guideTypes.get(position).type_id == 35) {
            return new Fragment();
        } else if (guideTypes != null && guideTypes.get(position) != null) {
            return CSReadPageFragment.newInstance(guideTypes.get(position));
        }
        return new Fragment();
    }


    @Override
    public int getCount() {
        return guideTypes == null ? 0 : guideTypes.size();
    }

    /**
     * Titles come from name; a null entry gets an empty title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (guideTypes != null && guideTypes.get(position) != null) {
            return guideTypes.get(position).name;
        } else {
            return "";
        }
    }
}
