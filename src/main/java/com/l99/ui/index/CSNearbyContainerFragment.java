/*
 * Hosts a ViewPager whose single page is a CSNearbySubLastestFrag, created once by
 * NearbyPagerAdapter and given fragmentIndex as its "frag_index" argument. CountHolder events
 * received over EventBus store the count as fragmentIndex, write it into the adapter's argument
 * Bundle and then ask selectPage to switch pages. The fragment registers for events in
 * onCreateView and unregisters in onDestroyView, so events are handled only while its view exists.
 */
package com.l99.ui.index;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.base.CSBaseFragWithoutHeader;
import com.l99.bedchat.R;
import com.l99.notify.CountHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 附近
 *
 */
public class CSNearbyContainerFragment extends CSBaseFragWithoutHeader {
    private ViewPager viewPager;
    private NearbyPagerAdapter pagerAdapter;
    private int currentPage;
    private View rootView;
    /**
     * Only the length of this array is used, as the page count, so there is exactly one page.
     */
    private int[] tabs = new int[]{
            0
    };
    private int fragmentIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The check is there because EventBus throws if an object is registered twice, which could
        // happen if onCreateView runs again before onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = inflater.inflate(R.layout.nearby_container, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The adapter is kept across view recreation, so the same page fragment and argument
        // Bundle are reused.
        if (pagerAdapter == null) {
            // The platform getChildFragmentManager only exists from API 17, so older devices use
            // the fragment's own manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                pagerAdapter = new NearbyPagerAdapter(getChildFragmentManager());
            } else {
                pagerAdapter = new NearbyPagerAdapter(getFragmentManager());
            }
        }
        viewPager.setAdapter(pagerAdapter);
        addPageChangeListener();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private class NearbyPagerAdapter extends FragmentPagerAdapter {
        private CSNearbySubLastestFrag latestFragment;
        Fragment currentFragment;
        /**
         * The Bundle is created once and reused, so onEventMainThread can write a newer frag_index
         * into it.
         */
        private Bundle args;

        NearbyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 builds a fragment, and since getCount is 1 no other position is
            // requested.
            if (position == 0) {
                if (latestFragment == null) {
                    latestFragment = new CSNearbySubLastestFrag();
                }
                if (args == null) {
                    args = new Bundle();
                }
                args.putInt("frag_index", fragmentIndex);
                latestFragment.setArguments(args);
                currentFragment = latestFragment;
            }
            return currentFragment;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }

    private void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                // Records the shown page so that selectPage can skip a switch to the page already
                // shown.
                currentPage = page;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void selectPage(int nPage) {
        // Any positive page number folds to 0. For example, with nPage 3 and currentPage 0, nPage
        // becomes 0, equals currentPage, and setCurrentItem is not called.
        if (nPage>0){
            nPage = 0;
        }
        if (viewPager != null && nPage >= 0 && nPage < tabs.length && currentPage != nPage) {
            viewPager.setCurrentItem(nPage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountHolder countHolder) {
        // The count is kept as fragmentIndex before the page is chosen and is passed on as
        // "frag_index", even though selectPage folds it to 0.
        this.fragmentIndex = countHolder.getCount();
        // Writing into the existing Bundle only works once getItem has created it; before that,
        // getItem later puts the stored fragmentIndex itself.
        if (pagerAdapter != null && pagerAdapter.args != null) {
            pagerAdapter.args.putInt("frag_index", fragmentIndex);
        }
        selectPage(countHolder.getCount());
    }
}
