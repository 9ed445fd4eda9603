/*
 * Hosts the my-good-friends screen as two pager tabs, fans at index 0 and focus at index 1, with a
 * radio-button header kept in step with the pager. The page fragments are created lazily in the
 * adapter's getItem and receive this fragment's own arguments, so keys such as friendArr and
 * from_web reach them. The same arguments pick the starting tab and decide whether the header
 * shows the search button. Tapping a tab button moves the pager, and the pager listener updates
 * the checked button and the header background.
 */
package com.l99.ui.newmessage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.ui.newmessage.focusperson.FriendFocusFragment;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragmentV2 extends BaseFrag implements View.OnClickListener {
    private View rootView;
    private RadioGroup tabGroup;
    private RadioButton tabFans, tabFocus;

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;

    private FriendFansFragment fansFragment;
    private FriendFocusFragment focusFragment;
    private ArrayList<String> friendIds;

    /**
     * Set only by the tab buttons in onClick; the search button uses it to choose which tracking
     * event to send.
     */
    private int currentTab;

    @Override
    protected void setHeaderTop(HeaderBackTopView headerView) {
        headerView.setTitle(getActivity().getResources().getString(R.string.my_good_friends));
        headerView.setBackVisible(true);
        // When a friendArr list is passed, the method returns before the search button is added.
        Bundle bundle = getArguments();
        if (bundle != null) {
            friendIds = bundle.getStringArrayList("friendArr");
            if (friendIds != null){
                return;
            }
        }
        headerView.setOptionBackground(R.drawable.btn_search_user_selector);
        headerView.setOptionClickListener("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 0) {
                    trackEvent("fansP_findUser_click");
                } else if (currentTab == 1) {
                    trackEvent("focusP_findUser_click");
                }
                Navigator.openSearch(getActivity());
            }
        });
    }

    private void trackEvent(String event) {
        CommonUtils.trackEvent(event);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_two_button_head, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        tabFans = (RadioButton) rootView.findViewById(R.id.btn01);
        tabFocus = (RadioButton) rootView.findViewById(R.id.btn02);
        tabFans.setOnClickListener(this);
        tabFocus.setOnClickListener(this);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_gift);
        // Both fields are still null here, so the list starts as two empty slots that getItem
        // fills on first request, and getCount is 2 from the start.
        fragments.add(fansFragment);
        fragments.add(focusFragment);
        // Uses the activity's fragment manager, so the page fragments are registered there rather
        // than as children of this fragment.
        pagerAdapter = new FragmentPagerAdapter(getActivity().getFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(final int position) {
                // Fills a slot the first time the pager asks for it and stores the instance in
                // both the list and the matching field.
                if (fragments.get(position) == null) {
                    switch (position) {
                        case 0:
                            fansFragment = new FriendFansFragment();
                            // Passes this fragment's arguments on, which is how FriendFansFragment
                            // reads friendArr and from_web.
                            fansFragment.setArguments(getArguments());
                            fragments.set(position, fansFragment);
                            break;
                        case 1:
                            focusFragment = new FriendFocusFragment();
                            focusFragment.setArguments(getArguments());
                            fragments.set(position, focusFragment);
                            break;
                    }
                }
                return fragments.get(position);
            }
        };
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any drag hides the keyboard so it does not stay open across pages.
                InputMethodUtils.hideSoftInputForView(mActivity, rootView);
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        InputMethodUtils.hideSoftInputForView(mActivity, rootView);
                        // Checking the button keeps the header in step when the page changes by
                        // swiping.
                        tabFans.setChecked(true);
                        tabGroup.setBackgroundResource(R.drawable.bg_mypresent_list_2);
                        break;

                    case 1:
                        tabFocus.setChecked(true);
                        tabGroup.setBackgroundResource(R.drawable.bg_mypresent_list_1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean fromRecommend = bundle.getBoolean("fromFriendRecommend");
            // Opening from a friend recommendation starts on the focus tab.
            if (fromRecommend){
                viewPager.setCurrentItem(1);
            }

            friendIds = bundle.getStringArrayList("friendArr");
            String type = bundle.getString("type", "");
            boolean isFollows = !TextUtils.isEmpty(type) && type.equals("tag_follows");
            boolean fromWeb = bundle.getBoolean("from_web", false);
            // A friendArr list, a web entry or a type of "tag_follows" also start on the focus
            // tab; otherwise the pager stays on fans.
            if (friendIds != null || fromWeb || isFollows) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn01:
                viewPager.setCurrentItem(0);
                currentTab = 0;
                break;

            case R.id.btn02:
                viewPager.setCurrentItem(1);
                currentTab = 1;
                break;
            default:
                break;
        }
    }
}
