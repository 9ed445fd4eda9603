/*
 * Shows a two-page ViewPager, with the private message list on page 0 and all notifications on
 * page 1, plus matching radio tab buttons and a spinning network-progress icon. Tab clicks, the
 * one-shot shared-preference flags read in onResume and the saved "msg_pager_num" index all go
 * through selectTab, which only moves the pager. onPageSelected then updates the header controls,
 * the checked button and the tracking. The MQTT listener is registered from onCreate to onDestroy,
 * and EventBus from onCreateView to onDestroyView. AppSessionState is marked loaded on resume and
 * unloaded on pause.
 */
package com.l99.ui.index;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.notify.RightPointHideEvent;
import com.l99.chat.text.TextHolder2;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.NetworkChangeReceiver;
import com.l99.ui.newmessage.fragment.AllNotificationFragment;
import com.l99.ui.newmessage.fragment.MsgListFragment;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgFragment extends BaseFrag implements MQTTMessageListener {
    public View rootView;

    /**
     * Reads two one-shot flags, and "toMessageDynamicActivity" wins when both are set. Each flag
     * is cleared and committed once used, so the jump happens only once. The fragment is then
     * reported as shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SpHelper.getBoolean("toMessageDynamicActivity", false)) {
            selectTab(tags[1]);
            SpHelper.putBoolean("toMessageDynamicActivity", false);
            SpHelper.commit();
        } else if (SpHelper.getBoolean("toMessage", false)) {
            selectTab(tags[0]);
            SpHelper.putBoolean("toMessage", false);
            SpHelper.commit();
        }
        onHiddenChanged(false);
    }


    @Override
    protected void setHeaderTop(HeaderBackTopView headerTopView) {
        headerTopView.setVisibility(View.GONE);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.index_msg_fragment, container, false);
        // initViews must run first, because selectTab and tabButtons below use the pager and the
        // button map it creates.
        initViews(rootView);
        int msgPagerIndex = SpHelper.getInt("msg_pager_num", 0);
        // The stored index is honoured only when it is in 1..tags.length-1. For example, 1 selects
        // "tag_notify", while 0, a negative value or 2 falls back to page 0 and rewrites the
        // stored value to 0.
        if (msgPagerIndex > 0 && tags.length > msgPagerIndex) {
            selectTab(tags[msgPagerIndex]);
            // The button is checked here as well, because selectTab only moves the pager.
            tabButtons.get(tags[msgPagerIndex]).setChecked(true);
        } else {
            selectTab(tags[0]);
            tabButtons.get(tags[0]).setChecked(true);
            SpHelper.putInt("msg_pager_num", 0);
            SpHelper.commit();
        }
        return rootView;
    }

    /**
     * Always asks the adapter for page 0, whichever page is showing, so the result is the private
     * message list or null. instantiateItem returns the fragment already held for that position or
     * creates one.
     */
    private MsgListFragment getCurrentListFragment() {
        Object currentFrag = pagerAdapter.instantiateItem(viewPager, 0);
        return (currentFrag != null && currentFrag instanceof MsgListFragment) ? (MsgListFragment) currentFrag : null;
    }

    @Override
    public void onConnect(EventConnect eventConnect) {

    }

    /**
     * A lost MQTT connection starts the spinner, and the next arriving message (onMsgArrived)
     * hides it.
     */
    @Override
    public void onDisconnect(EventConnectionLos eventConnectionLos) {
        showProgress();
    }

    /**
     * Does nothing before initViews has set progressIcon. A new rotation starts only when none is
     * attached, so repeated disconnect or no-network events don't restart it.
     */
    private void showProgress() {
        if (progressIcon == null) {
            return;
        }
        progressIcon.setVisibility(View.VISIBLE);
        if (progressIcon.getAnimation() == null) {
            startRotateAnimation();
        }
    }

    @Override
    public void onCommandSend(EventCommand eventCommand) {

    }

    @Override
    public void onMsgSend(EventMsgSend eventMsgSend) {

    }

    @Override
    public void onMsgArrived(EventMsgArrived eventMsgArrived) {
        hideProgress();
    }

    /**
     * clearAnimation detaches the rotation, so the next showProgress sees no animation and starts
     * a fresh one.
     */
    private void hideProgress() {
        if (progressIcon == null) {
            return;
        }
        progressIcon.clearAnimation();
        progressIcon.setVisibility(View.INVISIBLE);
    }

    private void startRotateAnimation() {
        // Turns the icon around its own centre (pivot 0.5 of its width and height) from 0 to 360
        // degrees in 1000 ms at constant speed. A repeat count of 100 means 101 turns, about 101
        // seconds, after which onAnimationEnd hides the icon.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatCount(100);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressIcon.startAnimation(rotateAnimation);
    }

    private ViewPager viewPager;
    private MsgPagerAdapter pagerAdapter;
    private TextView functionView;
    private ImageView progressIcon;
    private RelativeLayout topOptionLayout;
    private RadioGroup friendTypeGroup;
    /**
     * Maps the tag strings in tags to their radio buttons. It is filled at the end of initViews,
     * so listeners set up earlier must check it for null.
     */
    private Map<String, RadioButton> tabButtons;
    /**
     * Indicator view that RightPointHideEvent hides.
     */
    private View rightPoint;


    public void initViews(View rootView) {
        progressIcon = (ImageView) rootView.findViewById(R.id.iv_network_progress);
        View backButton = rootView.findViewById(R.id.rl_left_option);
        rightPoint = rootView.findViewById(R.id.right_point);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        functionView = (TextView) rootView.findViewById(R.id.tv_function);
        topOptionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top_option);
        friendTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_friend_list_types);
        // Ignores rapid repeat taps. It logs an event chosen by whichever tab button is checked,
        // hides the page-0 list's edit bar, and then hands the back action to the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (com.l99.bedutils.text.CommonUtils.isRepeatTapFour()) {
                    return;
                }
                if (tabButtons != null && tabButtons.get("tag_notify") != null && tabButtons.get("tag_notify").isChecked()) {
                    String event_name = "messageP_back_click";
                    CommonUtils.trackEvent(event_name);
                } else if (tabButtons != null && tabButtons.get("tag_private") != null && tabButtons.get("tag_private").isChecked()) {
                    String event_name = "informP_back_click";
                    CommonUtils.trackEvent(event_name);
                }
                refreshCurrentList();
                getActivity().onBackPressed();
            }
        });
        if (getActivity() instanceof HomePageTabsActivity) {
            //在首页标签页中时隐藏“返回箭头”按钮
            backButton.setVisibility(View.INVISIBLE);
        }
        // Shows a toast with a fixed label for the two known button ids. Any other id returns
        // without a toast.
        friendTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String name;
                switch (checkedId) {
                    case R.id.rbtn_list_fans:
                        name = "粉丝";
                        break;
                    case R.id.rbtn_list_follow:
                        name = "关注";
                        break;
                    default:
                        return;
                }
                ToastUtil.showToast(name);
            }
        });

        topOptionLayout.setOnClickListener(createTopOptionListener());
        // The adapter survives view recreation. getChildFragmentManager exists on platform
        // fragments only from API 17, so older devices put the pages in the enclosing fragment
        // manager.
        if (pagerAdapter == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                pagerAdapter = new MsgPagerAdapter(getChildFragmentManager());
            } else {
                pagerAdapter = new MsgPagerAdapter(getFragmentManager());
            }
        }

        viewPager.setAdapter(pagerAdapter);
        // With a limit of 2 and only two pages, both page fragments stay alive whichever page is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        friendTypeGroup.setVisibility(View.GONE);
                        functionView.setBackgroundResource(R.drawable.more_selector);
                        topOptionLayout.setVisibility(View.VISIBLE);
                        if (mActivity != null) {
                            String event_name = "messageP_message_click";
                            CommonUtils.trackEvent(event_name);
                            trackPageView("消息页面");
                        }
                        selectTab("tag_private");
                        tabButtons.get("tag_private").setChecked(true);
                        break;
                    case 1:
                        topOptionLayout.setVisibility(View.GONE);
                        refreshCurrentList();
                        if (mActivity != null) {
                            trackPageView("所有通知");
                        }
                        selectTab("tag_notify");
                        tabButtons.get("tag_notify").setChecked(true);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Keys match the entries of tags. Each button click calls selectTab with its own key, and
        // the final loop variable gives every listener its own entry.
        tabButtons = new HashMap<>(3);
        tabButtons.put("tag_private", (RadioButton) rootView.findViewById(R.id.message_private));
        tabButtons.put("tag_notify", (RadioButton) rootView.findViewById(R.id.message_notify));
        for (final Map.Entry<String, RadioButton> entry : tabButtons.entrySet()) {
            entry.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(entry.getKey());
                }
            });
        }
    }

    /**
     * Only hides the edit bar of the page-0 list fragment, and does nothing when that fragment
     * can't be obtained.
     */
    private void refreshCurrentList() {
        MsgListFragment currentListFragment = getCurrentListFragment();
        if (currentListFragment != null) {
            currentListFragment.hideEditBar();
        }
    }


    /**
     * Forwards taps on the top option area to the page-0 list's showMoreOptions, and ignores them
     * when there is no such fragment.
     */
    private View.OnClickListener createTopOptionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MsgListFragment currentListFragment = getCurrentListFragment();
                if (currentListFragment != null) {
                    currentListFragment.showMoreOptions();
                }
            }
        };
    }

    /**
     * The array index is the pager position: 0 is private messages and 1 is notifications. The
     * "msg_pager_num" preference and onResume use it to pick a page.
     */
    public String[] tags = new String[]{"tag_private", "tag_notify"};  //用来记录界面的索引

    private void trackPageView(String pageName) {
        CommonUtils.trackEventWithParam(pageName, "bed_message");
    }

    /**
     * A null or empty tag counts as "tag_private", and any other unknown tag leaves the pager
     * where it is. viewPager must already be set by initViews.
     */
    public void selectTab(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = "tag_private";
        }
        if ("tag_private".equals(tag)) {
            viewPager.setCurrentItem(0);
        } else if ("tag_notify".equals(tag)) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so MQTT callbacks reach this fragment for its
        // whole lifetime, even while it has no view.
        MQTTAgent.getInstance().registerMsgListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MQTTAgent.getInstance().unRegisterMsgListener(this);
        // Resets the saved page so the next instance starts on page 0 unless the value is changed
        // before it is read.
        SpHelper.putInt("msg_pager_num", 0);
        SpHelper.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextHolder2 event) {
        // Only the exact text "tag_private" switches tabs, and other texts are ignored.
        if ("tag_private".equals(event.getText())) {
            selectTab("tag_private");
        }
    }

    /**
     * A lost network shows the same spinner as an MQTT disconnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangeReceiver.NoNetworkEvent event) {
        showProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RightPointHideEvent event) {
        // rightPoint is null until initViews runs, so the event is ignored before then.
        if (rightPoint != null && rightPoint.getVisibility() == View.VISIBLE) {
            rightPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // EventBus throws when the same subscriber registers twice, so the check guards a repeated
        // view creation.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Ends event delivery together with the view that the handlers update.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Together with onResume, this keeps AppSessionState's loaded flag true only while the
        // fragment is resumed.
        onHiddenChanged(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        AppSessionState.getInstance().setHasLoaded(!hidden);
    }

    /**
     * Creates a new page fragment whenever the adapter needs one: MsgListFragment for position 0
     * and AllNotificationFragment for any other position. The page count comes from this adapter's
     * own two-entry tags array, which must stay in step with the outer tags.
     */
    private class MsgPagerAdapter extends FragmentStatePagerAdapter {

        MsgPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private String[] tags = new String[]{"tag_private", "tag_notify"};

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new MsgListFragment();
            } else {
                return new AllNotificationFragment();
            }
        }

        @Override
        public int getCount() {
            return tags.length;
        }
    }
}
