package com.l99.ui.index;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.tryst.findtryst.FindTrystFragment;

/**
 * The "find people" tab of the main screen: nearby users, recommended users, the charm / rich
 * rankings and others' trysts. SchemeRouter sets toNearby, toRank or toFindTryst before it opens
 * the main screen; the page they name is shown the next time this fragment resumes, and the flags
 * are cleared.
 */
public class FindPersonFragment extends Fragment {

    public static boolean toNearby;
    public static boolean toRank;
    public static boolean toFindTryst;

    static final int PAGE_NEARBY = 0;
    static final int PAGE_RECOMMEND = 1;
    static final int PAGE_RANK = 2;
    static final int PAGE_TRYST = 3;
    private static final String[] TITLES = {"附近", "推荐", "排行", "约会"};

    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabBar = new LinearLayout(getActivity());
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabs = new TextView[TITLES.length];
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TITLES.length; i++) {
            final int page = i;
            TextView tab = new TextView(getActivity());
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs[i] = tab;
        }
        root.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(getActivity());
        viewPager.setId(View.generateViewId());
        viewPager.setOffscreenPageLimit(TITLES.length);
        viewPager.setAdapter(new FindPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        markTab(PAGE_NEARBY);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        int page = pendingPage();
        if (page >= 0 && viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    /** The page the router asked for, or -1; the flags are cleared. */
    static int pendingPage() {
        int page = -1;
        if (toRank) {
            page = PAGE_RANK;
        } else if (toFindTryst) {
            page = PAGE_TRYST;
        } else if (toNearby) {
            page = PAGE_NEARBY;
        }
        toNearby = false;
        toRank = false;
        toFindTryst = false;
        return page;
    }

    private void markTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == position ? Color.BLACK : Color.GRAY);
        }
    }

    private static class FindPagerAdapter extends FragmentPagerAdapter {

        FindPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_RECOMMEND:
                    return new CSPersonRecommendFragment();
                case PAGE_RANK:
                    return new RankFragment();
                case PAGE_TRYST:
                    return new FindTrystFragment();
                default:
                    return new CSNearbyContainerFragment();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
