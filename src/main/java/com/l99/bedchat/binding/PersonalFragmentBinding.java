/*
 * Binds the personal page layout to an NYXUser. Of the views in its 57 slots, only the long-number
 * text and the nickname change with the user; the rest are just exposed as fields. setUser stores
 * the user, sets a dirty bit and requests a rebind. executeBindings later clears the bits and
 * writes the nickname, with its color picked by VIP status, and the long-number line. The
 * constructor maps the layout and marks everything dirty, so the first pass runs even before any
 * user is set.
 */
package com.l99.bedchat.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.NYXUser;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSBedValueView;
import com.l99.widget.CSRedPointView;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.HorizontalListView;
import com.rockerhieu.emojicon.EmojiconTextView;

public class PersonalFragmentBinding extends ViewDataBinding {

    /**
     * Maps each id-named view to its mapBindings slot, numbered 4 to 56. Slots 0 to 3 hold the
     * container, wrapper, nickname and long-number views, which are found by their binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * No included layouts are bound, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Public view fields, each cast from the slot that sViewsWithIds gives its id. executeBindings
     * writes only nickNameText and longNoText.
     */
    @NonNull
    public final AvatarDressView avatarView;
    @NonNull
    public final CSBedValueView creditView;
    @NonNull
    public final ImageView expressionArrows;
    @NonNull
    public final TextView focusNum;
    @NonNull
    public final TextView focusedNum;
    @NonNull
    public final SimpleDraweeView friendAvatar;
    @NonNull
    public final ImageView friendMsgArrow;
    @NonNull
    public final CSRedPointView friendMsgTip;
    @NonNull
    public final TextView friendNum;
    @NonNull
    public final TextView giftAll;
    @NonNull
    public final CSRedPointView giftToday;
    @NonNull
    public final TextView groupsNum;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final HorizontalListView horizontalList;
    @NonNull
    public final TextView pointShop;
    @NonNull
    public final TextView pointShopTitle;
    @NonNull
    public final TextView costHistory;
    @NonNull
    public final HeaderBackTopView topBar;
    @NonNull
    public final TextView vipCenter;
    @NonNull
    public final ImageView pointShopImage;
    @NonNull
    public final ImageView infoImage;
    @NonNull
    public final ImageView spaceImage;
    @NonNull
    public final ImageView vipImage;
    @NonNull
    public final ImageView arrowImage;
    @NonNull
    public final ImageView giftImage;
    @NonNull
    public final CSRedPointView newAccessBadge;
    @NonNull
    public final RelativeLayout appRecommendLayout;
    @NonNull
    public final RelativeLayout costHistoryLayout;
    @NonNull
    public final RelativeLayout emojiEnterLayout;
    @NonNull
    public final RelativeLayout friendMsgLayout;
    @NonNull
    public final RelativeLayout giftHistoryLayout;
    @NonNull
    public final RelativeLayout lookedMeLayout;
    @NonNull
    public final RelativeLayout mallLayout;
    @NonNull
    public final RelativeLayout myFavoritesLayout;
    @NonNull
    public final RelativeLayout niceInfoLayout;
    @NonNull
    public final RelativeLayout personalizedDressLayout;
    @NonNull
    public final RelativeLayout pointShopLayout;
    @NonNull
    public final RelativeLayout vipCenterLayout;
    @NonNull
    public final TextView longNoText;
    /**
     * Outer layouts found by tag; they are held only so that tag can be cleared in the
     * constructor.
     */
    @NonNull
    private final LinearLayout containerLayout;
    @NonNull
    private final LinearLayout wrapperLayout;
    @NonNull
    public final CSBedValueView moneyView;
    @NonNull
    public final EmojiconTextView nickNameText;
    @NonNull
    public final TextView newFocusNum;
    @NonNull
    public final TextView newFocusedNum;
    @NonNull
    public final TextView newFriendNum;
    @NonNull
    public final CSBedValueView pointsView;
    @NonNull
    public final RelativeLayout focusLayout;
    @NonNull
    public final RelativeLayout focusedLayout;
    @NonNull
    public final RelativeLayout focusedNumLayout;
    @NonNull
    public final RelativeLayout friendLayout;
    @NonNull
    public final RelativeLayout groupLayout;
    @NonNull
    public final TextView addInfoTip;
    @NonNull
    public final TextView appRecommendText;
    @NonNull
    public final TextView lookedMeText;
    @NonNull
    public final CSTagView vipLevelTag;
    @NonNull
    public final ImageView vipLevelUp;
    /**
     * The last user passed to setUser; it is null until then and may be set back to null.
     */
    @Nullable
    private NYXUser user;
    /**
     * Dirty bits are 0x1 for user and 0x2 for rebind everything; 0x4 and 0x8 mark the VIP branch
     * in the local copy for one pass. All bits are set until the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    static {
        // Slot numbers must match the bindings[] indices read in the constructor; for example,
        // avatarView is registered at 6 and read from bindings[6].
        sViewsWithIds.put(com.l99.bedchat.R.id.id_top, 4);
        sViewsWithIds.put(com.l99.bedchat.R.id.headerlayout, 5);
        sViewsWithIds.put(com.l99.bedchat.R.id.avatarView, 6);
        sViewsWithIds.put(com.l99.bedchat.R.id.tip_add_info, 7);
        sViewsWithIds.put(com.l99.bedchat.R.id.imgView_info, 8);
        sViewsWithIds.put(com.l99.bedchat.R.id.rl_friend, 9);
        sViewsWithIds.put(com.l99.bedchat.R.id.friend_num, 10);
        sViewsWithIds.put(com.l99.bedchat.R.id.new_friend_num, 11);
        sViewsWithIds.put(com.l99.bedchat.R.id.rl_focus, 12);
        sViewsWithIds.put(com.l99.bedchat.R.id.focus_num, 13);
        sViewsWithIds.put(com.l99.bedchat.R.id.new_foucs_num, 14);
        sViewsWithIds.put(com.l99.bedchat.R.id.rl_focused, 15);
        sViewsWithIds.put(com.l99.bedchat.R.id.rl_focused_num, 16);
        sViewsWithIds.put(com.l99.bedchat.R.id.focused_num, 17);
        sViewsWithIds.put(com.l99.bedchat.R.id.new_foucsed_num, 18);
        sViewsWithIds.put(com.l99.bedchat.R.id.rl_group, 19);
        sViewsWithIds.put(com.l99.bedchat.R.id.groups_num, 20);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_friend_msg, 21);
        sViewsWithIds.put(com.l99.bedchat.R.id.friend_msg_arrow, 22);
        sViewsWithIds.put(com.l99.bedchat.R.id.friend_avatar, 23);
        sViewsWithIds.put(com.l99.bedchat.R.id.friend_msg_tip, 24);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_cost_history, 25);
        sViewsWithIds.put(com.l99.bedchat.R.id.id_settings_cost_history, 26);
        sViewsWithIds.put(com.l99.bedchat.R.id.creditView, 27);
        sViewsWithIds.put(com.l99.bedchat.R.id.moneyView, 28);
        sViewsWithIds.put(com.l99.bedchat.R.id.pointsView, 29);
        sViewsWithIds.put(com.l99.bedchat.R.id.imgView_space, 30);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_vipcenter, 31);
        sViewsWithIds.put(com.l99.bedchat.R.id.id_vip_center, 32);
        sViewsWithIds.put(com.l99.bedchat.R.id.vip_level_up, 33);
        sViewsWithIds.put(com.l99.bedchat.R.id.vip_level_num, 34);
        sViewsWithIds.put(com.l99.bedchat.R.id.imgView_vip, 35);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_gift_history, 36);
        sViewsWithIds.put(com.l99.bedchat.R.id.gift_today, 37);
        sViewsWithIds.put(com.l99.bedchat.R.id.gift_all, 38);
        sViewsWithIds.put(com.l99.bedchat.R.id.iv_gift, 39);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_looked_me, 40);
        sViewsWithIds.put(com.l99.bedchat.R.id.tv_looked_me, 41);
        sViewsWithIds.put(com.l99.bedchat.R.id.iv_arrow, 42);
        sViewsWithIds.put(com.l99.bedchat.R.id.hlv, 43);
        sViewsWithIds.put(com.l99.bedchat.R.id.iv_new_access, 44);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_point_shop, 45);
        sViewsWithIds.put(com.l99.bedchat.R.id.id_point_shop, 46);
        sViewsWithIds.put(com.l99.bedchat.R.id.id_point_shop_title, 47);
        sViewsWithIds.put(com.l99.bedchat.R.id.image_point_shop, 48);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_mall, 49);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_personalized_dress, 50);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_emoji_enter, 51);
        sViewsWithIds.put(com.l99.bedchat.R.id.expression_arrows, 52);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_nice_info, 53);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_my_favorites, 54);
        sViewsWithIds.put(com.l99.bedchat.R.id.layout_app_recommend, 55);
        sViewsWithIds.put(com.l99.bedchat.R.id.tv_app_recommend, 56);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field of this binding is an observable, so no change is watched.
        return false;
    }

    @NonNull
    public static PersonalFragmentBinding bind(@NonNull View view,
                                               @Nullable DataBindingComponent bindingComponent) {
        // Only a root that carries this layout's binding tag is accepted. Any other tag, or none,
        // throws a RuntimeException that names the tag found.
        if (!"layout/index_personal_fragment_0".equals(view.getTag())) {
            throw new RuntimeException(
                    "view tag isn't correct on view:" + view.getTag());
        }
        return new PersonalFragmentBinding(bindingComponent, view);
    }

    /**
     * Each field is cast from its slot, so a view whose runtime type differs from the field's type
     * fails here with a ClassCastException.
     */
    public PersonalFragmentBinding(@NonNull DataBindingComponent bindingComponent,
                                   @NonNull View root) {
        super(bindingComponent, root, 0);
        // 57 slots cover indices 0 to 56, which is one more than the highest number in
        // sViewsWithIds.
        final Object[] bindings =
                mapBindings(bindingComponent, root, 57, sIncludes,
                        sViewsWithIds);
        this.avatarView = (AvatarDressView) bindings[6];
        this.creditView = (CSBedValueView) bindings[27];
        this.expressionArrows = (ImageView) bindings[52];
        this.focusNum = (TextView) bindings[13];
        this.focusedNum = (TextView) bindings[17];
        this.friendAvatar = (SimpleDraweeView) bindings[23];
        this.friendMsgArrow = (ImageView) bindings[22];
        this.friendMsgTip = (CSRedPointView) bindings[24];
        this.friendNum = (TextView) bindings[10];
        this.giftAll = (TextView) bindings[38];
        this.giftToday = (CSRedPointView) bindings[37];
        this.groupsNum = (TextView) bindings[20];
        this.headerLayout = (RelativeLayout) bindings[5];
        this.horizontalList = (HorizontalListView) bindings[43];
        this.pointShop = (TextView) bindings[46];
        this.pointShopTitle = (TextView) bindings[47];
        this.costHistory = (TextView) bindings[26];
        this.topBar = (HeaderBackTopView) bindings[4];
        this.vipCenter = (TextView) bindings[32];
        this.pointShopImage = (ImageView) bindings[48];
        this.infoImage = (ImageView) bindings[8];
        this.spaceImage = (ImageView) bindings[30];
        this.vipImage = (ImageView) bindings[35];
        this.arrowImage = (ImageView) bindings[42];
        this.giftImage = (ImageView) bindings[39];
        this.newAccessBadge = (CSRedPointView) bindings[44];
        this.appRecommendLayout = (RelativeLayout) bindings[55];
        this.costHistoryLayout = (RelativeLayout) bindings[25];
        this.emojiEnterLayout = (RelativeLayout) bindings[51];
        this.friendMsgLayout = (RelativeLayout) bindings[21];
        this.giftHistoryLayout = (RelativeLayout) bindings[36];
        this.lookedMeLayout = (RelativeLayout) bindings[40];
        this.mallLayout = (RelativeLayout) bindings[49];
        this.myFavoritesLayout = (RelativeLayout) bindings[54];
        this.niceInfoLayout = (RelativeLayout) bindings[53];
        this.personalizedDressLayout = (RelativeLayout) bindings[50];
        this.pointShopLayout = (RelativeLayout) bindings[45];
        this.vipCenterLayout = (RelativeLayout) bindings[31];
        this.longNoText = (TextView) bindings[3];
        // Tag-found views have their binding tag cleared once they are mapped; views found by id
        // keep their tags.
        this.longNoText.setTag(null);
        this.containerLayout = (LinearLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.wrapperLayout = (LinearLayout) bindings[1];
        this.wrapperLayout.setTag(null);
        this.moneyView = (CSBedValueView) bindings[28];
        this.nickNameText = (EmojiconTextView) bindings[2];
        this.nickNameText.setTag(null);
        this.newFocusNum = (TextView) bindings[14];
        this.newFocusedNum = (TextView) bindings[18];
        this.newFriendNum = (TextView) bindings[11];
        this.pointsView = (CSBedValueView) bindings[29];
        this.focusLayout = (RelativeLayout) bindings[12];
        this.focusedLayout = (RelativeLayout) bindings[15];
        this.focusedNumLayout = (RelativeLayout) bindings[16];
        this.friendLayout = (RelativeLayout) bindings[9];
        this.groupLayout = (RelativeLayout) bindings[19];
        this.addInfoTip = (TextView) bindings[7];
        this.appRecommendText = (TextView) bindings[56];
        this.lookedMeText = (TextView) bindings[41];
        this.vipLevelTag = (CSTagView) bindings[34];
        this.vipLevelUp = (ImageView) bindings[33];
        // setRootTag stores this binding on the root view, and invalidateAll then schedules the
        // first pass.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x2, which the 0x3 mask in executeBindings includes, so the next
     * pass redraws both texts even when no user is set.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, including right after construction.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Only id 3 is the user variable. Any other id is reported as unhandled with false, and the
     * state is left as it was.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        if (3 == variableId) {
            setUser((NYXUser) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The field is written before the bit is set, so the pass that requestRebind schedules reads
     * the new user. notifyPropertyChanged(3) tells listeners on this binding about the change.
     */
    public void setUser(@Nullable NYXUser user) {
        this.user = user;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Runs as the scheduled pass and updates only the two user-bound views.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a setUser call during this pass sets a
        // fresh bit and triggers another pass instead of being dropped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals start at the values used when no user is set.
        java.lang.String userName = null;
        boolean userIsVip = false;
        long userLongNo = 0;
        int textViewTvNameTextColor = 0;
        NYXUser user = this.user;
        java.lang.String userLongNoTextView = null;

        // Mask 0x3 means user or invalidate-all, so either setUser or invalidateAll reaches this
        // block.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null user the defaults stay: name null, not VIP, and long number 0.
            if (user != null) {
                userName = user.name;
                // Only a vip_flag of exactly 1 counts as VIP; 0, 2 or any other value gives the
                // plain color.
                userIsVip = (user.vip_flag) == (1);
                userLongNo = user.long_no;
            }
            // The number is appended after the long_no string resource. For example, long_no 12345
            // gives that resource text followed by 12345, and a null user gives it followed by 0.
            userLongNoTextView = longNoText.getResources().getString(com.l99.bedchat.R.string.long_no) + userLongNo;
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= userIsVip ? 0x8L : 0x4L;
            }
            // VIP users get a highlighted nickname
            textViewTvNameTextColor = (userIsVip) ? 0xffee4056 : 0xff333333;
        }
        // For a user named Ann with vip_flag 1 and long_no 7, the nickname shows Ann in 0xffee4056
        // and the number line ends in 7; without VIP the color is 0xff333333.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.longNoText, userLongNoTextView);
            this.nickNameText.setTextColor(textViewTvNameTextColor);
            TextViewBindingAdapter.setText(this.nickNameText, userName);
        }
    }
    // flag mapping
    //   flag 0 (0x1L): user
    //   flag 1 (0x2L): null
    //   flag 2 (0x4L): user.vip_flag == 1 ? ... : ...
    //   flag 3 (0x8L): user.vip_flag == 1 ? ... : ...
    // flag mapping end
}
