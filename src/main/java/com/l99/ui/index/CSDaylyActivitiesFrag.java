/*
 * Shows a horizontal strip of three tabs above a ViewPager with one sub-page per tab, and keeps
 * the two in step. The tab set depends on the "latest" argument. Tapping a tab moves the pager to
 * it, and a page change marks its tab selected. Both go through selectTab, whose slide flag stops
 * a page change from moving the pager again. Each page is a CommonLatestActvitiesSubFrag that
 * receives its position through the "index" argument.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.api.nyx.data.TabBean;
import com.l99.bedchat.R;
import com.l99.interfaces.OnItemClickListener;
import com.l99.liveshow.WrapLinearLayoutManager;
import com.l99.ui.index.adapter.ActivityTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日活动页
 */
public class CSDaylyActivitiesFrag extends Fragment {


    private RecyclerView tabRecycler;
    private Activity activity;
    private LinearLayoutManager layoutManager;
    private ActivityTabAdapter tabAdapter;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private List<TabBean> tabs = new ArrayList<>();
    private boolean latest;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.latest_activities_frag, null);
        initViews(view);
        bindListeners();
        return view;
    }

    private void bindListeners() {
        tabAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectTab(position, false);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Marks the tab at position as selected and every other tab as not selected, then redraws the
     * strip; positions at or beyond the tab count are ignored. slide is true when the pager itself
     * changed page, so setCurrentItem is skipped and the same page is not selected again.
     */
    private void selectTab(int position, boolean slide) {
        if (position < tabs.size()) {
            for (int index = 0; index < tabs.size(); index++) {
                if (position == index) {
                    tabs.get(index).setSelected(true);
                    if (!slide && viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                } else {
                    tabs.get(index).setSelected(false);
                }
            }
            tabAdapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view) {
        tabRecycler = (RecyclerView) view.findViewById(com.iqcong.qingcongqi.R.id.recyclerView);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        layoutManager = new WrapLinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycler.setLayoutManager(layoutManager);
        Bundle bundle = getArguments();
        latest = true;
        tabs.clear();
        // A bundle without the key counts as latest, but a null bundle falls to the else branch
        // and gets the second tab set.
        if (bundle != null && bundle.getBoolean("latest", true)) {
            latest = true;
            tabs.add(new TabBean("最新", true));
            tabs.add(new TabBean("赚银币", false));
            tabs.add(new TabBean("狼人杀", false));
        } else {
            latest = false;
            tabs.add(new TabBean("充值送好礼", true));
            tabs.add(new TabBean("三国杀", false));
            tabs.add(new TabBean("more", false));

        }

        // The adapters are created only after tabs is filled, since the pager's getCount reads
        // tabs.size().
        tabAdapter = new ActivityTabAdapter(activity, tabs);
        tabRecycler.setAdapter(tabAdapter);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        pagerAdapter.notifyDataSetChanged();
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet,
         * so each page is built once with its index.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new CommonLatestActvitiesSubFrag();
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }
}
