/*
 * Shows one account's mood entries as a paged, pull-to-refresh list, with like, comment and share
 * on each row, plus publish and long-press delete for the signed-in owner. The account id comes
 * from the launching intent. The shared dashboards list is filled by loadMoods through
 * onMoodsLoaded, with startId as the paging cursor that is -1 for the first page. MoodAdapter
 * renders that list and sends like and delete requests. EventBus handlers registered in
 * getContainerView patch entries by index when events report likes, comments, removals or refresh
 * requests, and each such change to the list is followed by notifyDataSetChanged, while a
 * successful like updates the tapped view directly.
 */
package com.l99.ui.userdomain.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.image2.NineGridHelper;
import com.l99.bedutils.text.NumberFormatUtils;
import com.l99.dovebox.common.contant.LinkTextParser;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.notify.counter.FlaggedTimer;
import com.l99.notify.counter.IndexedTimer;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.notify.counter.RefreshEvent;
import com.l99.notify.counter.TimedCounts;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.ninegridview.ImageInfo;
import com.l99.ninegridview.NineGridlayout;
import com.l99.RecyclerViewConfigurator;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class CSMoodListAct extends BaseAct implements View.OnClickListener, XRecyclerView.LoadingListener {
    /**
     * Shared by loading, the adapter, the delete flow and the event handlers; all of them address
     * entries by their index in this list.
     */
    private final List<Dashboard> dashboards = new ArrayList<>();
    /**
     * Reference to this activity, used as the Context inside the adapter and its listeners.
     */
    private CSMoodListAct activity;
    
    private XRecyclerView recyclerView;
    /**
     * Paging cursor sent with each request: -1 asks for the first page and makes onMoodsLoaded
     * clear the list; after a reply with a positive startId it holds that value.
     */
    private long startId = -1;
    private MoodAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Most recent share dialog returned by DialogHelper.showShareDialog.
     */
    private Dialog dialog;
    private View emptyView;
    /**
     * Account whose moods are listed, read from the "accountId" extra; 0 when the extra is
     * missing.
     */
    private long accountId;
    /**
     * True when accountId equals the signed-in user's account_id; it shows the publish button and
     * enables long-press delete.
     */
    private boolean isSelf;
    /**
     * Passed to Navigator.openDashboardForResult when a row is tapped.
     */
    private final int requestCode = 103;
    /**
     * Row of the latest like tap; onLikeSuccess reads this field rather than a captured position,
     * so a reply updates whichever row was tapped most recently.
     */
    private int selectedPosition;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to the destroyed activity.
        EventBus.getDefault()
         .unregister(this);
        recyclerView.removeAllViews();
    }
    
    @Override
    protected View getContainerView() {
        // Must run first: accountId and isSelf decide the publish button below and the account
        // that loadMoods queries.
        initAccountState();
        activity = this;
        inflater = LayoutInflater.from(this);
        // The isRegistered check keeps a repeated call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault()
              .isRegistered(this)) {
            EventBus.getDefault()
             .register(this);
        }
        View view = inflater.inflate(R.layout.layout_mood_list, null);
        View publishButton = view.findViewById(R.id.publish);
        recyclerView = ((XRecyclerView) view.findViewById(com.iqcong.qingcongqi.R.id.recyclerView));
        emptyView = view.findViewById(R.id.emptyView);
        RecyclerViewConfigurator.setupRecyclerView(this,
                                                   recyclerView,
                                                   RecyclerViewConfigurator.LayoutType.LINER_LAYOUT,
                                                   1,
                                                   1);
        setLoadingMoreEnabled(true);
        // The listener is attached before setupAdapter because its refresh() call reaches
        // onRefresh through this listener to start the first load.
        recyclerView.setLoadingListener(this);
        setupAdapter();
        // Only the list's owner gets a publish button, which opens the publish screen through
        // onClick.
        if (isSelf) {
            publishButton.setVisibility(View.VISIBLE);
            publishButton.setOnClickListener(this);
        }else{
            publishButton.setVisibility(View.GONE);
        }
    
        return view;
    }
    
    private void initAccountState() {
        User currentUser = DoveboxApp.getInstance()
                                     .getCurrentUser();
        accountId = getIntent().getLongExtra("accountId", 0);
        isSelf = currentUser.account_id == accountId;
    }
    
    @Override
    protected void setTitleTop(HeaderBackTopView titleTop) {
        titleTop.setBackVisible(true);
        titleTop.setTitle(getString(R.string.mood_record));
    }
    
    protected void setupAdapter() {
        adapter = new MoodAdapter();
        recyclerView.setAdapter(adapter);
        // Shows the pull header and triggers onRefresh, which loads the first page with startId
        // -1.
        recyclerView.refresh();
    }
    
    /**
     * Requests one page for accountId; start is -1 for the first page or the cursor saved from the
     * previous reply.
     */
    public void loadMoods(final long start) {
        ApiClient.getInstance()
                 .fetchDoveboxList(accountId, start)
                 .enqueue(new BaseApiCallback<Response>() {
                     @Override
                     public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                         // A non-2xx reply gives a null body, which onMoodsLoaded treats as no
                         // data.
                         onMoodsLoaded(response.body());
                     }
                     
                     @Override
                     public void onFailure(Call<Response> call, Throwable t) {
                         super.onFailure(call, t);
                         // Only stops the refresh and load-more indicators; the list and cursor
                         // stay as they were, so the same page can be requested again.
                         finishLoading();
                     }
                 });
    }
    
    private void onMoodsLoaded(Response response) {
        // Both indicators are stopped because this one method serves refresh and load-more alike.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // The indicators are still stopped, but the list is left untouched once the activity is
        // finishing.
        if (isFinishing())
            return;
        if (response != null && response.status == 1) {
            if (response.data != null && response.data.dashboards != null) {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
                // A first-page reply replaces the list; for example a refresh after two loaded
                // pages drops the old entries before the new page is appended.
                if (startId == -1)
                    dashboards.clear();
                // A positive startId becomes the cursor for the next onLoadMore, while zero or
                // less marks the last page and turns loading more off. E.g. the first page returns
                // startId 57, so onLoadMore calls loadMoods(57); if that reply has startId 0, load
                // more stays off until the next refresh.
                if (response.data.startId > 0)
                    startId = response.data.startId;
                else
                    setLoadingMoreEnabled(false);
                appendDashboards(response);
                adapter.notifyDataSetChanged();
            }
        }
        // The empty view appears only when the list is empty and the cursor is still -1; a first
        // page that sets a positive startId but brings no entries leaves it hidden.
        if (startId == -1 && dashboards.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Turns the recycler's load-more footer on or off.
     */
    private void setLoadingMoreEnabled(boolean b) {
        recyclerView.setLoadingMoreEnabled(b);
    }
    
    private void appendDashboards(Response response) {
        // When the list already holds entries, incoming ones equal to existing ones (by
        // Dashboard.equals) are removed from the reply's own list before appending, so overlapping
        // pages do not show an entry twice.
        if (dashboards.size() > 0) {
            List<Dashboard> responseDashboards = response.data.dashboards;
            int remoteSize = (responseDashboards != null ? responseDashboards.size() : 0);
            if (remoteSize <= 0)
                return;
            // skip entries that are already in the list
            responseDashboards.removeAll(dashboards);
            dashboards.addAll(responseDashboards);
        }else{
            // The caller has already checked that response.data.dashboards is not null.
            List<Dashboard> responseDashboards = response.data.dashboards;
            dashboards.addAll(responseDashboards);
        }
    }
    
    /**
     * Stops both list indicators; used by the failure callbacks.
     */
    private void finishLoading() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }
    
    @Override
    public void onRefresh() {
        // Re-enables loading more, which a last page may have switched off, and resets the cursor
        // so the reply replaces the list.
        setLoadingMoreEnabled(true);
        startId = -1;
        loadMoods(startId);
    }
    
    @Override
    public void onLoadMore() {
        // Continues from the cursor saved by the last successful page.
        loadMoods(startId);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the publish button is handled; other ids are ignored.
        switch (id) {
            case R.id.publish:
                Navigator.openPublish(this);
                break;
        }
    }
    
    /**
     * Row chosen by the latest long press; DeleteConfirmListener reads it when the user confirms.
     */
    private int pendingDeletePosition;
    
    /**
     * Sends the entry's id, type and data through deleteDovebox. postion is the list index at
     * long-press time, and removeDashboard removes that index on success.
     */
    public void delete(Dashboard dash, final int postion) {
        // A null entry sends no request.
        if (dash != null) {
            ApiClient.getInstance()
                     .deleteDovebox(dash.dashboard_id, dash.dashboard_type, dash.dashboard_data)
                     .enqueue(new BaseApiCallback<Response>() {
                         @Override
                         public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                             removeDashboard(response.body(), postion);
                         }
                         
                         @Override
                         public void onFailure(Call<Response> call, Throwable t) {
                             super.onFailure(call, t);
                             // On failure nothing is removed; only the list indicators are
                             // stopped.
                             finishLoading();
                         }
                     });
        }
    }
    
    /**
     * Positive-button handler of the delete dialog shown by a long press.
     */
    private class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The list may have shrunk between the long press and the confirmation, so the index
            // is checked before use.
            if (dashboards.size() > pendingDeletePosition)
                delete(dashboards.get(pendingDeletePosition), pendingDeletePosition);
        }
    }
    
    private void removeDashboard(Response response, int position) {
        // Removal happens only on a successful reply with an index still inside the list;
        // otherwise nothing changes and no toast is shown.
        if (response != null && response.isSuccess()) {
            if (dashboards.size() > position) {
                dashboards.remove(position);
                adapter.notifyDataSetChanged();
                ToastUtil.show("删除文章成功");
            }
        }
    }
    
    /**
     * Marks a row as liked and adds one to its count when the event is enabled and getSecond()
     * equals typeFirst; getFirst() is the row index, and indexes outside the list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlaggedTimer timer) {
        int pos = timer.getFirst();
        if (timer.getSecond() != ListConstants.typeFirst || !timer.isEnabled())
            return;
        if (pos > -1 && dashboards.size() > pos) {
            dashboards.get(pos).like_flag = true;
            dashboards.get(pos).like_num += 1;
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The row index comes from getSecond(), and the event is used only when getThird() equals
     * typeFirst; indexes outside the list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimedCounts timer) {
        int position = timer.getSecond();
        if (timer.getThird() != ListConstants.typeFirst)
            return;
        if (position > -1 && dashboards.size() > position) {
            Dashboard dashboard = dashboards.get(position);
            dashboard.comment_num += timer.getThird();
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Any RefreshEvent reloads the list from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        onRefresh();
    }
    
    /**
     * Removes the row at getFirst() when getSecond() equals typeFirst; out-of-range indexes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexedTimer event) {
        int pos = event.getFirst();
        if (event.getSecond() != ListConstants.typeFirst)
            return;
        if (pos > -1 && dashboards.size() > pos) {
            dashboards.remove(pos);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Shows the bind-phone dialog with the event's label, using this activity's fragment manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedTimestamp event) {
        CommonUtils.showBindPhoneDialog(event.getLabel(), mFragmentManager);
    }
    
    /**
     * Renders dashboards; each row's listeners capture the position from its bind, and list
     * changes in this activity are followed by notifyDataSetChanged so rows are rebound with
     * current positions.
     */
    class MoodAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row is created as a MoodViewHolder by createItemViewHolder, so this cast
            // matches.
            bindMood((MoodViewHolder) holder, position);
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
        
        public MoodViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_personal_fragment_layout, parent, false);
            return new MoodViewHolder(view);
        }
        
        public void bindMood(MoodViewHolder holder, int position) {
            Dashboard dashboard = dashboards.get(position);
            
            // A null entry returns before any binding, leaving the recycled row with its previous
            // content.
            if (dashboard == null)
                return;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("othersMoodRecordP_moodItem_click");
                    // Opens the entry's detail screen for a result, passing requestCode, isSelf
                    // and the row position.
                    Navigator.openDashboardForResult(CSMoodListAct.this,
                                                     dashboards.get(position),
                                                     requestCode,
                                                     isSelf,
                                                     position);
                }
            });
            
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only the owner can delete; returning false when not the owner leaves the
                    // long press unconsumed.
                    if (isSelf && dashboards != null && !dashboards.isEmpty()) {
                        pendingDeletePosition = position;
                        DialogHelper.showTitledConfirmDialog(CSMoodListAct.this,
                                                             null,
                                                             "是否要删除文章？",
                                                             new DeleteConfirmListener());
                        return true;
                    }
                    return false;
                }
            });
            NYXUser user = dashboard.account;
            if (user == null) {
                // An entry without an account is shown as anonymous: a fixed placeholder avatar,
                // no avatar click, no gender, VIP or official badges, and the name "匿名".
                holder.avatarView.loadAvatar("res:///2131232694")
                                 .loadPendantPic(null)
                                 .setCertifLevel(0);
                holder.avatarView.setOnClickListener(null);
                holder.nameView.setTextColor(ActivityCompat.getColor(activity, R.color.header_title_color));
                holder.vipTagView.setVisibility(View.GONE);
                holder.genderView.setVisibility(View.GONE);
                holder.officeIcon.setVisibility(View.GONE);
                holder.nameView.setText("匿名");
            } else {
                holder.avatarView.loadAvatarWithSize(user.photo_path,
                                                     com.l99.bedutils.text.CommonUtils.dpToPx(36.0F))
                                 .loadPendantPic(user.getPendantPath())
                                 .setCertifLevel(user.getCertif());
                
                CommonUtils.setVipTextColor(user.vip_flag, holder.nameView);
                CommonUtils.setTextOrDefault(holder.nameView, user.name, user.getRemarkName());
                // Official accounts show the official icon in place of the gender badge and VIP
                // tag.
                if (AppConfigManager.isOfficialId(dashboard.account_id)) {
                    holder.genderView.setVisibility(View.GONE);
                    holder.vipTagView.setVisibility(View.GONE);
                    holder.officeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.officeIcon.setVisibility(View.GONE);
                    holder.genderView.setVisibility(View.VISIBLE);
                    // The gender badge text is the user's age.
                    holder.genderView.setText(user.age + "");
                    Drawable drawable;
                    // gender 0 selects the female background and icon; any other value selects the
                    // male ones.
                    if (user.gender == 0) {
                        holder.genderView.setBackgroundResource(R.drawable.universal_female_background);
                        drawable = ActivityCompat.getDrawable(activity, R.drawable.female_36);
                        // setCompoundDrawables draws nothing without bounds, so the bounds are
                        // taken from the drawable's minimum size.
                        drawable.setBounds(0,
                                           0,
                                           drawable.getMinimumWidth(),
                                           drawable.getMinimumHeight());
                        holder.genderView.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        holder.genderView.setBackgroundResource(R.drawable.universal_male_background);
                        drawable = ActivityCompat.getDrawable(activity, R.drawable.male_36);
                        drawable.setBounds(0,
                                           0,
                                           drawable.getMinimumWidth(),
                                           drawable.getMinimumHeight());
                        holder.genderView.setCompoundDrawables(drawable, null, null, null);
                    }
                    holder.vipTagView.setVipInfo(user.getVipLevel(), user.vip_flag, user.vip_type);
                }
            }
            
            setTime(holder, dashboard.dashboard_time);
            
            if (!TextUtils.isEmpty(dashboard.dashboard_content)) {
                holder.contentView.setVisibility(View.VISIBLE);
                // Text is cut to 2 lines when the entry also carries images (text_images or
                // dashboard_image) and to 8 lines otherwise.
                if ((dashboard.text_images != null && dashboard.text_images.size() != 0) || !TextUtils
                        .isEmpty(dashboard.dashboard_image)) {
                    holder.contentView.setMaxLines(2);
                    holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    holder.contentView.setMaxLines(8);
                    holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                }
                
                String text = LinkTextParser.cleanText(dashboard.dashboard_content);
                // When cleanText returns null the row shows empty text; otherwise the text becomes
                // a Spannable from SmileUtils.getSmiledText with factor 0.6f.
                if (text != null) {
                    Spannable span = SmileUtils.getSmiledText(activity, text, 0.6f);
                    holder.contentView.setText(span, TextView.BufferType.SPANNABLE);
                } else {
                    holder.contentView.setText("");
                }
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
            
            // Media order: a video with a URL wins and shows its cover as one image with the
            // prefixed video URL in the tag, then the text_images grid, then dashboard_image
            // alone; with none of these the grid is hidden.
            if (dashboard.user_video != null && !TextUtils.isEmpty(dashboard.user_video.url)) {
                bindSingleImage(holder,
                                PathUtil.getChatImgPrefix() + dashboard.user_video.icon,
                                PathUtil.getChatVideoPrefix() + dashboard.user_video.url);
            } else if (dashboard.text_images != null && dashboard.text_images.size() > 0) {
                bindImages(holder, dashboard.text_images);
            } else if (!TextUtils.isEmpty(dashboard.dashboard_image)) {
                bindSingleImage(holder, dashboard.dashboard_image, null);
            } else {
                holder.imageGrid.setVisibility(View.GONE);
            }
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("othersMoodRecordP_share_click");
                    // The share dialog is built from the list entry, kept in the dialog field and
                    // shown only if it is not already showing.
                    if (dashboards.get(position) != null) {
                        Dashboard dash = new Dashboard();
                        Dashboard sourceDashboard = dashboards.get(position);
                        dash.account = DoveboxApp.getInstance()
                                                 .getCurrentUser();
                        dash.dashboard_id = sourceDashboard.dashboard_id;
                        dash.dashboard_title = TextUtils.isEmpty(sourceDashboard.dashboard_title) ? ""
                                : sourceDashboard.dashboard_title;
                        dash.dashboard_content = TextUtils.isEmpty(sourceDashboard.dashboard_desc) ? ""
                                : sourceDashboard.dashboard_desc;
                        dialog = DialogHelper.showShareDialog(activity, sourceDashboard);
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }
            });
            
            // A count of zero shows no text; larger counts are formatted by
            // NumberFormatUtils.formatTenThousand.
            holder.replyButton.setText(dashboard.comment_num > 0 ? NumberFormatUtils.formatTenThousand(dashboard.comment_num,
                                                                                                       1,
                                                                                                       false) : "");
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("othersMoodRecordP_comment_click");
                    // Users with gag_flag set get a toast instead of the comment screen.
                    if (DoveboxApp.getInstance()
                                  .getCurrentUser() != null && DoveboxApp.getInstance()
                                                                         .getCurrentUser().gag_flag) {
                        ToastUtil.show(activity.getResources()
                                               .getString(R.string.forbid_talk));
                        return;
                    }
                    Navigator.openDashboardItem(dashboards.get(position), position, activity);
                }
            });
            
            holder.likeButton.setText(dashboard.like_num > 0 ? NumberFormatUtils.formatTenThousand(dashboard.like_num,
                                                                                                   1,
                                                                                                   false) : "");
            // Liked entries show the pressed heart and the button is made unclickable; other
            // entries show the normal heart.
            if (dashboard.like_flag) {
                Drawable likeDrawable = ActivityCompat.getDrawable(activity, R.drawable.icon_love_p);
                likeDrawable.setBounds(0,
                                       0,
                                       likeDrawable.getMinimumWidth(),
                                       likeDrawable.getMinimumHeight());
                holder.likeButton.setCompoundDrawables(likeDrawable, null, null, null);
                holder.likeButton.setClickable(false);
            } else {
                Drawable likeDrawable = ActivityCompat.getDrawable(activity, R.drawable.icon_love_n);
                likeDrawable.setBounds(0,
                                       0,
                                       likeDrawable.getMinimumWidth(),
                                       likeDrawable.getMinimumHeight());
                holder.likeButton.setCompoundDrawables(likeDrawable, null, null, null);
            }
            
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps caught by isRepeatTapOne are dropped before any state changes.
                    if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne())
                        return;
                    Dashboard dashboard = dashboards.get(position);
                    selectedPosition = -1;
                    // Recorded before the like_flag check, so tapping an already liked row still
                    // updates selectedPosition.
                    selectedPosition = position;
                    // Already liked entries send no request.
                    if (dashboard.like_flag)
                        return;
                    CommonUtils.trackEvent("othersMoodRecordP_thumbUp_click");
                    ApiClient.getInstance()
                             .likeDashboard(String.valueOf(dashboard.dashboard_id),
                                                 String.valueOf(dashboard.account_id))
                             .enqueue(new BaseApiCallback<Response>() {
                                 @Override
                                 public void onResponse(Call<Response> call,
                                                        retrofit2.Response<Response> response) {
                                     // v is the tapped like button, which onLikeSuccess updates in
                                     // place.
                                     onLikeSuccess(response.body(), v);
                                 }
                             });
                }
            });
        }
        
        private void setTime(MoodViewHolder holder, String time) {
            holder.timeView.setVisibility(View.VISIBLE);
            // An empty timestamp shows "刚刚"; any other value is formatted by formatTimeAgo.
            if (TextUtils.isEmpty(time)) {
                holder.timeView.setText("刚刚");
            } else {
                String timeStr = com.l99.image2.CommonUtils.formatTimeAgo(activity, time);
                holder.timeView.setText(timeStr);
            }
        }
        
        @Override
        public int getItemCount() {
            // Returns the list size, or 0 for an empty list.
            return dashboards != null && dashboards.size() > 0 ? dashboards.size() : 0;
        }
        
        /**
         * Wraps each URL in an ImageInfo and shows them all in the grid in their given order.
         */
        private void bindImages(MoodViewHolder holder, List<String> images) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            List<ImageInfo> imageInfos = new ArrayList<>();
            for (int i = 0, size = images.size(); i < size; i++) {
                imageInfos.add(new ImageInfo(images.get(i)));
            }
            showImageGrid(holder.imageGrid, imageInfos);
        }
        
        private void bindSingleImage(MoodViewHolder holder, String image, String videoUrl) {
            List<ImageInfo> info = new ArrayList<>();
            // tag carries the video URL for video entries and is null for a plain image.
            ImageInfo imageInfo = new ImageInfo(image);
            imageInfo.tag = videoUrl;
            info.add(imageInfo);
            holder.imageGrid.setVisibility(View.VISIBLE);
            showImageGrid(holder.imageGrid, info);
        }
        
        private int imageSize;
        private int spacing;
        
        private void showImageGrid(NineGridlayout imageGrid, List<ImageInfo> imageInfos) {
            // Both sizes are computed on the first grid bind and then cached in the adapter;
            // spacing takes the same value as imageSize.
            if (imageSize == 0)
                imageSize = NineGridHelper.calcItemWidth(24);
            if (spacing == 0)
                spacing = imageSize;
            
            NineGridHelper.bindNineGrid(activity, imageGrid, imageInfos, spacing, imageSize);
        }
        
        private void onLikeSuccess(Response response, View v) {
            // Applies only when the reply succeeded, carries data and selectedPosition is inside
            // the list; the entry is then marked liked, its count raised by one and the tapped
            // button updated without rebinding the list.
            if (response != null && response.isSuccess()) {
                if (response.data != null) {
                    if (selectedPosition > -1 && selectedPosition < dashboards.size()) {
                        Dashboard d = dashboards.get(selectedPosition);
                        d.like_flag = true;
                        d.like_num += 1;
                        
                        ((TextView) v).setClickable(false);
                        
                        Drawable likeDrawable = ActivityCompat.getDrawable(activity, R.drawable.icon_love_p);
                        likeDrawable.setBounds(0,
                                               0,
                                               likeDrawable.getMinimumWidth(),
                                               likeDrawable.getMinimumHeight());
                        ((TextView) v).setCompoundDrawables(likeDrawable, null, null, null);
                        ((TextView) v).setText(NumberFormatUtils.formatTenThousand(d.like_num,
                                                                                   1,
                                                                                   false));
                        
                        // Posts a FlaggedTimer carrying typeFirst and the entry's id on the bus.
                        EventBus.getDefault()
                         .post(new FlaggedTimer(true, -1, ListConstants.typeFirst, d.dashboard_id));
                    }
                }
            }
        }
    }
    
    /**
     * Holds a row's child views, looked up once per inflated item_personal_fragment_layout.
     */
    class MoodViewHolder extends RecyclerView.ViewHolder {
        private final AvatarDressView avatarView;
        private final EmojiconTextView nameView;
        private final TextView genderView;
        private final ImageView officeIcon;
        private final CSTagView vipTagView;
        private final TextView vipRankView;
        private final TextView timeView;
        private final TextView contentView;
        private final NineGridlayout imageGrid;
        private final TextView shareButton;
        private final TextView replyButton;
        private final TextView likeButton;
        
        public MoodViewHolder(View v) {
            super(v);
            avatarView = ((AvatarDressView) v.findViewById(R.id.avatarView));
            nameView = ((EmojiconTextView) v.findViewById(R.id.name));
            genderView = ((TextView) v.findViewById(R.id.gender));
            officeIcon = ((ImageView) v.findViewById(R.id.iv_office));
            vipTagView = ((CSTagView) v.findViewById(R.id.ll_vip));
            vipRankView = ((TextView) v.findViewById(R.id.iv_vip_rank));
            timeView = ((TextView) v.findViewById(com.l99.R.id.time));
            contentView = ((TextView) v.findViewById(R.id.dashboard_content_text));
            imageGrid = ((NineGridlayout) v.findViewById(R.id.nine_grid));
            shareButton = ((TextView) v.findViewById(R.id.dashboard_button_share));
            replyButton = ((TextView) v.findViewById(R.id.dashboard_button_replay));
            likeButton = ((TextView) v.findViewById(R.id.dashboard_button_like));
        }
    }
}
