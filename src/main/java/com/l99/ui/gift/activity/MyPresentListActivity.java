/*
 * Shows two pages of gift lists, received on page 0 and sent on page 1, for either the signed-in
 * user or another account named in the intent. getContainerView inflates the layout through
 * initViews, which also reads the "accountId" and "gender" extras into the shared targetAccountId
 * and the starting page. setTitleTop then compares targetAccountId with the current user's id to
 * pick the title and to decide whether to add the point-shop button. The radio buttons and the
 * pager drive each other: a click moves the pager, and each page selection checks the matching
 * button and swaps the tab bar background.
 */
package com.l99.ui.gift.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.l99.DoveboxApp;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.image2.Logger;
import com.l99.ui.gift.fragment.GiftReceiveFragment;
import com.l99.ui.gift.fragment.GiftSendFragment;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

public class MyPresentListActivity extends BaseAct implements View.OnClickListener {
    private View containerView;
    private ViewPager viewPager;
    private RadioButton receiveButton, sendButton;
    private PresentPagerAdapter pagerAdapter;
    /**
     * Holds the tabs in page order, and its size is also the pager's page count, so it must be
     * filled before the adapter is set.
     */
    private List<RadioButton> tabButtons;
    private View typeBar;

    /**
     * Account whose gifts are shown; 0 means no account was passed, and the screen then behaves as
     * the user's own list.
     */
    private long targetAccountId = 0;


    private long myAccountId = 0;

    public MyPresentListActivity() {
        tabButtons = new ArrayList<RadioButton>();
    }

    @Override
    protected View getContainerView() {
        initViews();
        return containerView;
    }

    /**
     * With targetAccountId 0, or equal to the user's id, the gift history title and the withdrawal
     * button appear. With 123 while the user is 456, the other-user title appears and the method
     * returns before adding the button. If no user is signed in, myAccountId stays 0, so any
     * positive target counts as another user. targetAccountId is set only in initViews, so the
     * result depends on that having run first.
     */
    @Override
    protected void setTitleTop(HeaderBackTopView title) {
        if(DoveboxApp.getInstance().getCurrentUser() != null) {
            myAccountId = DoveboxApp.getInstance().getCurrentUser().account_id;
        }

        if( targetAccountId > 0 && targetAccountId != myAccountId) {
            title.setTitle("Ta的礼物");
        } else {
            title.setTitle(getString(R.string.gift_history));
        }
        title.setBackVisible(true);
        title.getViewTopBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEvent("myGiftP_back_click");
                back();
            }
        });

        if(targetAccountId > 0 && targetAccountId != myAccountId ) {
            return;
        }

        title.setRightButton("提现", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openPointShop(MyPresentListActivity.this);
                CommonUtils.trackEvent("myPageGiftP_shop_click");
            }
        });


    }

    private void back() {
        super.onBackPressed();
    }

    private void initViews() {
        containerView = LayoutInflater.from(this).inflate(R.layout.fragment_mygift_list, null);
        viewPager = (ViewPager) containerView.findViewById(R.id.viewpager_gift);
        receiveButton = (RadioButton) containerView.findViewById(R.id.gift_receive);
        sendButton = (RadioButton) containerView.findViewById(R.id.gift_send);
        typeBar = containerView.findViewById(R.id.list_types);

        receiveButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Added in page order before the adapter exists, because getCount reads this list's size;
        // adding them later would leave the pager with no pages.
        tabButtons.add(receiveButton);
        tabButtons.add(sendButton);
        pagerAdapter = new PresentPagerAdapter(getFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step with swipes. position indexes tabButtons, so it must
                // stay below its size.
                tabButtons.get(position).setChecked(true);
                if (position == 0) {
                    CommonUtils.trackEventWithParam("已收到的礼物","myGiftP_type_choose");
                    typeBar.setBackgroundResource(R.drawable.bg_mypresent_list_2);
                } else if (position == 1) {
                    CommonUtils.trackEventWithParam("已送出的礼物","myGiftP_type_choose");
                    typeBar.setBackgroundResource(R.drawable.bg_mypresent_list_1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        //读取要展示的账号ID
        if( getIntent() != null && getIntent().getExtras() != null) {
            // A missing or non-positive accountId keeps own-list mode and opens page 0.
            targetAccountId = getIntent().getExtras().getLong("accountId", 0);
            if(targetAccountId > 0) {
                // For another account, gender chooses the start page: 1 opens the sent page,
                // checks its button here and returns early, while 0, an absent value (-1) or any
                // other value opens the received page.
                int gender = getIntent().getExtras().getInt("gender", -1);
                if( gender == 0) {
                    viewPager.setCurrentItem(0);
                } else if( gender == 1) {
                    viewPager.setCurrentItem(1);
                    receiveButton.setChecked(false);
                    sendButton.setChecked(true);
                    return;
                } else {
                    viewPager.setCurrentItem(0);
                }
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the pager is moved here; the page-selection listener then updates the checked
        // button and the bar background.
        switch (v.getId()) {
            case R.id.gift_receive:
                viewPager.setCurrentItem(0);
                break;
            case R.id.gift_send:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Builds each page's fragment on demand, and both pages get targetAccountId under "accountId".
     * Only the received page also gets the "MessageGiftFragment" flag set to true. Positions other
     * than 0 and 1 yield null.
     */
    class PresentPagerAdapter extends FragmentPagerAdapter {

        public PresentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.info("getItem", "arg0" + position);
            Fragment fragment = null;
            if (position == 0) {
                fragment = new GiftReceiveFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("MessageGiftFragment", true);
                //传递要查看的账号ID
                bundle.putLong("accountId", targetAccountId);
                fragment.setArguments(bundle);
            } else if (position == 1) {
                fragment = new GiftSendFragment();
                //传递要查看的账号ID
                Bundle bundle = new Bundle();
                bundle.putLong("accountId", targetAccountId);
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabButtons.size();
        }

    }
}
