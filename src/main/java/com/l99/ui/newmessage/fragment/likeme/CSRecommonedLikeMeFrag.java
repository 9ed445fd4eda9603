/*
 * Shows the people who recently liked the current account as a horizontally paged deck of cards,
 * with like and dislike buttons acting on the card in view. getContainerView builds the views and
 * a LikeMePresenter. The presenter sends pages of users back through showUsers, and the total and
 * unread counts through setTotalCount and setLikedCount. The current card, the adapter's user list
 * and likedIds together drive the "n/total" counter, the empty view and the like button's selected
 * state, and refreshState recomputes all three. A corner guide over the like button is placed
 * after layout and shown once users arrive, until the signed-in account dismisses it.
 */
package com.l99.ui.newmessage.fragment.likeme;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.BeanUserrecommonedLikeList;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.ui.newmessage.CSRecommendFavoriteAct;
import com.l99.widget.CSTagView;
import com.l99.widget.GuideView;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.recyclerviewpager.RecyclerViewPager;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CSRecommonedLikeMeFrag extends BaseFrag implements View.OnClickListener, LikeMeContract.View2 {
    /**
     * Set once the fragment has been made visible; its value at view creation becomes the
     * presenter's initial refreshOnLoad flag.
     */
    private boolean visibleToUser;

    @Override
    public void setPresenter(LikeMeContract.Presenter presenter) {
        bindPresenter(presenter);
    }
    /**
     * Account ids, as strings, of users liked successfully in this fragment instance; isLiked
     * checks the current card against this list.
     */
    private final List<String> likedIds = new ArrayList<>();
    private NYXUser user;
    private View emptyView;
    private View likeButton;
    private TextView countText;
    private BeanUserrecommonedLikeList.DataEntity.UsersEntity currentUser;
    private RecommendAdapter adapter;
    private LayoutInflater inflater;
    private LikeMeContract.Presenter presenter;
    /**
     * Lets setUserVisibleHint send the clear-count request for an already filled list only once.
     */
    private boolean needsLoad = true;
    private boolean viewCreated;
    /**
     * Highlight centre for the guide, computed from the like button's screen position on the first
     * posted run and reused afterwards; 0 means not yet computed.
     */
    private int guideX;
    private int guideY;
    private GuideView guideView;
    /**
     * Cleared after the first successful like, so the success toast appears once per fragment
     * instance.
     */
    private boolean showLikeToast = true;

    @Override
    protected void setHeaderTop(HeaderBackTopView view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter's constructor also calls setPresenter, so the presenter is bound before
        // initViews calls onPresenterStart, which starts the first page load.
        presenter = new LikeMePresenter(this, visibleToUser);
        this.inflater = LayoutInflater.from(mActivity);
        View v = this.inflater.inflate(R.layout.my_favorite, null);
        initViews(v);
        // Must follow initViews, which assigns likeButton and guideView for the posted guide
        // setup.
        showCornerGuide();
        // setUserVisibleHint only loads or clears counts once this is true, because before it the
        // adapter and presenter may not exist.
        viewCreated = true;
        return v;
    }


    private void initViews(View v) {
        RecyclerViewPager recyclerViewPager = (RecyclerViewPager) v.findViewById(R.id.viewpager);
        emptyView = v.findViewById(R.id.empty_view);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText("暂时没有新关注你的人");
        View dislikeButton = v.findViewById(R.id.dislike);
        likeButton = v.findViewById(R.id.like);
        countText = (TextView) v.findViewById(R.id.num);
        guideView = (GuideView) v.findViewById(R.id.guide_view);
        dislikeButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        // Reuses the adapter when the view is recreated, keeping users already loaded.
        if (adapter == null)  {
            adapter = new RecommendAdapter();
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPager.setLayoutManager(layoutManager);
        recyclerViewPager.setAdapter(adapter);
        recyclerViewPager.setVerticalFadingEdgeEnabled(false);
        recyclerViewPager.setHorizontalFadingEdgeEnabled(false);
        recyclerViewPager.setHorizontalScrollBarEnabled(false);
        recyclerViewPager.setVerticalScrollBarEnabled(false);
        recyclerViewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                // Reaching the last page requests the next batch
                if (adapter.getItemCount() - 1 == newPosition) {
                    // The presenter returns at once after a response has ended the paging, so
                    // reaching the last page then requests nothing.
                    presenter.loadUsers();
                }
                // A position past the end of the list clears the current user, which blanks the
                // like state in refreshState.
                if (adapter.users.size() > newPosition) {
                    setCurrentUser(adapter.users.get(newPosition));
                } else {
                    setCurrentUser(null);
                }
            }
        });
        presenter.onPresenterStart();
    }

    /**
     * Only prepares the guide, and only when no user is signed in or the account has not dismissed
     * it yet; showGuide makes it visible later.
     */
    private void showCornerGuide() {
        user = DoveboxApp.getInstance().getCurrentUser();
        if (user == null || !hasShownGuide()) {
            // Posting defers the measurement until the button has been laid out, so
            // getLocationOnScreen and getHeight return real values.
            likeButton.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    likeButton.getLocationOnScreen(location);
                    if (guideX == 0 ) {
                        guideX = location[0] + likeButton.getHeight() / 2;
                        // The centre uses half the button height on both axes, and y is shifted up
                        // by 45dp and the status bar height. For example, a button at screen (600,
                        // 1500) that is 120px high, with a 60px status bar and 45dp equal to
                        // 135px, gives (660, 1365).
                        guideY = location[1] + likeButton.getHeight() / 2 - com.l99.bedutils.text.CommonUtils.dpToPx(45.0F) - StatusBarUtil.getStatusBarHeight();
                    }
                    int side = com.l99.bedutils.text.CommonUtils.dpToPx(42.0F);
                    guideView.setHighlight(guideX, guideY, side, true);
                    guideView.setGuideImage(R.drawable.icon_corner_guide);
                    guideView.setGuideImageOffset(com.l99.bedutils.text.CommonUtils.dpToPx(-135.0F), com.l99.bedutils.text.CommonUtils.dpToPx(-120.0F));
                    guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no signed-in user there is no account to store the dismissal
                            // under, so the guide stays up.
                            if (user != null) {
                                SpHelper.putBoolean(user.account_id + "has_showed_corner_guide", true);
                                SpHelper.commit();
                                guideView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The key is per account, so each account sees the guide until it dismisses it; callers must
     * have a non-null user.
     */
    private boolean hasShownGuide() {
        return SpHelper.getBoolean(user.account_id + "has_showed_corner_guide", false);
    }

    private void setCurrentUser(BeanUserrecommonedLikeList.DataEntity.UsersEntity user) {
        this.currentUser = user;
        refreshState();
    }

    private void refreshState() {
        if (adapter.users.size() > 0) {
            int index = adapter.users.indexOf(currentUser);
            // The denominator is the server total, not the list size. For example, the third card
            // of 10 shows "3/10"; a current user missing from the list makes indexOf return -1 and
            // shows "0/10".
            countText.setText((index + 1) + "/" + totalCount);
            countText.setVisibility(View.VISIBLE);
            hideEmptyView();
        } else {
            countText.setText("");
            countText.setVisibility(View.INVISIBLE);
            showEmptyView();
        }
        // The button shows as selected only while the current card's account is in likedIds.
        if (isLiked()) {
            likeButton.setSelected(true);
        } else {
            likeButton.setSelected(false);
        }
    }

    public void bindPresenter(LikeMeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Flagging the presenter makes its next successful page load also send the clear-count
        // request.
        if (isVisibleToUser) {
            visibleToUser = true;
            if (presenter != null) {
                ((LikeMePresenter)presenter).setRefreshOnLoad(true);
            }
        }
        // If the view exists and holds users, becoming visible sends the clear-count request once;
        // if the list is empty and no load is in flight, it fetches a page instead.
        if(isVisibleToUser && needsLoad && viewCreated && adapter.getUsers().size() > 0) {
            presenter.reloadUsers();
            needsLoad = false;
        } else if (isVisibleToUser && viewCreated && !((LikeMePresenter)presenter).isLoading() && adapter.getUsers().size() == 0) {
            presenter.loadUsers();
        }
    }

    @Override
    public void showUsers(List<BeanUserrecommonedLikeList.DataEntity.UsersEntity> users) {
        // Null batches are ignored; an empty batch falls through, and refreshState shows the empty
        // view if the adapter is still empty.
        if (users == null) {
            return;
        }
        hideEmptyView();
        // Only the first batch into an empty adapter picks the current card, its first user; later
        // pages append behind it.
        if (adapter.getItemCount() == 0 && !users.isEmpty()) {
            setCurrentUser(users.get(0));
        }
        adapter.addUsers(users);
        // Recomputes the counter now that the batch is in the adapter.
        refreshState();
        maybeShowGuide();
    }

    /**
     * Unlike showCornerGuide, this needs a signed-in user, so without one the guide is laid out
     * but never made visible here.
     */
    private void maybeShowGuide() {
        if (user != null && !hasShownGuide()) {
            showGuide();
        }
    }

    private void showGuide() {
        if (guideView != null) {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        // Changes visibility only while the empty view is actually on screen.
        if (emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the liked card; if it is the current one, moves to its replacement.
     * Null means the list is now empty.
     */
    @Override
    public void onLikeSuccess(long userId) {
        if (showLikeToast) {
            showLikeToast = false;
            ToastUtil.showRes(R.string.attention_successful);
        }
        // Recorded before removal, so isLiked stays true if the same account is shown again.
        likedIds.add(String.valueOf(userId));
        BeanUserrecommonedLikeList.DataEntity.UsersEntity liked = null;
        // Matches by account id; an account absent from the adapter leaves liked null.
        for (BeanUserrecommonedLikeList.DataEntity.UsersEntity u : adapter.getUsers()) {
            if (u != null && u.getAccount_id() == userId) {
                liked = u;
                break;
            }
        }
        // A like confirmed for a card other than the one in view, such as after paging on while
        // the request was pending, removes only that card and keeps the current one.
        if (liked != currentUser) {
            adapter.removeUser(liked);
            refreshState();
            return;
        }
        // Removing the current card moves to the next card, or to the previous one when it was the
        // last.
        BeanUserrecommonedLikeList.DataEntity.UsersEntity user = adapter.removeUser(currentUser);
        if (user == null) {
            showEmptyView();
        }
        setCurrentUser(user);
    }

    /**
     * Server-reported total, used as the counter's denominator; it is not the adapter size.
     */
    private int totalCount;

    @Override
    public void setTotalCount(int count) {
        totalCount = count;
    }

    @Override
    public void setLikedCount(int count) {
        // Only a CSRecommendFavoriteAct host that is not finishing receives the count; other hosts
        // ignore it.
        if(this.mActivity instanceof CSRecommendFavoriteAct) {
            CSRecommendFavoriteAct activity = (CSRecommendFavoriteAct)this.mActivity;
            if (!activity.isFinishing()) {
                activity.setLikeMeCount(count);
            }
        }

    }

    @Override
    public void showMessage(String msg) {
        // Empty text, which the presenter sends when the server gives no message, falls back to
        // the generic failure string.
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show(DoveboxApp.instance.getResources().getString(R.string.attention_fail));
        } else {
            ToastUtil.show(msg);
        }
    }

    /**
     * Holds a card's views, looked up once per inflated item layout.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView avatar;
        private final EmojiconTextView nameText;
        private final CSTagView ageTag;
        private final CSTagView charmTag;
        private final CSTagView richTag;
        private final TextView vipText;
        private final TextView locationText;
        private final View tagContainer;
        private final TextView tagsText;
        private final TextView timeText;
        private final View newFlag;

        RecommendViewHolder(View itemView) {
            super(itemView);
            newFlag = itemView.findViewById(R.id.new_flag);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.imageview);
            nameText = (EmojiconTextView) itemView.findViewById(R.id.name);
            ageTag = (CSTagView) itemView.findViewById(R.id.age);
            charmTag = (CSTagView) itemView.findViewById(R.id.charm_level);
            richTag = (CSTagView) itemView.findViewById(R.id.rich_level);
            vipText = (TextView) itemView.findViewById(R.id.vip_level);
            locationText = (TextView) itemView.findViewById(R.id.location);
            tagContainer = itemView.findViewById(R.id.container_tag);
            tagsText = (TextView) itemView.findViewById(R.id.tv_tags);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons act on the card in view, so with no current card a click does nothing, not
        // even a tracking event.
        if (currentUser == null) {
            return;
        }
        String eventName = null;
        switch (v.getId()) {
            case R.id.dislike:
                if (adapter.getItemCount() == 1) {
                    showEmptyView();
                }
                // Dislike does not wait for the server: the ignore request is sent and the card is
                // removed at once, and the neighbour returned by removeUser becomes the current
                // card.
                presenter.dislikeUser(currentUser.getAccount_id());
                BeanUserrecommonedLikeList.DataEntity.UsersEntity user = adapter.removeUser(currentUser);
                if (user == null) {
                    showEmptyView();
                }
                setCurrentUser(user);
                eventName = "friendsP_fans_unlike_click";
                break;
            case R.id.like:
                // Like waits for onLikeSuccess to remove the card; an already liked card sends no
                // second request but is still tracked.
                if (!isLiked()) {
                    presenter.likeUser(currentUser.getAccount_id());
                }
                eventName = "friendsP_fans_like_click";
                break;
            // Other views return before tracking, so eventName is set whenever trackEvent runs.
            default:
                return;
        }
        CommonUtils.trackEvent(eventName);
    }

    private boolean isLiked() {
        if (currentUser == null) {
            return false;
        }
        long account_id = currentUser.getAccount_id();
        // An account id of 0 is never treated as liked.
        if (account_id != 0) {
            if (likedIds.contains(String.valueOf(account_id))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Owns the list of user cards; the fragment reads and changes users directly for the counter
     * and the current card, so list indexes match pager positions.
     */
    class RecommendAdapter extends RecyclerView.Adapter {
        private final List<BeanUserrecommonedLikeList.DataEntity.UsersEntity> users = new ArrayList<>();

        public void bindHolder(final RecommendViewHolder holder, int position) {
            // A null entry leaves the holder unbound.
            final BeanUserrecommonedLikeList.DataEntity.UsersEntity user = this.users.get(position);
            if (user == null) {
                return;
            }
            Spannable span = SmileUtils.getSmiledText(DoveboxApp.instance, user.getName(), 0.6f);
            ImageLoader.displayServerImageB(holder.avatar, user.getPhoto_path());
            // A non-empty remark name replaces the emoji-rendered account name.
            if (TextUtils.isEmpty(user.getRemarkName())) {
                holder.nameText.setText(span, TextView.BufferType.SPANNABLE);
            } else {
                holder.nameText.setText(user.getRemarkName());
            }
            holder.ageTag.setText(String.valueOf(user.getAge()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.openUserSpace(mActivity, user.getAccount_id(), false);
                }
            });


            holder.ageTag.setGenderAge(user.getGender(), user.getAge());
            holder.charmTag.setCharmLevel(user.getCharm_level());
            holder.richTag.setWealthLevel(user.getWealth_level());
            // A VIP level of 0 becomes "0" and hides the label.
            setTextOrHide(holder.vipText, String.valueOf(user.getVip_level()));
            // String.valueOf turns a null city into "null", which setTextOrHide also hides.
            String city = String.valueOf(user.getLocal_name());
            setTextOrHide(holder.locationText, city);
            // Tags from five fields are flattened into one space-separated line; for example, food
            // "a/b" and sport "c" give "a b c".
            BeanUserrecommonedLikeList.DataEntity.UsersEntity.TemperamentObjEntity temperamentObjEntity =  user.getTemperament_obj();
            if (temperamentObjEntity != null) {
                List<String> tags = new ArrayList<>();
                addTemperaments(temperamentObjEntity.getFood(), tags);
                addTemperaments(temperamentObjEntity.getSport(), tags);
                addTemperaments(temperamentObjEntity.getMusic(), tags);
                addTemperaments(temperamentObjEntity.getSinger(), tags);
                addTemperaments(temperamentObjEntity.getTemperament(), tags);
                StringBuilder sb = new StringBuilder();
                for(String tag : tags) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(tag);
                }
                holder.tagsText.setText(sb.toString());
                holder.tagContainer.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tag row's space in the card layout.
                holder.tagContainer.setVisibility(View.INVISIBLE);
            }
            if (holder.tagContainer.isShown()) {
                user.getCommon_temperament();
            }
            // Only an is_new value of 1 shows the flag; any other value hides it but keeps its
            // space.
            int showNew = user.getIs_new() == 1 ? View.VISIBLE : View.INVISIBLE;
            holder.newFlag.setVisibility(showNew);
            String relation = user.getRelationship_time();
            if (null == relation) { relation = ""; }
            holder.timeText.setText(relation);
        }

        /**
         * Hides the view for empty text and for the literal values "0" and "null" that
         * String.valueOf produces from zero or null fields.
         */
        private void setTextOrHide(TextView view, String text) {
            view.setText(text);
            int visibility = View.VISIBLE;
            if (TextUtils.isEmpty(text) || text.equals("0") || text.equals("null")) {
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
        }

        /**
         * Splits a slash-separated field into separate tags appended to the list; a null or empty
         * field adds nothing.
         */
        private void addTemperaments(String tags, List<String> sb) {
            if (!TextUtils.isEmpty(tags)) {
                String[] split = tags.split("/");
                Collections.addAll(sb, split);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecommendViewHolder) holder, position);
        }

        public RecommendViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.userrecommend_likeme_item, parent, false);
            return new RecommendViewHolder(view);
        }

        /**
         * Appends a page and redraws everything; existing positions stay valid because nothing is
         * inserted before them.
         */
        void addUsers(List<BeanUserrecommonedLikeList.DataEntity.UsersEntity> users) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        // Removes the user and returns the one now shown in its place, or the previous one if the last was removed
        BeanUserrecommonedLikeList.DataEntity.UsersEntity removeUser(BeanUserrecommonedLikeList.DataEntity.UsersEntity user) {
            // For example, in [A, B, C] removing B returns C and removing C returns B, while
            // removing the only card returns null; a user not in the list changes nothing and also
            // returns null.
            int index = this.users.indexOf(user);
            if (index > -1) {
                this.users.remove(index);
                notifyItemRemoved(index);
                if (this.users.size() > index) {
                    return this.users.get(index);
                } else if (this.users.size() != 0 && this.users.size() == index) {
                    return this.users.get(index - 1);
                }
            }
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return this.users.size();
        }

        /**
         * Returns the live list, so callers see removals at once.
         */
        public List<BeanUserrecommonedLikeList.DataEntity.UsersEntity> getUsers() {
            return users;
        }
    }
}
