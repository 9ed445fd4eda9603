/*
 * Hosts the charm and rich rankings as two pages of a non-swiping pager, chosen by two radio
 * buttons, with each page filtered by day, week or month. The shared state is fragType (0 charm, 1
 * rich) and currentType (tag_day, tag_week or tag_month). showRankType reads fragType, records the
 * period, shows the matching page, pushes the filter into that page's fragment and sets the button
 * titles. Tapping the selected button opens a period dialog whose choices call back into
 * showRankType, while tapping the other button switches pages. Flags in AppSessionState, the
 * stored charm_type preference and restored instance state all feed into this same path.
 */
package com.l99.ui.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.l99.AppSessionState;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.SpHelper;
import com.l99.ui.user.fragment.CharmUserListFragmentNew;
import com.l99.ui.user.fragment.LocalRichListFragment;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.NoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

public class RankFragment extends BaseFrag implements View.OnClickListener{

    /**
     * Kept across view recreation; onCreateView hands it back instead of inflating again.
     */
    private View rootView;
    private Activity activity;
    /**
     * The period dialog last created; it is dismissed when a period is picked and in
     * onDestroyView.
     */
    private Dialog dialog;
    /**
     * Taken from the arguments; when true, the titles, tracking events and help icon switch to the
     * anchor send/receive variants.
     */
    private boolean isAnchorRank;
    HeaderBackTopView headerView;
    /**
     * Period read from the charm_type preference in setupPager, and reused when updateArrowState
     * applies a pending request.
     */
    private String savedCharmType;

    /**
     * Display labels of the period last chosen on each page; passed to the dialog and back through
     * selectCharm or selectRich.
     */
    private String charmTag, richTag;
    /**
     * Set by showRankType, and saved and restored with the instance state.
     */
    private String currentType;
    private int fragType;//0--魅力榜 1--富豪榜


    private NoScrollViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton charmButton, richButton;


    /**
     * When it holds mCurrentType, updateCheckedState leaves the period for onViewStateRestored to
     * apply.
     */
    private Bundle savedState;//in order to tackle double create when view come back

    private View leftArrow, rightArrow, helpIcon;

    @NonNull
    private String getMonthLabel() {
        return activity.getString(R.string.list_type_month_1);
    }

    @NonNull
    private String getWeekLabel() {
        return activity.getString(R.string.list_type_week);
    }

    @NonNull
    private String getDayLabel() {
        return activity.getString(R.string.list_type_day);
    }


    @SuppressLint("NewApi")
    @Override
    protected void setHeaderTop(HeaderBackTopView headerTop) {
        headerTop.setVisibility(View.GONE);
        headerView = headerTop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On return from the back stack, the old view is detached from its former parent and
        // reused, so getContainerView does not run again and the pages are not rebuilt.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored for updateCheckedState, which skips the default period when the restored state
        // carries one.
        this.savedState = savedInstanceState;
        activity = getActivity();

        //determine where is this fragment attached
        Bundle bundle = getArguments();
        if (bundle != null) {
            isAnchorRank = bundle.getBoolean("key_isanchor_rank", false);
            if (isAnchorRank) {
                if (headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                    headerView.setTitle("排行榜");
                    headerView.setBackVisible(true);
                }
            }
        }

        rootView = inflater.inflate(R.layout.index_rank_fragment, container, false);

        // Views must be bound before setupPager, which uses the buttons, arrows and pager.
        bindViews();

        setupPager();

        return rootView;
    }

    private void bindViews() {
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_charm_rich);

        charmButton = (RadioButton) rootView.findViewById(R.id.rbtn_charm);
        richButton = (RadioButton) rootView.findViewById(R.id.rbtn_rich);

