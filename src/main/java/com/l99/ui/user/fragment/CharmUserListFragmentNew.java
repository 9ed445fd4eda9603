/*
 * Shows one ranked list of users, either a live gift-receiving board or a charm board, chosen by
 * isAnchorRank and by a tab type that is mapped to a server rank code. initArguments, run from
 * setAdapter, reads the starting mode from the fragment arguments, and changeTab switches the mode
 * later; each refresh then fetches the ranking through ApiClient in one request. The response
 * fills topUsers, and fillList splits it. For the daily rank codes, the first three users are
 * posted to a Handler that binds a three-slot podium header, and the rest go to listUsers, which
 * backs the RecyclerView adapter. For any other code, every user goes into the list and the header
 * is emptied. There is no paging: onRefreshMore does nothing, and every response sets has-more to
 * false.
 */
package com.l99.ui.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BedUser;
import com.l99.api.nyx.httpclient.CSUserResponse;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.user.adapter.CharmItem;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CharmUserListFragmentNew extends BaseRefreshListFragWithEmpty {

    /**
     * Looked up in bindTopUser by daily_charm_rank minus one, and only for ranks 1 to 3, so the
     * three entries match those ranks in order.
     */
    private final static int[] RANK_ICONS = {R.drawable.rank_gold, R.drawable.rank_silver, R.drawable.rank_cooper};

    private boolean isAnchorRank;
    /**
     * Holds update_time from the last non-empty response and is passed to setFinishRefreshForRich.
     * An empty or failed response leaves the earlier value, or null, in place.
     */
    private String updateTime;
    /**
     * Registered once as the list header. It holds headerLayout while the podium shows and is
     * emptied otherwise, so the header row stays in the list but has nothing in it.
     */
    private FrameLayout headerContainer;
    private View headerLayout;
    private HeaderBackTopView headerView;
    /**
     * Parallel view arrays of length topCount, where index i is podium slot i; initViews fills
     * them once from headerLayout.
     */
    private SimpleDraweeView[] avatarViews;
    private TextView[] nameViews;
    private CSTagView[] genderAgeTags;
    private TextView[] charmNumViews;
    private CSTagView[] charmLevelTags;
    private CSTagView[] wealthLevelTags;
    private CSTagView[] vipTags;
    private ImageView[] charmRankIcons;
    private ImageView[] certifIcons;
    private com.zhy.adapter.recyclerview.CommonAdapter adapter;

    /**
     * Each id array has three entries, and initViews reads indexes 0 to topCount - 1, so topCount
     * must not exceed 3.
     */
    private int[] avatarIds;
    private int[] nameIds;
    private int[] genderIds;
    private int[] charmNumIds;
    private int[] charmRankIds;
    private int[] moneyRankIds;
    private int[] vipLayoutIds;
    private int[] rankSubIds;
    private int[] certifIds;

    /**
     * topUsers holds the whole fetched ranking. listUsers is the list the adapter was built on, so
     * it must be cleared and refilled in place, never reassigned.
     */
    private final List<BedUser> topUsers = new ArrayList<>();
    private final List<BedUser> listUsers = new ArrayList<>();

    /**
     * Maps tab type keys to server rank codes. initTagParams runs only while the map is empty, so
     * it keeps the codes of the mode that first filled it.
     */
    private final Map<String, String> tagParams = new HashMap<>();

    /**
     * rankType is the code sent with each request and handed to every row; "2" in charm mode or
     * "0" in anchor mode turns the podium on in fillList.
     */
    private String rankType = "";
    private int topCount = 3;
    /**
     * Scratch value overwritten on every bindTopUser call; each click listener copies it first.
     */
    private String rankTitle = "";

    @Override
    protected void setHeaderTop(HeaderBackTopView headBackTop) {
        // The top bar is hidden but kept, so that each finished request can call
        // setRefreshComplete on it.
        headBackTop.setVisibility(View.GONE);
        headerView = headBackTop;
    }

    @Override
    protected void onRefreshAgain() {
        // Passes true so the response handlers clear topUsers before adding, rather than appending
        // to the last result.
        requestData(true);
        if (CharmUserListFragmentNew.this.isAnchorRank){
            CommonUtils.trackEvent("liveTopReceiveP_refresh");
        }else {
            CommonUtils.trackEvent("charmboardP_refresh_pull");
        }
    }

    @Override
    protected void onRefreshMore() {
        //do nothing
    }

    /**
     * Sets the mode and rank code, and refetches only once setAdapter has built the adapter.
     * Before that, initArguments in setAdapter recomputes both from the fragment arguments and
     * overwrites what was set here.
     */
    public void changeTab(String type, boolean isAnchorRank){
        this.isAnchorRank = isAnchorRank;
        if(tagParams.size() == 0){
            initTagParams();
        }
        // Example: in anchor mode "tag_week" gives "1". In charm mode "tag_day" gives "2", which
        // shows the podium. An unknown type gives "0" in anchor mode or "2" in charm mode.
        this.rankType = isAnchorRank ? (tagParams.get(type) == null ? "0" : tagParams.get(type)) : (tagParams.get(type) == null ? "2" : tagParams.get(type));
        if (adapter != null) {
            onRefreshAgain();
        }
    }

    private void initArguments(){
        Bundle bundle = getArguments();
        // getArguments must not be null here. The default type "" is not a key, so it falls
        // through to the mode's default code.
        String type = bundle.getString("type", "");
        isAnchorRank = bundle.getBoolean("isAnchorRank", false);
        initTagParams();
        rankType = isAnchorRank ? (tagParams.get(type) == null ? "0" : tagParams.get(type)) : (tagParams.get(type) == null ? "2" : tagParams.get(type));
    }

    private void initTagParams(){
        //直播-收礼榜
        if (isAnchorRank) {
            if (tagParams.size() != 0) {
                return;
            }
            tagParams.put("tag_day", "0");
            tagParams.put("tag_week", "1");
            return;
        }
        //魅力榜
        if (tagParams.size() == 0) {
            tagParams.put("tag_day", "2");
            tagParams.put("tag_week", "0");
            tagParams.put("tag_month", "1");
        }

    }


    @Override
    protected com.zhy.adapter.recyclerview.MultiItemTypeAdapter setAdapter() {
        // Runs first so that isAnchorRank is set before the empty text is chosen.
        initArguments();
        setEmptyViewText(isAnchorRank ? "收礼榜没人？去直播吧" : getString(R.string.empty_msg_charm));
        headerContainer = new FrameLayout(mActivity);
        headerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated against the container without attaching it, so that its layout params fit a
        // FrameLayout; initViews looks up the slot views before the layout is added.
        headerLayout = LayoutInflater.from(mActivity).inflate(R.layout.layout_rich_header, headerContainer, false);
        initViews();
        headerContainer.addView(headerLayout);
        setHeadView(headerContainer);
        adapter = new com.zhy.adapter.recyclerview.CommonAdapter<BedUser>(mActivity, R.layout.item_charm, listUsers) {
            @Override
            protected void convert(ViewHolder viewHolder, BedUser item, int position) {
                // The root of item_charm must be a CharmItem, or this cast throws.
                CharmItem charmItem = (CharmItem) viewHolder.itemView;
                charmItem.bindViews();
                // Each row gets position - 1 and rankType, so CharmItem can draw its rank number
                // and board-specific values.
                charmItem.bind(item, position - 1, rankType);
            }
        };
        return adapter;
    }

    private void requestData(final boolean refresh) {
        // The anchor board fetches by rankType alone; the charm board passes null as the first
        // argument.
        retrofit2.Call<CSUserResponse> call = isAnchorRank ? ApiClient.getInstance().fetchLiveReceiveRank(rankType) : ApiClient.getInstance().fetchCharmIncRanks(null, rankType);
        call.enqueue(new BaseApiCallback<CSUserResponse>(){
            @Override
            public void onResponse(Call<CSUserResponse> call, Response<CSUserResponse> response) {
                // response.body() can be null, for example on a non-2xx reply, and handleResponse
                // treats null like an unsuccessful result.
                handleResponse(response.body(), refresh);
            }

            @Override
            public void onFailure(Call<CSUserResponse> call, Throwable t) {
                super.onFailure(call, t);

                // Skips all UI work once the fragment is detached or its activity is finishing;
                // the onResponse path has no such check.
                if(!isAdded() || mActivity == null || mActivity.isFinishing()){
                    return;
                }
                setFinishRefresh();
                headerView.setRefreshComplete(true);
                DoveboxApp.instance.sendBroadcast(new Intent("finish_refresh_data"));
                setFinishRefreshForRich(updateTime);
                showEmptyView();
            }
        });
    }

    /**
     * Always ends the refresh indicators first, whatever the outcome, then sends the response to
     * the handler for the current mode.
     */
    private void handleResponse(CSUserResponse data, boolean refresh) {
        setFinishRefresh();
        headerView.setRefreshComplete(true);
        DoveboxApp.instance.sendBroadcast(new Intent("finish_refresh_data"));
        if (data == null || !data.isSuccess()) {
            showEmptyView();
        } else {
            if(isAnchorRank){
                handleLiveResponse(data, refresh);
            }else {
                handleUsersResponse(data, refresh);
            }
        }
        // Called after every response, so a load-more never starts.
        setNotifyHasMore(false);
        if(getActivity() != null){
            setFinishRefreshForRich(updateTime);
        }
    }

    private void handleLiveResponse(CSUserResponse data, boolean refresh){
        // On an empty result the empty view is shown, but topUsers and listUsers keep the rows
        // from the previous fetch.
        if(data.data == null || data.data.nyx_lives == null || data.data.nyx_lives.size() == 0 || adapter == null){
            showEmptyView();
            return;
        }
        hideEmptyView();
        updateTime = data.data.update_time;
        if (data.data.nyx_lives.size() > 0) {
            // Only requestData(true) calls this path today; passing false would append the new
            // ranking after the old one.
            if (refresh) {
                topUsers.clear();
            }
            for (int i = 0; i < data.data.nyx_lives.size(); i++) {
                // Each live entry wraps a user, and only the user is kept, so both boards share
                // the same podium and list code.
                topUsers.add(data.data.nyx_lives.get(i).user);
            }
            fillList();
        }
    }

    private void handleUsersResponse(CSUserResponse data, boolean refresh) {
        if (data.data == null || data.data.users == null || data.data.users.size() == 0 || adapter == null) {
            showEmptyView();
            return;
        }
        hideEmptyView();
        updateTime = data.data.update_time;
        if (data.data.users.size() > 0) {
            if (refresh) {
                topUsers.clear();
            }
            topUsers.addAll(data.data.users);
            fillList();
        }
    }

    /**
     * Example: charm mode with rankType "2" and five users sends users 0 to 2 to the podium slots
     * and puts users 3 and 4 in listUsers. With two users, slot 2 gets an empty message and is
     * cleared, and listUsers stays empty because the size check fails.
     */
    private void fillList() {
        listUsers.clear();
        if (!TextUtils.isEmpty(rankType) && rankType.equals("2") && !isAnchorRank) {
            showTopHeader();
            for (int i = 0; i < 3; i++) {
                if (i < topUsers.size()) {
                    BedUser user = topUsers.get(i);
                    // Binding goes through the handler, so the podium is filled on a later pass of
                    // its looper, after updateUI has already run below.
                    final Message msg = Message.obtain();
                    msg.what = i;
                    msg.obj = user;
                    handler.sendMessage(msg);
                } else {
                    // A message with a null obj makes handleMessage clear this slot instead of
                    // binding it.
                    handler.sendEmptyMessage(i);
                }
            }
            if (topUsers.size() >= 3) {
                listUsers.addAll(topUsers.subList(3, topUsers.size()));
            }
        }else if(!TextUtils.isEmpty(rankType) && rankType.equals("0") && isAnchorRank){
            showTopHeader();
            for (int i = 0; i < 3; i++) {
                if (i < topUsers.size()) {
                    BedUser user = topUsers.get(i);
                    final Message msg = Message.obtain();
                    msg.what = i;
                    msg.obj = user;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(i);
                }
            }
            if (topUsers.size() >= 3) {
                listUsers.addAll(topUsers.subList(3, topUsers.size()));
            }
        } else {
            // Empties the header but leaves it registered, so every user, including the top three,
            // appears as a plain row.
            clearTopHeader();
            listUsers.addAll(topUsers);
        }
        updateUI();
    }

    private void showTopHeader(){
        if(headerContainer.getChildCount() == 0){
            headerContainer.addView(headerLayout);
        }
        // If the wrapping adapter holds no header, the container is registered again as its
        // header.
        if(headerContainer.getParent() == null){
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if(adapter instanceof com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper){
                com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper wrapper = (com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper) adapter;
                if (wrapper.getHeadersCount() == 0) {
                    wrapper.addHeaderView(headerContainer);
                }
            }
        }
    }

    private void clearTopHeader(){
        // Only removes headerLayout from the container; showTopHeader adds it back when a podium
        // code is used again.
        headerContainer.removeAllViews();
    }

    /**
     * Must run after headerLayout is inflated and before any handler message arrives, because the
     * slot handlers index these arrays directly.
     */
    private void initViews() {
        avatarIds = new int[]{R.id.avatar1, R.id.avatar2, R.id.avatar3};
        nameIds = new int[]{R.id.name1, R.id.name2, R.id.name3};
        genderIds = new int[]{R.id.gender1, R.id.gender2, R.id.gender3};
        charmNumIds = new int[]{R.id.tv_charm_num1, R.id.tv_charm_num2, R.id.tv_charm_num3};
        charmRankIds = new int[]{R.id.iv_charm_rank1, R.id.iv_charm_rank2, R.id.iv_charm_rank3};
        moneyRankIds = new int[]{R.id.iv_money_rank1, R.id.iv_money_rank2, R.id.iv_money_rank3};
        vipLayoutIds = new int[]{R.id.ll_vip1, R.id.ll_vip2, R.id.ll_vip3};
        rankSubIds = new int[]{R.id.rank_sub1, R.id.rank_sub2, R.id.rank_sub3};
        certifIds = new int[]{R.id.certif1, R.id.certif2, R.id.certif3};

        avatarViews = new SimpleDraweeView[topCount];
        nameViews = new TextView[topCount];
        genderAgeTags = new CSTagView[topCount];
        charmNumViews = new TextView[topCount];
        charmLevelTags = new CSTagView[topCount];
        wealthLevelTags = new CSTagView[topCount];
        vipTags = new CSTagView[topCount];
        charmRankIcons = new ImageView[topCount];
        certifIcons = new ImageView[topCount];
        for (int i = 0; i < topCount; i++) {
            avatarViews[i] = (SimpleDraweeView) headerLayout.findViewById(avatarIds[i]);
            nameViews[i] = (TextView) headerLayout.findViewById(nameIds[i]);
            genderAgeTags[i] = (CSTagView) headerLayout.findViewById(genderIds[i]);
            charmNumViews[i] = (TextView) headerLayout.findViewById(charmNumIds[i]);
            charmLevelTags[i] = (CSTagView) headerLayout.findViewById(charmRankIds[i]);
            wealthLevelTags[i] = (CSTagView) headerLayout.findViewById(moneyRankIds[i]);
            vipTags[i] = (CSTagView) headerLayout.findViewById(vipLayoutIds[i]);
            charmRankIcons[i] = (ImageView) headerLayout.findViewById(rankSubIds[i]);
            certifIcons[i] = (ImageView) headerLayout.findViewById(certifIds[i]);
        }
    }

    /**
     * msg.what is the podium slot index from 0 to 2, and msg.obj is the BedUser, or null to clear
     * the slot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                clearTopUser(msg.what);
                return;
            }
            bindTopUser(msg.what, (BedUser) msg.obj);
        }
    };

    /**
     * Resets only the avatar, its click, the name and the count; the tags, rank icon and
     * certification icon keep the previous user's state.
     */
    private void clearTopUser(int i) {
        avatarViews[i].setImageURI((android.net.Uri) null);
        avatarViews[i].setOnClickListener(null);
        nameViews[i].setText("");
        charmNumViews[i].setText("");
    }

    private void bindTopUser(final int i, final BedUser user) {
        ImageLoader.displayImageDefaultSize(avatarViews[i], user.photo_path);
        switch (i){
            case 0:
                rankTitle = "冠军";
                break;
            case 1:
                rankTitle = "亚军";
                break;
            case 2:
                rankTitle = "季军";
                break;
        }
        final String clickedTitle = rankTitle; // this avatar's own rank, not the last one bound
        avatarViews[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a rapid repeated tap, so neither the tracking event nor the profile
                // navigation fires twice.
                if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) return;
                if (!TextUtils.isEmpty(clickedTitle)){
                    // Sends the slot's rank title as the parameter, with the event name chosen by
                    // board.
                    CommonUtils.trackEventWithParam(isAnchorRank? clickedTitle: clickedTitle,isAnchorRank?  "liveTopReceiveP_avatar_click":"charmboardP_avatar_click");
                }
                SchemeRouter.openUserSpace(mActivity, user.account_id, false);
            }
        });
        charmLevelTags[i].setCharmLevel(String.valueOf(user.charm_level));
        charmLevelTags[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        wealthLevelTags[i].setWealthLevel(String.valueOf(user.wealth_level));
        wealthLevelTags[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        // A vip_level that is empty or not above zero disables the tag. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        if(TextUtils.isEmpty(user.vip_level) || Integer.valueOf(user.vip_level) <= 0){
            vipTags[i].setEnabled(false);
        }else {
            vipTags[i].setVipLevel(Integer.parseInt(user.vip_level), user.vip_flag, user.vip_type);
        }
        // Example: a daily_charm_rank of 2 shows RANK_ICONS[1], while 0 or 4 hides the icon.
        if(user.daily_charm_rank > 0 && user.daily_charm_rank < 4){
            charmRankIcons[i].setVisibility(View.VISIBLE);
            charmRankIcons[i].setImageResource(RANK_ICONS[user.daily_charm_rank - 1]);
        }else {
            charmRankIcons[i].setVisibility(View.GONE);
        }
        CommonUtils.setCertifIcon(user.certif, certifIcons[i]);


        // Shows the stored age only above 16. Otherwise it uses the age derived from birthday if
        // that is above 16, else 0. Example: age 15 with birthday giving 25 shows 25, and age 15
        // with no birthday passes 0.
        if (user.age > 16) {
            genderAgeTags[i].setGenderAge(user.gender, user.age);
        } else {
            if (TextUtils.isEmpty(user.birthday)) {
                genderAgeTags[i].setGenderAge(user.gender, 0);
            } else {
                int age = Integer.valueOf(com.l99.bedutils.text.CommonUtils.getAgeFromBirthday(user.birthday));
                if (age > 16) {
                    genderAgeTags[i].setGenderAge(user.gender, age);
                } else {
                    genderAgeTags[i].setGenderAge(user.gender, 0);
                }
            }
        }
        genderAgeTags[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);

        CommonUtils.setVipTextColor(user.vip_flag, nameViews[i]);
        CommonUtils.setTextOrDefault(nameViews[i], user.name, user.getRemark_name());
        // Prefers live_rank_value when it is positive. Example: a live_rank_value of 0 and a
        // charm_inc of 120 shows "120".
        charmNumViews[i].setText(String.valueOf(user.live_rank_value > 0 ? user.live_rank_value : user.charm_inc));
    }

}
