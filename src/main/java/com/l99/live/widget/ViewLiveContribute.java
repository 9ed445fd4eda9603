/*
 * Shows a two-page contributor ranking for the current live anchor, today and all-time, in a
 * ViewPager whose tabs are a pair of radio buttons. The pager adapter is attached only in
 * setParentPresenter, and the pages and their fields are created when the pager instantiates them.
 * Each page owns a RecyclerView, a SwipeRefreshLayout and an empty image. Pull-to-refresh resets
 * that page's cursor to 0, and loadRanking then fetches up to 20 rows, replacing the list when the
 * cursor is 0 and appending otherwise. The startId in each response becomes the next cursor.
 * Tapping another user's row opens their profile dialog, with the parent presenter as its
 * listener.
 */
package com.l99.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.LiveListResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.data.dao.User;
import com.l99.liveshow.CSLiveShowPersonalIntroductionDialogFragment;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.liveshow.LiveShowGiftSender;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;
import com.l99.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ViewLiveContribute extends FrameLayout implements View.OnClickListener {

    private ViewPager viewPager;
    private View backBtn, listTypes;
    /**
     * Tab buttons in page order. The list size is the pager's page count, and onPageSelected
     * indexes it by page position.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();
    private CommonAdapter todayAdapter, totalAdapter;
    private RecyclerView todayRecycler, totalRecycler;
    private SwipeRefreshLayout todayRefresh, totalRefresh;
    /**
     * Cursor for each page. A value of 0 means the next load starts from the top and clears the
     * list; any other value is the startId from the previous response.
     */
    private Long todayStartId = 0L, totalStartId = 0L;
    private ImageView todayEmptyView, totalEmptyView;
    /**
     * Backing lists handed to the adapters by reference. loadRanking changes them in place and
     * then notifies the matching adapter.
     */
    private List<LiveListResponse.NYXLive> todayItems = new ArrayList<LiveListResponse.NYXLive>();
    private List<LiveListResponse.NYXLive> totalItems = new ArrayList<LiveListResponse.NYXLive>();
    /**
     * Handed to each profile dialog opened from a row.
     */
    private LiveShowGiftSender.GiftSendListener parentPresenter;

    public ViewLiveContribute(@NonNull Context context) {
        this(context, null);
    }

    public ViewLiveContribute(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Pager setup happens here, not in the constructor, so no pages and no refresh layouts exist
     * until a presenter is given.
     */
    public void setParentPresenter(LiveShowGiftSender.GiftSendListener parentPresenter) {
        this.parentPresenter = parentPresenter;
        setupPager();
    }

    /**
     * Turns on only the spinner of the page currently shown. It relies on that page's refresh
     * layout having been created already.
     */
    public void show(){
        setVisibility(View.VISIBLE);
        if(viewPager.getCurrentItem() == 0){
            todayRefresh.setRefreshing(true);
        }else{
            totalRefresh.setRefreshing(true);
        }
    }

    private void initView() {
        View ranklayout = LayoutInflater.from(getContext()).inflate(R.layout.view_rank_pager, this, true);
        viewPager = (ViewPager) ranklayout.findViewById(R.id.viewpager_rank);
        backBtn = ranklayout.findViewById(R.id.icon_back);
        RadioButton rbToday = (RadioButton) ranklayout.findViewById(R.id.rb_rank_today);
        RadioButton rbTotal = (RadioButton) ranklayout.findViewById(R.id.rb_rank_total);
        listTypes = ranklayout.findViewById(R.id.list_types);
        rbToday.setOnClickListener(this);
        rbTotal.setOnClickListener(this);
        rbToday.setText("");
        rbTotal.setText("");
        radioButtons.add(rbToday);
        radioButtons.add(rbTotal);
    }

    private void setupPager() {
        MyFragAdapter fragAdapter = new MyFragAdapter();
        viewPager.setAdapter(fragAdapter);
        // Keeps the tabs in step with swipes. The matching radio button is checked, the tab strip
        // background flips to its left or right half, and that page's spinner is turned on.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                radioButtons.get(position).setChecked(true);
                switch (position) {
                    case 0:
                        listTypes.setBackgroundResource(R.drawable.white_checked_left);
                        todayRefresh.setRefreshing(true);
                        break;
                    case 1:
                        listTypes.setBackgroundResource(R.drawable.white_checked_right);
                        totalRefresh.setRefreshing(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Back only hides the view, so the lists and cursors stay as they are for the next show().
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the page listener then updates the tab state and the
        // spinner.
        switch (v.getId()) {
            case R.id.rb_rank_today:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_rank_total:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    //今日贡献榜页面UI
    private View createTodayPage() {
        // Inflated with no parent, because instantiateItem adds the page to the pager container
        // itself.
        View pageView = LayoutInflater.from(getContext()).inflate(R.layout.view_rank_list, null);

        todayRecycler = (RecyclerView) pageView.findViewById(R.id.list_refresh);
        todayRefresh = (SwipeRefreshLayout) pageView.findViewById(R.id.swipelayout);
        todayEmptyView = (ImageView) pageView.findViewById(R.id.empty_view);
        todayRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // todayRefresh is assigned before this call because createAdapter picks the period and the
        // list by comparing the layout it is given with todayRefresh.
        todayAdapter = createAdapter(todayRecycler, todayRefresh);
        return pageView;
    }

    private CommonAdapter createAdapter(RecyclerView recyclerView, final SwipeRefreshLayout refreshLayout) {
        // Period and list are chosen by identity with todayRefresh. For the total page,
        // todayRefresh is either null or the other page's layout, and in both cases the check
        // gives TOTAL and totalItems.
        final LiveShowChatRoomView.RankPeriod period = refreshLayout == todayRefresh
                ? LiveShowChatRoomView.RankPeriod.TODAY : LiveShowChatRoomView.RankPeriod.TOTAL;
        CommonAdapter adapter = new CommonAdapter<LiveListResponse.NYXLive>(getContext(),
                R.layout.act_live_contribute_list_trans_item, refreshLayout == todayRefresh ? todayItems : totalItems) {
            @Override
            protected void convert(ViewHolder holder, LiveListResponse.NYXLive nyxlive, final int position) {
                bindRow(holder, nyxlive, position);
            }

            protected void bindRow(ViewHolder holder, final LiveListResponse.NYXLive nyxlive, int position) {
                final User user = nyxlive.user;
                SimpleDraweeView avatarView = (SimpleDraweeView) holder.getView(R.id.avatar);
                ImageLoader.displayServerImage(avatarView, user.photo_path);

                ImageView certifView = (ImageView) holder.getView(R.id.certif);
                CommonUtils.setCertifIcon(user.getCertif(), certifView);

                TextView nameTxtview = (TextView) holder.getView(R.id.name);
                CommonUtils.setTextOrDefault(nameTxtview, user.name,
                        user.getRemarkName());
                holder.setTextColorRes(R.id.name, user.vip_flag == 1 ? R.color.vip_text_color : R.color.white);
                // Rank numbers are one-based: position 0 shows 1.
                holder.setText(R.id.tv_rank_num, String.valueOf(position + 1));
                holder.setText(R.id.tv_contribute, "" + user.live_rank_value);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows do nothing when no user is signed in, and a tap on the signed-in
                        // user's own row opens nothing.
                        if (null == DoveboxApp.getInstance().getCurrentUser())
                            return;
                        if (DoveboxApp.getInstance().getCurrentUser().account_id != user.account_id) {
                            CSLiveShowPersonalIntroductionDialogFragment frag = (CSLiveShowPersonalIntroductionDialogFragment) DialogFragmentHelper.showFragment(
                                    ((Activity) mContext).getFragmentManager(), CSLiveShowPersonalIntroductionDialogFragment.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("account_id", "" + user.account_id);
                            // Arguments are set only on a fragment that is not yet added, since
                            // the platform rejects new arguments for an active fragment.
                            if (!frag.isAdded()) {
                                frag.setArguments(bundle);
                            }
                            frag.setListener(parentPresenter);
                            CommonUtils.trackEvent("liveP_top_user_click");
                        }
                    }
                });

                // Positions 0, 1 and 2 show the first, second and third crown icons. Later rows
                // hide the crown explicitly, because holders are recycled and may still show one.
                if (position < 3) {
                    holder.getView(R.id.iv_rank_crown).setVisibility(VISIBLE);
                    holder.setImageResource(R.id.iv_rank_crown, position == 0 ? R.drawable.icon_rank_first : position == 1 ?
                            R.drawable.icon_rank_second : R.drawable.icon_rank_third);

                } else {
                    holder.getView(R.id.iv_rank_crown).setVisibility(GONE);
                }

                CSTagView tagView = (CSTagView) holder.getView(R.id.tv_money_rank);
                tagView.setWealthLevel(user.getWealth_level());
            }
        };

        // The RecyclerView shows the load-more wrapper, but the inner adapter is the one returned
        // and stored, and loadRanking notifies the stored adapter.
        LoadMoreWrapper wrapperAdapter = new LoadMoreWrapper(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadRanking(period);
            }
        });

        // Only this page's cursor is reset to 0, so the next response replaces this page's list
        // while the other page keeps its own.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshLayout == todayRefresh) {
                    todayStartId = 0L;
                } else {
                    totalStartId = 0L;
                }
                loadRanking(period);
            }
        });
        // The spinner is on as soon as the page is built.
        refreshLayout.setRefreshing(true);

        return adapter;
    }

    //历史贡献榜页面UI
    private View createTotalPage() {
        View pageView = LayoutInflater.from(getContext()).inflate(R.layout.view_rank_list, null);

        totalRecycler = (RecyclerView) pageView.findViewById(R.id.list_refresh);
        totalRefresh = (SwipeRefreshLayout) pageView.findViewById(R.id.swipelayout);
        totalEmptyView = (ImageView) pageView.findViewById(R.id.empty_view);
        totalRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        totalAdapter = createAdapter(totalRecycler, totalRefresh);
        return pageView;
    }

    private void loadRanking(final LiveShowChatRoomView.RankPeriod period) {
        // The cursor for the chosen period is read once, when the request is built; the request
        // asks for 20 rows starting from it.
        long startId = period == LiveShowChatRoomView.RankPeriod.TODAY ? todayStartId : totalStartId;
        Call<LiveListResponse> call = ApiClient.getInstance().fetchLiveRank(period.getValue(),
                AppSessionState.getInstance().getLiveAnchorId(), 20, startId);
        call.enqueue(new BaseApiCallback<LiveListResponse>() {
            @Override
            public void onResponse(Call<LiveListResponse> call, Response<LiveListResponse> response) {
                // The spinner stops on every response. A missing or unsuccessful body shows the
                // empty image, but only if this page's cursor is still 0.
                stopRefresh(period);
                if (response == null || response.body() == null || !response.body().isSuccess()) {
                    showEmptyView(period);
                    setHasMore(period, true);
                    return;
                }
                if (response.body() != null && response.body().data != null && response.body().data.nyx_lives != null
                        && response.body().data.nyx_lives.size() > 0) {
                    if (period == LiveShowChatRoomView.RankPeriod.TODAY) {
                        todayEmptyView.setVisibility(View.GONE);
                        // Example: after a refresh todayStartId is 0, so the list is cleared and
                        // refilled. If the response carries startId 40, the next load sends 40 and
                        // appends. If a response carries 0, the load after it clears the list
                        // again.
                        if (todayStartId == 0)
                            todayItems.clear();
                        todayStartId = response.body().data.startId;
                        if (todayStartId > 0) {
                            setHasMore(period, true);
                        } else {
                            setHasMore(period, false);
                        }
                        todayItems.addAll(response.body().data.nyx_lives);
                        todayAdapter.notifyDataSetChanged();
                    } else {
                        totalEmptyView.setVisibility(View.GONE);
                        if (totalStartId == 0)
                            totalItems.clear();
                        totalStartId = response.body().data.startId;
                        if (totalStartId > 0) {
                            setHasMore(period, true);
                        } else {
                            setHasMore(period, false);
                        }
                        totalItems.addAll(response.body().data.nyx_lives);
                        totalAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A successful response without rows is handled like a failed one.
                    showEmptyView(period);
                    setHasMore(period, true);
                }
            }

            @Override
            public void onFailure(Call<LiveListResponse> call, Throwable t) {
                super.onFailure(call, t);
                // On a network failure the spinner stops, and the empty image follows the same
                // cursor rule as for a failed response.
                stopRefresh(period);
                showEmptyView(period);
                setHasMore(period, true);
                ToastUtil.showToast("");
            }
        });
    }

    private void setHasMore(LiveShowChatRoomView.RankPeriod period, boolean hasMore) {
    }

    protected void stopRefresh(LiveShowChatRoomView.RankPeriod period) {
        if (period == LiveShowChatRoomView.RankPeriod.TODAY) {
            todayRefresh.setRefreshing(false);
        } else {
            totalRefresh.setRefreshing(false);
        }
    }

    /**
     * The empty image appears only while the page's cursor is 0. A failed load-more therefore
     * leaves the rows already shown without the empty image over them.
     */
    private void showEmptyView(LiveShowChatRoomView.RankPeriod period) {
        if (period == LiveShowChatRoomView.RankPeriod.TODAY) {
            if (todayStartId != 0)
                return;
            todayEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (totalStartId != 0)
                return;
            totalEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page count follows the radio button list. Positions 0 and 1 build the ranking pages, and
     * any other position gets a bare list layout.
     */
    public class MyFragAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return radioButtons.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each ranking page is built when the pager first instantiates it, which is also when
            // that page's fields are assigned.
            View v;
            switch (position) {
                case 0:
                    v = createTodayPage();
                    container.addView(v);
                    return v;
                case 1:
                    v = createTotalPage();
                    container.addView(v);
                    return v;
                default:
                    v = LayoutInflater.from(getContext()).inflate(R.layout.view_rank_list, null);
                    container.addView(v);
                    return v;
            }
        }
    }
}
