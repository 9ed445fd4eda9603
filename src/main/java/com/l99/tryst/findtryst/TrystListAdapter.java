/*
 * Shows a list of tryst entries in a RecyclerView. setItems fills or extends the backing list and
 * refreshes the adapter. onCreateViewHolder inflates one row layout into a TrystViewHolder, and
 * onBindViewHolder fills that row from the entry at the given position. The first Activity seen
 * while creating rows is kept in mActivity, and the click handlers use it to open a user's space
 * or the tryst detail. The optional parts of a row (condition text, gift, charm tag, top flag) are
 * shown or hidden on every bind, so a recycled row does not keep the previous entry's state.
 */
package com.l99.tryst.findtryst;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.javabean.BeanMyTrystList;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.TimeUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.util.AppUtils;
import com.l99.widget.CSTagView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tryst list adapter.
 */
public class TrystListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list for all rows: getItemCount reads its size and bindViewHolder indexes it by
     * adapter position, so changes should go through setItems, which notifies the adapter.
     */
    List<BeanMyTrystList.DataBean.ListBean> mItems = new ArrayList<>();

    /**
     * Set once, from the first parent context that is an Activity. It is null before the first row
     * is created, and it is passed to SchemeRouter when a row or avatar is clicked.
     */
    private Activity mActivity;
    /**
     * Avatar edge length in pixels. It is 0 until the first bind converts 56dp for the display
     * density, for example 168 px at density 3.
     */
    private int mIconSize;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is created by createTrystViewHolder, so the cast to TrystViewHolder holds.
        bindViewHolder((TrystViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTrystViewHolder(parent, viewType);
    }

    /**
     * 创建ViewHolder
     */
    public TrystViewHolder createTrystViewHolder(
            ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Only the first Activity context is kept; rows created later reuse it for click
        // navigation.
        if (context instanceof Activity && mActivity == null) {
            mActivity = (Activity) context;
        }
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so that the row XML's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_findtry_list, parent, false);
        return new TrystViewHolder(view);
    }

    /**
     * Looks up every row view once, at creation, so that binding needs no lookups.
     */
    public class TrystViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView avatar;
        private final TextView name;
        private final TextView time;

        private final View giftLayout;
        private final SimpleDraweeView giftImage;
        private final TextView giftNum;
        private final TextView dowhat;
        private final TextView condition;
        private final TextView timeText;
        private final TextView location;
        private final CSTagView genderTag;
        private final CSTagView charmTag;
        private final CSTagView wealthTag;
        private final View topFlag;
        private final ImageView certifIcon;

        public TrystViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(com.l99.R.id.time);
            giftLayout = itemView.findViewById(R.id.gift_layout);
            giftImage = (SimpleDraweeView) itemView.findViewById(R.id.img_gift);
            giftNum = (TextView) itemView.findViewById(R.id.gift_num);
            // sub_dowhat, sub_time and sub_location each wrap a child with id content, so each
            // text view is looked up inside its own container.
            dowhat = (TextView) itemView.findViewById(R.id.sub_dowhat).findViewById(R.id.content);
            condition = (TextView) itemView.findViewById(R.id.tryst_condition);
            timeText = (TextView) itemView.findViewById(R.id.sub_time).findViewById(R.id.content);
            location = (TextView) itemView.findViewById(R.id.sub_location).findViewById(R.id.content);
            genderTag = (CSTagView) itemView.findViewById(R.id.gender);
            charmTag = (CSTagView) itemView.findViewById(R.id.charm);
            wealthTag = (CSTagView) itemView.findViewById(R.id.wealth);
            topFlag = itemView.findViewById(R.id.top_flag);
            certifIcon = (ImageView) itemView.findViewById(R.id.certif);
        }
    }

    /**
     * 绑定ViewHolder数据
     */
    public void bindViewHolder(
            TrystViewHolder holder, int position) {

        // account is dereferenced below with no null check, so every entry must carry one.
        final BeanMyTrystList.DataBean.ListBean item = mItems.get(position);
        final BeanMyTrystList.DataBean.ListBean.UserBean account = item.account;
        //keep the avatar default size
        if (mIconSize == 0) {
            mIconSize = AppUtils.dp2px(DoveboxApp.getInstance(), 56.0F);
        }
        ImageLoader.displayResizedServerImage(holder.avatar, account.photo_path, mIconSize, mIconSize);
        // CommonUtils chooses between name and remark_name for the text, then colours it by the
        // VIP flag.
        CommonUtils.setTextOrDefault(holder.name, account.name, account.remark_name);
        CommonUtils.setVipTextColor(account.vip_flag, holder.name);

        // Time
        holder.time.setText(TimeUtils.formatParsedDate(item.createTime, "yyyy-MM-dd HH:mm"));

        // What
        holder.dowhat.setText(item.intentTypeName);

        // Money
        String condition = "";
        if (item.intentPay == 0) {
            condition = "";
        }

        // Empty condition text hides the row and any other text shows it; both branches set
        // visibility, so a recycled row is always reset.
        if (TextUtils.isEmpty(condition)) {
            hideView(holder.condition);
        } else {
            showView(holder.condition);
        }
        holder.condition.setText(condition);

        // Time
        holder.timeText.setText(TimeUtils.formatParsedDate(item.startTime, "yyyy-MM-dd HH:mm"));

        // Location
        String location = item.intentCity + item.intentArea;
        // City and area are joined with no separator.
        holder.location.setText(location);

        // *************************Gift***************************
        Present present = item.present;

        // The gift layout appears only when the entry has a present; the image and count are
        // filled only in that case.
        if (present != null) {
            showView(holder.giftLayout);

            ImageLoader.displayGiftImage(holder.giftImage, present.getPresent_photoPath());

            // The count is turned into a String because passing an int to setText would be read as
            // a string resource id.
            String size = present.getPresent_no() + "";
            holder.giftNum.setText(size);
        } else {
            hideView(holder.giftLayout);
        }

        holder.genderTag.setGenderAge(account.gender, account.age);
        // charm_level is a string that must parse as a long. Only a level above 0 shows the tag:
        // "3" shows level 3, while "0" hides it.
        if (Long.parseLong(account.charm_level) > 0) {
            holder.charmTag.setCharmLevel(account.charm_level);
            showView(holder.charmTag);
        } else {
            hideView(holder.charmTag);
        }
        holder.wealthTag.setWealthLevel(account.wealth_level);

        // hotStatus 1 shows the top flag; any other value hides it.
        if (item.hotStatus == 1) {
            showView(holder.topFlag);
        } else {
            hideView(holder.topFlag);
        }

        // Listeners are set again on every bind and capture this row's item, so a recycled row
        // opens the right user and detail.
        holder.avatar.setOnClickListener(v -> SchemeRouter.openUserSpace(mActivity, item.accountId, false));

        holder.itemView.setOnClickListener(v -> {
            SchemeRouter.openTrystDetail(mActivity, item.id);
            CommonUtils.trackEvent("dateListP_dateItem_click");
        });
        CommonUtils.setCertifIcon((int) account.certif, holder.certifIcon);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * These visibility helpers ignore null views; GONE also frees the view's space in the layout.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When isUp is true the list is replaced; when false, items are appended. For example, 20 rows
     * followed by setItems of 10 items with isUp false gives 30 rows. The adapter is notified in
     * every case, so replacing with null or empty items clears the rows on screen.
     */
    public void setItems(List<BeanMyTrystList.DataBean.ListBean> items, boolean isUp) {
        if (isUp) {
            mItems.clear();
        }
        if (items != null && items.size() != 0) {
            mItems.addAll(items);
            this.notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }
}
