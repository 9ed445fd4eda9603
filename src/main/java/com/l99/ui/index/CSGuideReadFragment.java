/*
 * Shows reading categories as tabs over a ViewPager, with a header that offers a sort choice, and
 * a publish button that slides in and out. getContainerView binds the views, registers with
 * EventBus, clears the type list and requests the types from the API. The response handler drops
 * type 35 entries, builds the pager adapter once per view, and copies the types that have a
 * category id into AppSessionState. Paging updates currentTypeId, which the sort dialog, the
 * publish button and the title double-click all read. The EventBus registration made in
 * initListeners is removed in onDestroyView.
 */
package com.l99.ui.index;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.BaseApiCallback;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.GuideType;
import com.l99.api.nyx.data.GuideTypeListResponse;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.notify.IndexHolder;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.chat.group.IdNamePair;
import com.l99.chat.group.IntPair;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.adapter.CSReadFragmentPagerAdapter;
import com.l99.ui.post.activity.Publish;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CSGuideReadFragment extends BaseFrag {

    static int defaultSortRule = 0;

    /**
     * Static, so it is shared by every instance and exposed through getGuideTypes without a
     * fragment reference.
     */
    private static List<GuideType> cachedGuideTypes = new ArrayList<>();
    private CSReadFragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View publishButton;
    private Dialog sortDialog;
    private HeaderBackTopView headerView;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * A value of -1 means restoreSelectedTab has no tab to jump to.
     */
    private int hallIndex = -1;

    /**
     * Positions in this list match pager and tab positions, so onPageSelected can index it
     * directly; it is replaced wholesale by each successful response.
     */
    List<GuideType> guideTypes = new ArrayList<>();
    /**
     * Id of the selected tab's type, read by the sort dialog, the sort listener, the publish
     * button and the title double-click event.
     */
    int currentTypeId = 0;
    int pageOffset = 0;

    public static List<GuideType> getGuideTypes() {
        return cachedGuideTypes;
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView header) {
        // Kept so onPageSelected can swap the header option between sort and subscription later.
        this.headerView = header;
        header.setVisibility(View.VISIBLE);
        header.setTitle(getString(R.string.introduction));
        header.setOnClickListener(new View.OnClickListener() {

            private long lastClickTime = 0;
            @Override
            public void onClick(View v) {
                // Two clicks 500 ms or less apart count as a double click; the time is updated on
                // every click, so a third quick click fires again.
                long currentTime = System.currentTimeMillis();
                // a double click on the title posts a refresh event for the current type
                if (currentTime - lastClickTime <= 500) {
                    EventBus.getDefault().post(new IdNamePair(currentTypeId, ""));
                }
                lastClickTime = currentTime;
            }
        });
        header.setBackAction(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activityContext = getActivity();
                // Skips the exit transition when the fragment is detached or the activity is
                // already closing.
                if (activityContext != null && !activityContext.isFinishing()) {
                    CommonUtils.playSlideInTransition(activityContext);
                    activityContext.finish();
                    activityContext.overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                            com.l99.R.anim.slide_out_to_right);
                }
            }
        });
        setupSortOption(header);
        // Inside the home tabs activity there is nothing to go back to, so the back control is
        // hidden.
        if (getActivity() instanceof HomePageTabsActivity) {
            header.setBackVisible(false);
        }
    }

    private void setupSortOption(HeaderBackTopView header) {
        header.setOptionDrawableRight(R.drawable.icon_down_white);
        header.setOption("排序", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on every click for the current type; show() is called only
                // if the helper returned it unshown.
                sortDialog = DialogHelper.showSortDialog(mActivity, sortClickListener, currentTypeId);
                if (!sortDialog.isShowing()) {
                    sortDialog.show();
                }
                CommonUtils.trackEvent("readP_sort_click");
            }
        });
    }

    /**
     * Reads the rule stored under account_id + "sort_rule" + type id, defaulting to 0; with no
     * user it returns 0. Type 24 uses the saved "Video_subtype" value (default 24) instead, so for
     * account "abc" and saved subtype 7 the key is "abcsort_rule7".
     */
    public static int getSortRule(int typeId) {
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            String key = DoveboxApp.getInstance().getCurrentUser().account_id + "sort_rule";
            if (typeId == 24) {
                int subType = SpHelper.getInt("Video_subtype", 24);
                return SpHelper.getInt(key + subType, 0);
            } else {
                return SpHelper.getInt(key + typeId, 0);
            }
        }
        return 0;
    }

    /**
     * Writes under the same key getSortRule reads, including the type 24 subtype substitution;
     * with no user nothing is stored.
     */
    public static void saveSortRule(int typeId, int value) {
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            String key = DoveboxApp.getInstance().getCurrentUser().account_id + "sort_rule";
            if (typeId == 24) {
                int subType = SpHelper.getInt("Video_subtype", 24);
                SpHelper.putInt(key + subType, value);
            } else {
                SpHelper.putInt(key + typeId, value);
            }
            SpHelper.commit();
        }
    }

    /**
     * Handles the two sort rows: hot maps to rule 0 and time to rule 1. When the stored rule
     * already equals the choice, that value is saved again; otherwise an IntPair(type id, rule) is
     * posted for subscribers elsewhere to act on.
     */
    View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tdLogEvent = null;
            switch (v.getId()) {
                case R.id.sortByHot:
                    if (sortDialog != null && sortDialog.isShowing()) {
                        sortDialog.dismiss();
                    }
                    if (getSortRule(currentTypeId) == 0) {
                        saveSortRule(currentTypeId, 0);
                    } else {
                        EventBus.getDefault().post(new IntPair(currentTypeId, 0));
                    }
                    tdLogEvent = "readP_sort_hot_click";
                    break;
                case R.id.sortByTime:
                    if (sortDialog != null && sortDialog.isShowing()) {
                        sortDialog.dismiss();
                    }
                    if (getSortRule(currentTypeId) == 1) {
                        saveSortRule(currentTypeId, 1);
                    } else {
                        EventBus.getDefault().post(new IntPair(currentTypeId, 1));
                    }
                    tdLogEvent = "readP_sort_time_click";
                    break;
            }
            if (tdLogEvent != null) {
                CommonUtils.trackEvent(tdLogEvent);
            }
        }
    };

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.all_content_recommend, container, false);

        // bindViews must run first because initListeners attaches listeners to viewPager and
        // publishButton.
        bindViews(view);
        initListeners();
        loadInitialData();
        return view;
    }

    private void initListeners() {
        // EventBus throws when an already registered subscriber registers again, which this guard
        // avoids when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages can be selected before the types arrive, so out of range positions are
                // ignored.
                GuideType currentGuide = guideTypes.size() > position ? guideTypes.get(position) : null;
                if (guideTypes.size() > 0 && guideTypes.size() > position && currentGuide != null) {
                    currentTypeId = currentGuide.type_id;
                    // Type 35 shows the subscription shortcut instead of the sort option and hides
                    // the publish button.
                    if (currentTypeId == 35) {
                        publishButton.setVisibility(View.GONE);
                        setupSubscriptionHeader();
                    } else {
                        setupSortOption(headerView);
                        publishButton.setVisibility(View.VISIBLE);
                    }
                    String categoryId = currentGuide.category_id;
                    // The header option is shown only for types with an empty category id.
                    mTop.setOptionVisible(TextUtils.isEmpty(categoryId));
                    CommonUtils.trackEventWithParam(currentGuide.name, "readP_item_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is published until the phone binding check passes.
                if(!BindPhoneChecker.isPhoneBound(getFragmentManager())){
                    return;
                }
                Publish.startPublishWithType(mActivity, currentTypeId);
            }
        });
    }

    private void setupSubscriptionHeader() {
        headerView.resetOption();
        headerView.setOption("我的订阅", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSessionState.getInstance().setAutoPlay(true);
                AppSessionState.getInstance().setNotifyEnabled(false);
                SchemeRouter.openFmProgram(getActivity());
            }
        });
    }

    private void loadInitialData() {
        // A newly created view needs its own adapter, so the types are loaded again for it.
        pagerAdapter = null;
        // Emptying the list makes loadTypesIfEmpty issue the request.
        guideTypes = new ArrayList<>();
        loadTypesIfEmpty();
    }

    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.read_tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.read_viewPager);
        publishButton = view.findViewById(R.id.btn_publish);
    }

    private void requestGuideTypes() {
        Call<GuideTypeListResponse> call = ApiClient.getInstance().fetchGuideTypes(10, true);
        call.enqueue(new BaseApiCallback<GuideTypeListResponse>() {
            @Override
            public void onResponse(Call<GuideTypeListResponse> call, Response<GuideTypeListResponse> resp) {
                // super runs first so BaseApiCallback's shared handling applies even when the body is
                // null.
                super.onResponse(call, resp);
                GuideTypeListResponse listResponse = resp.body();
                // An empty body ends here, after the shared base handling has run.
                if (listResponse == null) return;
                handleTypeResponse(listResponse);
            }
        });
    }

    private void handleTypeResponse(GuideTypeListResponse listResponse) {
        // The reply can arrive after the fragment is detached, when child fragment managers and
        // mActivity are no longer usable.
        if (getActivity() == null || !isAdded()) return;
        if (listResponse != null && listResponse.data != null && listResponse.data.types != null && listResponse.isSuccess()) {
            guideTypes = listResponse.data.types;
            for (int i = 0; i < guideTypes.size(); i++) {
                GuideType type = guideTypes.get(i);
                if (type.type_id == 35) {
                    // Stepping i back keeps the loop on the element that shifted into the removed
                    // slot.
                    guideTypes.remove(type);
                    i--;
                }
            }
            if (guideTypes != null && guideTypes.size() > 0) {
                removeHallType();
                // The adapter is built once per view; later replies, such as those triggered by
                // onHiddenChanged, only refresh the session list and the pending tab jump.
                if (pagerAdapter == null) {
                    // getChildFragmentManager exists only from API 17, so older devices fall back
                    // to the fragment's own manager.
                    pagerAdapter = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            ? new CSReadFragmentPagerAdapter(getChildFragmentManager(), guideTypes) :
                            new CSReadFragmentPagerAdapter(getFragmentManager(), guideTypes);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabsFromPagerAdapter(pagerAdapter);
                    CommonUtils.adjustTabPadding(tabLayout, mActivity);

                    //Head category is show by default, so set its type id as default Tag
                    currentTypeId = guideTypes.get(0).type_id;
                }
                // keep the guide types that have a category id in the session state
                List<GuideType> countGuideTypes = new ArrayList<>();
                for (GuideType guideType : guideTypes) {
                    if (!TextUtils.isEmpty(guideType.category_id)) {
                        countGuideTypes.add(guideType);
                    }
                }
                // The session list is cleared and refilled in place, so code holding that same
                // list object sees the update.
                List<GuideType> list = AppSessionState.getInstance().getGuideTypes();
                list.clear();
                list.addAll(countGuideTypes);
                restoreSelectedTab();
            }
        }
    }

    /**
     * Removes the first entry with type_id 35 and leaves hallIndex at -1.
     */
    private void removeHallType() {
        for (int i = 0; i < guideTypes.size(); i++) {
            GuideType guide = guideTypes.get(i);
            if (guide.type_id == 35) {
                hallIndex = i;
                hallIndex = -1;
                guideTypes.remove(i);
                break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, reloads types if none arrived and applies any pending tab
        // jump.
        if (!hidden) {
            loadTypesIfEmpty();
            restoreSelectedTab();
        }
    }

    private void restoreSelectedTab() {
        // Acts only while the session notify flag is set and the tabs exist; clearing the flag
        // afterwards makes each request apply once.
        if (AppSessionState.getInstance().isNotifyEnabled() && guideTypes.size() > 0 && viewPager != null) {
            if (hallIndex != -1) {
                tabLayout.setScrollPosition(hallIndex, 0, true);
                viewPager.setCurrentItem(hallIndex);
            }
            AppSessionState.getInstance().setNotifyEnabled(false);
        }
    }

    protected void loadTypesIfEmpty() {
        // A null or empty list both trigger a request; a filled list is never refetched here.
        if (guideTypes == null || guideTypes.size() == 0) {
            requestGuideTypes();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in initListeners so EventBus holds no reference to a destroyed
        // view.
        EventBus.getDefault().unregister(CSGuideReadFragment.this);
    }

    //===============================Subscribe methods=============================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexHolder event) {
        int visibility;
        // Visibility 0 always asks to show the button.
        if (event.getVisibility() == 0) {
            visibility = View.VISIBLE;
        } else {
            // Hiding proceeds only when alpha is exactly 1, so a button that is mid-animation or
            // already hidden is left alone.
            if (event.getVisibility() == 0 || !(publishButton.getAlpha() == 1)) {//第一个标签和转场中
                return;
            }
            visibility = View.GONE;
        }
        animatePublishButton(visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedTimestamp namedDate) {
        // Passes the event label on to the bind-phone dialog.
        CommonUtils.showBindPhoneDialog(namedDate.getLabel(), mFragmentManager);
    }

    /**
     * Each animator set is built on first use and reused; the button slides 100 dp down while
     * fading out, or back while fading in, over 300 ms. A set that is already running is not
     * restarted.
     */
    public void animatePublishButton(int visibility) {
        if (visibility == View.VISIBLE) {
            if (showAnimator == null) {
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(publishButton, "translationY", com.l99.bedutils.text.CommonUtils.dpToPx(100), 0);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(publishButton, "alpha", 0, 1);
                showAnimator = new AnimatorSet();
                showAnimator.setDuration(300).playTogether(translateAnimator, alphaAnimator);
                showAnimator.start();
            } else {
                if (!showAnimator.isRunning()) {
                    showAnimator.start();
                }
            }
        } else {
            if (hideAnimator == null) {
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(publishButton, "translationY", 0, com.l99.bedutils.text.CommonUtils.dpToPx(100));
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(publishButton, "alpha", 1, 0);
                hideAnimator = new AnimatorSet();
                hideAnimator.setDuration(300).playTogether(translateAnimator, alphaAnimator);
                hideAnimator.start();
            } else {
                if (!hideAnimator.isRunning()) {
                    hideAnimator.start();
                }
            }
        }
    }
}
