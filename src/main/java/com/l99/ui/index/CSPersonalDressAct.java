/*
 * Hosts a two-page dressing screen: a pager of two CSPersonalDressFrag pages, a pair of tabs and a
 * PersonalDressHeaderView shared by both pages. Tapping a tab moves the pager, and each page
 * change restyles the tabs and shows that page's last reported pendant in the header. Pages report
 * a chosen pendant through EventBus PendantCount events, which the activity caches per page and
 * stores in AppSessionState. PendantItem events only set a flag that the next onResume checks.
 * Pager position p corresponds to item index p + 1.
 */
package com.l99.ui.index;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.api.nyx.data.PersonalDressResponse.Pendant;
import com.l99.base.SimpeBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.notify.PendantCount;
import com.l99.notify.PendantItem;
import com.l99.widget.PersonalDressHeaderView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个性装扮
 */

public class CSPersonalDressAct extends SimpeBaseAct implements View.OnClickListener
{
    private ViewPager pager;
    private PersonalDressHeaderView headerView;
    private TextView avatarTab;
    private TextView hallTab;

    /**
     * Last pendant reported by each page, shown again in the header when the user switches back to
     * that page; null until that page posts a PendantCount.
     */
    private Pendant avatarPendant;
    private Pendant hallPendant;
    /**
     * Set by a PendantItem event and consumed by refreshHeader on the next onResume, so the header
     * update waits until this activity is in front again.
     */
    private boolean pendingRefresh;
    private Pendant pendingPendant;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, ActivityCompat.getColor(this, R.color.ff1e072e));
        setContentView(R.layout.personal_dress);
        pager = (ViewPager) findViewById(R.id.viewPager);
        headerView = (PersonalDressHeaderView) findViewById(R.id.headerView);
        avatarTab = (TextView) findViewById(R.id.avatarTab);
        hallTab = (TextView) findViewById(R.id.hallTab);

        DressPagerAdapter adapter = new DressPagerAdapter(getFragmentManager());
        pager.setAdapter(adapter);
        // Starts on the avatar page with an empty header, because no page has reported a pendant
        // yet.
        avatarTab.setSelected(true);
        showCategory(false, null);
        setupListeners();

        // Registers only after the pager and header exist, because both event handlers use them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Drops the per-index pendants that the pages and event handlers stored during this visit.
        AppSessionState.getInstance().clearPendants();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The slide transition must come after super.onBackPressed, which starts the finish it
        // animates.
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    private void setupListeners()
    {
        avatarTab.setOnClickListener(this);
        hallTab.setOnClickListener(this);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Position 0 is the avatar page and position 1 is the hall page, matching the
                // adapter's item_index 1 and 2.
                switch (position)
                {
                    case 0:
                        showCategory(false, avatarPendant);
                        break;
                    case 1:
                        showCategory(true, hallPendant);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        refreshHeader();
    }

    private void refreshHeader()
    {
        if (pager == null)
        {
            return;
        }
        if (pendingRefresh)
        {
            pendingRefresh = false;
            int item = pager.getCurrentItem();
            // Converts the pager position to an item index, so position 1 reads the hall pendant
            // stored under index 2.
            Pendant pendant = AppSessionState.getInstance().getPendant(item + 1);
            // The unlock button is refreshed only when the pendant from the PendantItem event has
            // the same id as the one stored for the visible page.
            if (pendingPendant != null && pendant != null && pendingPendant.getId() == pendant.getId() && headerView != null)
            {
                headerView.updateUnlockButton(pendant);
            }
        }
    }

    private void showCategory(boolean hall, Pendant pendant)
    {
        avatarTab.setSelected(!hall);
        hallTab.setSelected(hall);
        headerView.setPendant(pendant, hall);
        CommonUtils.trackEventWithParam(hall ? "大厅背景" : "挂件", "characterP_category_click");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.avatarTab:
                pager.setCurrentItem(0);
                break;
            case R.id.hallTab:
                pager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Example: index 2 arriving while position 1 is shown gives true == true, so the header
     * updates. Index 1 arriving at position 1 is only cached and appears when the user returns to
     * page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PendantCount event)
    {
        // Item index 2 means the hall page and any other index is treated as the avatar page.
        // The header and tab are updated only when the posting page is the visible one.
        if ((event.getItemIndex() == 2) == (pager.getCurrentItem() == 1))
        {
            showCategory(event.getItemIndex() == 2, event.getPendant());
        }
        if (event.getItemIndex() == 2)
        {
            hallPendant = event.getPendant();
        }
        else
        {
            avatarPendant = event.getPendant();
        }
        // Stored under the event's own item index, where refreshHeader and the fragments look it
        // up.
        AppSessionState.getInstance().putPendant(event.getPendant(), event.getItemIndex());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PendantItem event)
    {
        pendingRefresh = true;
        pendingPendant = event.getPendant();
    }

    /**
     * Builds the two pages, passing item_index 1 or 2 so each fragment loads its own category.
     */
    private class DressPagerAdapter extends FragmentPagerAdapter
    {
        DressPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("item_index", 1);
                    CSPersonalDressFrag fragment = new CSPersonalDressFrag();
                    fragment.setArguments(bundle);
                    return fragment;
                }
                case 1:
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("item_index", 2);
                    CSPersonalDressFrag fragment = new CSPersonalDressFrag();
                    fragment.setArguments(bundle);
                    return fragment;
                }
            }
            // Never reached, because getCount limits positions to 0 and 1.
            return null;
        }
    }
}