        charmButton.setOnClickListener(this);
        richButton.setOnClickListener(this);

        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.viewpager);

        leftArrow = rootView.findViewById(R.id.left_arrow);
        rightArrow = rootView.findViewById(R.id.right_arrow);

        helpIcon = rootView.findViewById(R.id.iv_rank_help);
        helpIcon.setOnClickListener(this);
    }

    private RankPagerAdapter pagerAdapter;

    private class RankPagerAdapter extends FragmentStatePagerAdapter {

        RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                CharmUserListFragmentNew charmUserListFragment = new CharmUserListFragmentNew();
                Bundle bundle = new Bundle();
                bundle.putString("type", currentType);
                bundle.putBoolean("isAnchorRank", isAnchorRank);
                charmUserListFragment.setArguments(bundle);
                return charmUserListFragment;
            } else {
                return new LocalRichListFragment(currentType, isAnchorRank);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void setupPager() {
        if (pagerAdapter == null) {
            // The adapter outlives the view; from API 17 the nested pages use the child fragment
            // manager, and before that the fragment's own manager.
            pagerAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    ? new RankPagerAdapter(getChildFragmentManager())
                    : new RankPagerAdapter(getFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        // Defaults to tag_day when no preference is stored; the charm page is selected first with
        // this period.
        savedCharmType = SpHelper.getString("charm_type", "tag_day");
        updateCheckedState(false, savedCharmType);
        if (isAnchorRank) {
            // In anchor mode the rich button is titled with the daily send rank up front.
            setRichTitle(activity.getString(R.string.day_send_rank));
        }
        // Runs last, so a pending rich or charm request overrides the default charm selection made
        // just above.
        updateArrowState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on every visibility change, so a request flagged while the fragment was hidden is
        // applied when it shows.
        updateArrowState();
    }

    /**
     * The rich and charm rank flags act as one-shot requests: rich switches to the rich page and
     * right arrow, charm to the charm page and left arrow. Each flag is cleared before its switch
     * is queued, so the switch happens once and runs 200 ms later.
     */
    public void updateArrowState() {
        // Before the view exists the flags stay set, so a later call still handles them.
        if (rootView == null) return;
        if (AppSessionState.getInstance().isRichRankRequested()) {
            AppSessionState.getInstance().setRichRankRequested(false);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCheckedState(true, savedCharmType);
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                    // Passing null makes selectTabByTag fall back to tag_day, so a request always
                    // opens the daily list.
                    selectRich(null);
                }
            }, 200);
        } else if (AppSessionState.getInstance().isCharmRankRequested()) {
            AppSessionState.getInstance().setCharmRankRequested(false);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCheckedState(false, savedCharmType);
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.GONE);
                    selectCharm(null);
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RankFragment");
    }

    @Override
    public void onDestroyView() {
        // Closes an open period dialog so it does not stay on screen after the view is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbtn_charm:
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                // Tapping charm while charm is already shown (fragType 0) opens the period dialog;
                // tapping it from the rich page switches to charm with its last period label.
                if (fragType == 0) {
                    dialog = DialogHelper.showRankDialog(activity, true, charmTag, isAnchorRank, tabClickListener);
                    // Shown only when it was created, is not yet visible, and the activity is
                    // still running.
                    if (dialog != null && !dialog.isShowing()
                            && activity != null && !activity.isFinishing()) {
                        attachArrowAnimation(dialog, leftArrow);
                        dialog.show();
                    }
                } else {
                    selectCharm(charmTag);
                }
                break;
            case R.id.rbtn_rich:
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                // Same rule for the rich page: a second tap opens the dialog, and a first tap
                // switches pages with richTag.
                if (fragType == 1) {
                    dialog = DialogHelper.showRankDialog(activity, false, richTag, isAnchorRank, tabClickListener);
                    if (dialog != null && !dialog.isShowing()
                            && activity != null && !activity.isFinishing()) {
                        attachArrowAnimation(dialog, rightArrow);
                        dialog.show();
                    }
                } else {
                    selectRich(richTag);
                }
                break;
            case R.id.iv_rank_help:
                String url = null;
                // Only week and month have help pages; for any other period url stays null and
                // nothing opens.
                switch (currentType) {
                    case "tag_week":
                        url = AppConfigManager.h52Url + "/help/week.html";
                        break;
                    case "tag_month":
                        url = AppConfigManager.h52Url + "/help/mouth.html";
                        break;
                }

                if (url != null) {
                    SchemeRouter.openActivityWeb(activity, url);
                }
        }
    }

    /**
     * The arrow turns from 0 to 180 degrees when the dialog shows and from 180 to 360 when it
     * closes, 200 ms each, and fill-after holds the final angle.
     */
    private void attachArrowAnimation(Dialog dialog, final View arrow) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RotateAnimation rotateAnimationReverse = new RotateAnimation(180,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                rotateAnimationReverse.setDuration(200);
                rotateAnimationReverse.setFillEnabled(true);
                rotateAnimationReverse.setFillAfter(true);
                arrow.startAnimation(rotateAnimationReverse);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                RotateAnimation rotateAnimation = new RotateAnimation(0,180,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillEnabled(true);
                rotateAnimation.setFillAfter(true);
                arrow.startAnimation(rotateAnimation);
            }
        });
    }

    /**
     * Sets fragType and the radio checks without tracking an event; the period is applied only
     * when no restored mCurrentType exists, since onViewStateRestored applies that one.
     */
    public void updateCheckedState(boolean isRich, String initState) {
        charmButton.setVisibility(View.VISIBLE);
        richButton.setVisibility(View.VISIBLE);
        if (isRich) {
            fragType = 1;
            charmButton.setChecked(false);
            richButton.setChecked(true);
        } else {
            fragType = 0;
            charmButton.setChecked(true);
            richButton.setChecked(false);
        }

        if (savedState == null || savedState.getString("mCurrentType") == null) {
            showRankType(initState);
        }
    }

    private void selectRich(String init) {
        CommonUtils.trackEvent(isAnchorRank ? "liveTopP_give_click" : "billboardP_fortune_click");
        fragType = 1;
        selectTabByTag(init);
    }

    /**
     * Maps a displayed label back to a tag: empty or the day label gives tag_day, the week label
     * gives tag_week, and any other text gives tag_month; null therefore gives tag_day.
     */
    private void selectTabByTag(String init) {
        String type;
        if (TextUtils.isEmpty(init) || init.equals(getDayLabel())) {
            type = "tag_day";
        } else if (getWeekLabel().equals(init)) {
            type = "tag_week";
        } else {
            type = "tag_month";
        }
        showRankType(type);
    }

    private void selectCharm(String init) {
        CommonUtils.trackEvent(isAnchorRank ? "liveTopP_receive_click" : "billboardP_charm_click");
        fragType = 0;
        selectTabByTag(init);
    }

    private void showRankType(String type) {

        // A non-empty unknown type matches no case, so only the empty-title fallbacks below run.
        if (TextUtils.isEmpty(type)) type = "tag_day";

        // Each case records currentType, stores the label in richTag or charmTag according to
        // fragType, shows that page, sets its title and tracks the choice.
        switch (type) {
            case "tag_week":
                // Help is offered for week and month outside anchor mode only.
                if (isAnchorRank) {
                    helpIcon.setVisibility(View.GONE);
                } else {
                    helpIcon.setVisibility(View.VISIBLE);
                }
                currentType = "tag_week";
                if (fragType == 1) {
                    richTag = getWeekLabel();
                    showPage(1);
                    setRichTitle(isAnchorRank ? activity.getString(R.string.week_send_rank) : getString(R.string.week_rich_rank));
                    CommonUtils.trackEventWithParam(isAnchorRank ? "周榜" : "周榜", isAnchorRank ? "liveTopGiveP_type_choose": "fortuneboardP_type_choose");
                } else {
                    charmTag = getWeekLabel();
                    showPage(0);
                    setCharmTitle(isAnchorRank ? activity.getString(R.string.week_receive_rank) : getString(R.string.week_charm_rank));
                    CommonUtils.trackEventWithParam(isAnchorRank ? "周榜" : "周榜", isAnchorRank ?"liveTopReceiveP_type_choos":"charmboardP_type_choose");
                }
                break;
            case "tag_month":
                if (isAnchorRank) {
                    helpIcon.setVisibility(View.GONE);
                } else {
                    helpIcon.setVisibility(View.VISIBLE);
                }
                currentType = "tag_month";
                if (fragType == 1) {
                    richTag = getMonthLabel();
                    showPage(1);
                    setRichTitle(isAnchorRank ? activity.getString(R.string.month_send_rank) : getString(R.string.month_rich_rank));
                    CommonUtils.trackEventWithParam(isAnchorRank ? "月榜" : "月榜",isAnchorRank ? "liveTopGiveP_type_choose":"fortuneboardP_type_choose");
                } else {
                    charmTag = getMonthLabel();
                    showPage(0);
                    setCharmTitle(isAnchorRank ? activity.getString(R.string.month_receive_rank) : getString(R.string.month_charm_rank));
                    CommonUtils.trackEventWithParam(isAnchorRank ? "月榜" : "月榜", isAnchorRank ?"liveTopReceiveP_type_choos":"charmboardP_type_choose");
                }
                break;
            case "tag_day":
                helpIcon.setVisibility(View.GONE);
                currentType = "tag_day";
                if (fragType == 1) {
                    richTag = getDayLabel();
                    showPage(1);
                    setRichTitle(isAnchorRank? activity.getString(R.string.day_send_rank) : getString(R.string.day_rich_rank));
                    CommonUtils.trackEventWithParam(isAnchorRank ? "日榜" : "日榜", isAnchorRank ? "liveTopGiveP_type_choose":"fortuneboardP_type_choose");
                } else {
                    charmTag = getDayLabel();
                    showPage(0);
                    setCharmTitle(isAnchorRank ? activity.getString(R.string.day_receive_rank) : getString(R.string.day_charm_rank));
                    CommonUtils.trackEventWithParam(isAnchorRank ? "日榜" : "日榜", isAnchorRank ?"liveTopReceiveP_type_choos":"charmboardP_type_choose");
                }
                break;
        }
        // Gives a button that still shows no text its day title, so both buttons are labelled on
        // first display.
        if (richButton.getText() == null || TextUtils.isEmpty(richButton.getText().toString())) {
            setRichTitle(isAnchorRank ? activity.getString(R.string.day_send_rank) : getString(R.string.day_rich_rank));
        }
        if (charmButton.getText() == null || TextUtils.isEmpty(charmButton.getText().toString())) {
            setCharmTitle(isAnchorRank ? activity.getString(R.string.day_receive_rank) : getString(R.string.day_charm_rank));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These three values are what onViewStateRestored reads back.
        bundle.putInt("fragType", fragType);
        bundle.putString("mCurrentType", currentType);
        bundle.putBoolean("mIsAnchorRank", isAnchorRank);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored values replace those taken from the arguments and the preference, and then
            // the period and arrows are applied again.
            fragType = savedInstanceState.getInt("fragType");
            currentType = savedInstanceState.getString("mCurrentType");
            isAnchorRank = savedInstanceState.getBoolean("mIsAnchorRank");
            showRankType(currentType);
            animateArrows(fragType == 0);
        }
    }

    private void animateArrows(final boolean showLeft) {
        if (leftArrow == null || rightArrow == null) return;
        // Posted to the main thread, so the arrow change runs after the current work finishes.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (showLeft) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.GONE);
                } else {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showPage(int index) {
        // instantiateItem returns the existing page fragment or creates it, so the filter can be
        // pushed into it directly.
        Object o = viewPager.getAdapter().instantiateItem(viewPager, index);
        viewPager.setCurrentItem(index);
        // The radio group background follows the page: bg_mypresent_list_2 for charm and
        // bg_mypresent_list_1 for rich.
        if (o instanceof CharmUserListFragmentNew) {
            radioGroup.setBackgroundResource(R.drawable.bg_mypresent_list_2);
            ((CharmUserListFragmentNew) o).changeTab(currentType, isAnchorRank);
        } else if (o instanceof LocalRichListFragment) {
            radioGroup.setBackgroundResource(R.drawable.bg_mypresent_list_1);
            ((LocalRichListFragment) o).applyRankFilter(currentType, isAnchorRank);
        }
    }

    private void setCharmTitle(final String title) {
        // Posted to the button, so the text changes only after the work already queued for it.
        charmButton.post(new Runnable() {
            @Override
            public void run() {
                charmButton.setText(title);
            }
        });
    }

    private void setRichTitle(final String title) {
        richButton.post(new Runnable() {
            @Override
            public void run() {
                richButton.setText(title);
            }
        });
    }

    /**
     * Dialog choices map rank_day to tag_day, rank_week to tag_week and rank_all to tag_month;
     * each applies to the page chosen by fragType and then closes the dialog.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rank_day:
                    showRankType("tag_day");
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    break;
                case R.id.rank_all:
                    showRankType("tag_month");
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    break;
                case R.id.rank_week:
                    showRankType("tag_week");
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
}
