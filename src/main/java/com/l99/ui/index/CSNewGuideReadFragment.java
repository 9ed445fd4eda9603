/*
 * Shows a tabbed reading screen. It fetches the guide types from the API, drops any entry with one
 * fixed id, and builds a ViewPager with matching tabs. Selecting a page sets the current guide id,
 * category name and type id, which the search button, the publish button, the sort listener and
 * the header double-tap then read. EventBus events slide a floating publish button in or out and
 * open a bind-phone dialog. The fragment registers for events when its view is built and
 * unregisters in onDestroyView.
 */
package com.l99.ui.index;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.GuideType;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.notify.IndexHolder;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.chat.group.IdNamePair;
import com.l99.chat.group.IntPair;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.adapter.CSNewReadFragmentPagerAdapter;
import com.l99.ui.post.activity.Publish;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CSNewGuideReadFragment extends BaseFrag {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View publishButton;
    private HeaderBackTopView headerView;
    private Dialog sortDialog;
    private AnimatorSet showPublishAnimator, hidePublishAnimator;
    private CSNewReadFragmentPagerAdapter pagerAdapter;
    static int fragmentCount;
    /**
     * -1 means there is no tab to restore. In that case restoreSelectedTab only clears the session
     * notify flag.
     */
    private int selectedTabIndex = -1;
    /**
     * An empty list means the types have not been loaded yet. loadGuideTypesIfEmpty then fetches
     * them, both when the view is created and each time the fragment is shown again.
     */
    List<GuideType> guideTypes = new ArrayList<>();
    /**
     * Set from the first guide when the adapter is built, then from each page that is selected. It
     * is passed to Publish and used as the key for the sort rules.
     */
    int currentTypeId = 0;
    int defaultTypeId = 0;
    /**
     * These defaults are used by search and the double-tap event until a page has been selected.
     */
    private String currentGuideId = "595f4c7981cbccf5a9403360";
    private String currentCategoryName = "精选";

    @Override
    protected void setHeaderTop(HeaderBackTopView headerView) {
        this.headerView = headerView;
        this.headerView.setVisibility(View.VISIBLE);
        this.headerView.setTitle(getString(R.string.introduction));
        // a second tap on the header within 500 ms posts an event for the current guide
        this.headerView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // lastClickTime starts at 0, so the first tap never fires. For example, taps at t
                // and t+300 ms post the event on the second tap, while a tap at t+700 ms only
                // moves the timestamp forward.
                final long now = System.currentTimeMillis();
                if (now - lastClickTime <= 500) {
                    EventBus.getDefault().post(new IdNamePair(0, currentGuideId));
                }
                lastClickTime = now;
            }
        });

        this.headerView.setBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // Skips the exit when the fragment is detached or the activity is already closing.
                if (activity != null && !activity.isFinishing()) {
                    CommonUtils.playSlideInTransition(activity);
                    activity.finish();
                    // Called after finish so that this slide pair replaces the default exit
                    // animation.
                    activity.overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
                }
            }
        });

        // Installs the search button before any page has been selected.
        onHeaderBound(this.headerView);

        // The back button is hidden when the fragment sits as a tab inside HomePageTabsActivity.
        if (getActivity() instanceof HomePageTabsActivity) {
            headerView.setBackVisible(false);
        }
    }


    /**
     * The listener reads currentGuideId and currentCategoryName at click time, so the search
     * follows whichever page is selected.
     */
    private void onHeaderBound(HeaderBackTopView headerTopView) {
        // Every page but the subscriptions one searches the page's category.
        headerTopView.setRightTextButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.trackEvent("readP_search_click");
                Intent intent = new Intent(mActivity, CSNewReadSearchAct.class);
                intent.putExtra("categoryId", currentGuideId);
                intent.putExtra("typeName", currentCategoryName);
                SchemeRouter.startWithTransition(mActivity, intent);
            }
        });
    }


    /**
     * Returns 0 when no user is signed in. The key is account_id + "sort_rule" + typeId. For
     * typeId 24 the suffix is the stored "Video_subtype" value instead, which defaults to 24. For
     * example, account 7 with type 3 reads "7sort_rule3", and with type 24 and Video_subtype 31 it
     * reads "7sort_rule31". A missing key gives 0.
     */
    public static int getSortRule(int typeId) {
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            return SpHelper.getInt(typeId == 24 ?
                            DoveboxApp.getInstance().getCurrentUser().account_id + "sort_rule" + SpHelper.getInt("Video_subtype", 24) : DoveboxApp.getInstance().getCurrentUser().account_id + "sort_rule" + typeId, 0);
        } else {
            return 0;
        }
    }


    /**
     * Builds the same key as getSortRule, so a saved rule is read back for the same type. Does
     * nothing when no user is signed in.
     */
    public static void saveSortRule(int typeId, int rule) {
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            SpHelper.putInt(typeId == 24 ?
                            DoveboxApp.getInstance().getCurrentUser().account_id + "sort_rule" + SpHelper.getInt("Video_subtype", 24) : DoveboxApp.getInstance().getCurrentUser().account_id + "sort_rule" + typeId, rule);
            SpHelper.commit();
        }
    }


    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.all_content_recommend, parent, false);
        // Views are bound before the listeners, because the listeners and the fetch callback use
        // viewPager, tabLayout and publishButton.
        bindViews(view);
        bindListeners();
        loadInitialData();
        return view;
    }

    private void bindListeners() {
        // EventBus throws if the same subscriber registers twice, so a recreated view checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                GuideType guideType = guideTypes.get(i);
                if (guideTypes.size() > 0 && guideTypes.size() > i && guideType != null) {
                    // Updates the shared state that the search, publish and double-tap handlers
                    // read.
                    currentGuideId = guideType.getId();
                    currentCategoryName = guideType.getCategory_name();
                    currentTypeId = guideType.type_id;

                    // For this fixed id the publish button is hidden and the right header button
                    // is swapped. Any other page puts back the search button and shows publish
                    // again.
                    if ("595f458d81cbccf5a940335d".equals(currentGuideId)) {
                        publishButton.setVisibility(View.GONE);
                        showSubscribeHeader();
                    } else {
                        onHeaderBound(headerView);
                        publishButton.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.trackEventWithParam(guideType.getCategory_name(), "readP_item_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here when BindPhoneChecker reports no bound phone. Otherwise it publishes
                // with the type of the current page.
                if (!BindPhoneChecker.isPhoneBound(getFragmentManager())) {
                    return;
                }
                Publish.startPublishWithType(mActivity, currentTypeId);
            }
        });
    }

    private void showSubscribeHeader() {
        // The right views are cleared first so the subscription button takes the place of the
        // search button rather than sitting beside it.
        headerView.removeRightViews();
        headerView.setRightTextButton("我的订阅", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSessionState.getInstance().setAutoPlay(true);
                AppSessionState.getInstance().setNotifyEnabled(false);
                SchemeRouter.openFmProgram(CSNewGuideReadFragment.this.getActivity());
            }
        });
    }

    private void loadInitialData() {
        loadGuideTypesIfEmpty();
    }

    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.read_tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.read_viewPager);
        publishButton = view.findViewById(R.id.btn_publish);
    }

    /**
     * The request is asynchronous. A successful response with a body replaces guideTypes and
     * builds the pager. On failure the list stays empty, so the next time the fragment is shown it
     * fetches again. The catch covers exceptions thrown while creating or enqueueing the call.
     */
    private void fetchGuideTypes() {
        try {
            Call<List<GuideType>> call = ApiClient.getInstance().fetchGuideList();
            call.enqueue(new BaseApiCallback<List<GuideType>>() {

                @Override
                public void onResponse(Call<List<GuideType>> call, Response<List<GuideType>> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        guideTypes = response.body();
                        setupPagerAdapter();
                    }
                }

                @Override
                public void onFailure(Call<List<GuideType>> call, Throwable t) {
                    super.onFailure(call, t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setupPagerAdapter() {
        if (guideTypes != null && guideTypes.size() > 0) {

            for (int i = 0; i < guideTypes.size(); i++) {
                GuideType guideType = guideTypes.get(i);

                if (guideType.getId().equals("595f458d81cbccf5a940335d")) {
                    guideTypes.remove(guideType);
                    // Steps back so the element that shifted into slot i is checked as well. For
                    // example, with [A, X, X, B] the first X is removed at i=1, i returns to 0,
                    // and the loop then finds the second X at 1.
                    i = i - 1;
                }

            }

            // The adapter is built only once. Later calls only refresh the session list and
            // reapply the saved tab.
            if (pagerAdapter == null) {
                // getChildFragmentManager is available on the platform from API 17. Older versions
                // fall back to the fragment's own manager.
                pagerAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                        new CSNewReadFragmentPagerAdapter(this.getChildFragmentManager(), guideTypes) :
                        new CSNewReadFragmentPagerAdapter(this.getFragmentManager(), guideTypes);

                viewPager.setAdapter(pagerAdapter);
                // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept
                // alive.
                viewPager.setOffscreenPageLimit(0);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabsFromPagerAdapter(pagerAdapter);
                // ViewPager does not call onPageSelected for the initial page, so the first type
                // is set here by hand.
                currentTypeId = guideTypes.get(0).type_id;
                CommonUtils.adjustTabPadding(tabLayout, mActivity);

                removeRecommendGuide();
            }

            // The shared session list is cleared before the copy so repeated loads do not
            // duplicate entries.
            List<GuideType> guides = AppSessionState.getInstance().getGuideTypes();
            guides.clear();
            guides.addAll(guideTypes);
            restoreSelectedTab();
        }
    }

    /**
     * Removes only the first entry with the fixed id and resets the saved tab index to -1.
     */
    private void removeRecommendGuide() {
        for (int i = 0; i < guideTypes.size(); i++) {
            GuideType guideType = guideTypes.get(i);
            if ("595f458d81cbccf5a940335d".equals(guideType.getId())) {
                selectedTabIndex = -1;
                guideTypes.remove(i);
                return;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, it retries the load if the list is still empty and reapplies any
        // pending tab selection.
        if (!hidden) {
            loadGuideTypesIfEmpty();

            restoreSelectedTab();
        }
    }

    private void restoreSelectedTab() {

        // Runs only while the session notify flag is set. If the guides are not loaded yet, the
        // flag stays set so that the later call from setupPagerAdapter can apply it. Once the
        // pager has data the flag is cleared, so each request is applied once.
        if (!AppSessionState.getInstance().isNotifyEnabled()) {
            return;
        }
        if (guideTypes.size() > 0 && viewPager != null) {
            if (selectedTabIndex != -1) {
                tabLayout.setScrollPosition(selectedTabIndex, 0, true);
                viewPager.setCurrentItem(selectedTabIndex);
            }
            AppSessionState.getInstance().setNotifyEnabled(false);
        }
    }

    protected void loadGuideTypesIfEmpty() {
        if (guideTypes == null || guideTypes.size() == 0) {
            fetchGuideTypes();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in bindListeners, so events stop reaching a view that has
        // been destroyed.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Delivered on the main thread because the handler animates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexHolder event) {

        // Visibility 0 shows the publish button. Any other visibility hides it, but only when it is
        // fully opaque, so a hidden or half-faded button does not restart the hide.
        int visibility = event.getVisibility();
        if (visibility == 0) {
            animatePublishButton(View.VISIBLE);
        } else {
            if (visibility == 0 || publishButton.getAlpha() != 1) {
                return;
            }

            animatePublishButton(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedTimestamp timestamp) {
        // Opens the bind-phone dialog using the label carried by the event.
        CommonUtils.showBindPhoneDialog(timestamp.getLabel(), mFragmentManager);
    }

    /**
     * Each animator is built lazily on first use and then reused. Showing slides the button up
     * from 100dp below while it fades in over 300 ms; any other value reverses this. Only
     * translation and alpha change, never the View's visibility. If the same animator is already
     * running the call returns, so repeated events do not restart it.
     */
    public void animatePublishButton(int visibility) {
        if (visibility == View.VISIBLE) {
            if (showPublishAnimator == null) {
                ObjectAnimator objectAnimatorY1 = ObjectAnimator.ofFloat(publishButton, "translationY", com.l99.bedutils.text.CommonUtils.dpToPx(100F), 0F);
                ObjectAnimator objectAnimatorA1 = ObjectAnimator.ofFloat(publishButton, "alpha", 0F, 1F);
                showPublishAnimator = new AnimatorSet();
                showPublishAnimator.setDuration(300).playTogether(objectAnimatorY1, objectAnimatorA1);
                showPublishAnimator.start();
            } else {
                if (showPublishAnimator.isRunning()) {
                    return;
                } else {
                    showPublishAnimator.start();
                }
            }

        } else {
            if (hidePublishAnimator == null) {
                ObjectAnimator objectAnimatorY2 = ObjectAnimator.ofFloat(publishButton, "translationY", 0F, com.l99.bedutils.text.CommonUtils.dpToPx(100F));
                ObjectAnimator objectAnimatorA2 = ObjectAnimator.ofFloat(publishButton, "alpha", 1F, 0F);
                hidePublishAnimator = new AnimatorSet();
                hidePublishAnimator.setDuration(300).playTogether(objectAnimatorY2, objectAnimatorA2);
                hidePublishAnimator.start();
            } else {
                if (hidePublishAnimator.isRunning()) {
                    return;
                } else {
                    hidePublishAnimator.start();
                }
            }
        }
    }

    /**
     * Both options dismiss the dialog if it is open. When the stored rule differs from the one
     * chosen, it posts IntPair(typeId, rule); otherwise it saves the rule. For example, with 0
     * stored, tapping sortByTime posts IntPair(currentTypeId, 1). The analytics event is tracked
     * only for the two known ids.
     */
    View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String action;
            switch (v.getId()) {
                case R.id.sortByHot:
                    if (sortDialog != null && sortDialog.isShowing()) {
                        sortDialog.dismiss();
                    }
                    if (getSortRule(currentTypeId) != 0) {
                        EventBus.getDefault().post(new IntPair(currentTypeId, 0));
                    } else {
                        saveSortRule(currentTypeId, 0);
                    }
                    action = "readP_sort_hot_click";
                    break;
                case R.id.sortByTime:
                    if (sortDialog != null && sortDialog.isShowing()) {
                        sortDialog.dismiss();
                    }
                    if (getSortRule(currentTypeId) != 1) {
                        EventBus.getDefault().post(new IntPair(currentTypeId, 1));
                    } else {
                        saveSortRule(currentTypeId, 1);
                    }
                    action = "readP_sort_time_click";
                    break;
                default:
                    return;
            }

            CommonUtils.trackEvent(action);
        }
    };
}
