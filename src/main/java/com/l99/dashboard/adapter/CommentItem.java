/*
 * A list-row view for one top-level comment on a dashboard post. It shows the commenter, floor
 * number, time, text, up to two nested replies, a "more replies" link and a VIP or other promotion
 * line. Callers call initViews once the children exist, then bind (post, anchor view, reply
 * callback), then bindComment, which reads the bound post. Clicks open reply popups, profiles,
 * login, the VIP centre or the full reply list. A long press opens a CommentMenuPopup whose copy,
 * report and delete options come back to this view. Between the press and the option callback,
 * selectedComment, secondCommentIndex and isMainCommentPressed carry which comment was chosen.
 */
package com.l99.dashboard.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dashboard.CommentGroup;
import com.l99.dashboard.activity.ShowAllSecondComment;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.live.LongHolder;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.login.Login;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.widget.CSTagView;
import com.l99.widget.ClickableTextSpan;
import com.l99.widget.ReplyInputPopup;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;

public class CommentItem extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, CommentMenuPopup.OnOptionListener {
    /**
     * Always the top-level comment, read back from a view tag. A nested reply is never stored
     * here; it is reached through secondCommentIndex into selectedComment.comments.comments.
     */
    private Comment selectedComment;
    /**
     * 0 for the first shown reply, 1 for the second.
     */
    private int secondCommentIndex;

    private TextView floorView;
    private ImageView hostView;
    private SimpleDraweeView avatarView;
    private ImageView certifView;
    private TextView nameView;
    private CSTagView genderView;
    private TextView timeView;
    private TextView contentView;

    private FrameLayout firstReplyLayout;
    private TextView firstReplyView;
    private FrameLayout secondReplyLayout;
    private TextView secondReplyView;
    private TextView moreView;

    private View vipLine;
    private TextView vipView;
    private View otherLine;

    private Dashboard dashboard;
    private Context context;
    private ReplyInputPopup.ReplyCallback replyCallback;
    /**
     * The view that reply input popups attach to through ReplyInputPopup.bind.
     */
    private View anchorView;
    /**
     * True when the commenter is the post's author and the post carries no account object. It
     * hides the avatar, name and gender and blocks profile opening.
     */
    private boolean isAnonymous;
    private boolean isHost;

    private int position;
    private boolean isMoodDetail = false;
    /**
     * Avatar-click tracking fires only when this equals ListConstants.typeFirst, and it is set
     * only through setMoodSource.
     */
    private int sourceType = -1;

    /**
     * Set to true by showPressMenu and to false by a long press on a reply. Each option handler
     * reads it and resets it to false when it was true.
     */
    private boolean isMainCommentPressed;


    public CommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public CommentItem(Context context) {
        this(context, null);
        this.context = context;
    }

    public void setMoodSource(boolean isMoodDetail, int sourceType) {
        this.isMoodDetail = isMoodDetail;
        this.sourceType = sourceType;
    }



    /**
     * Must be called before bindComment, which reads dashboard.account_id and dashboard.account.
     */
    public void bind(Dashboard dashboard, View anchorView, ReplyInputPopup.ReplyCallback replyCallback) {
        this.dashboard = dashboard;
        this.anchorView = anchorView;
        this.replyCallback = replyCallback;
    }

    /**
     * Row index, forwarded to the reply popup so it can be passed back through the callback.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Looks up the child views and attaches this object as the click and long-click handler for
     * the content and reply areas. The row itself opens the reply dialog on click.
     */
    public void initViews() {
        floorView = (TextView) findViewById(R.id.comment_replies_position);
        hostView = (ImageView) findViewById(R.id.comment_replies_host);
        avatarView = (SimpleDraweeView) findViewById(R.id.comment_replies_avotor);
        certifView = (ImageView) findViewById(R.id.certif);
        nameView = (TextView) findViewById(R.id.comment_replies_name);
        genderView = (CSTagView) findViewById(R.id.comment_replies_gender);
        timeView = (TextView) findViewById(R.id.comment_replies_time);
        contentView = (TextView) findViewById(R.id.comment_replies_content);

        firstReplyLayout = (FrameLayout) findViewById(R.id.comment_second_replies_01);
        firstReplyView = (TextView) findViewById(R.id.comment_second_replies_01_content);
        secondReplyLayout = (FrameLayout) findViewById(R.id.comment_second_replies_02);
        secondReplyView = (TextView) findViewById(R.id.comment_second_replies_02_content);
        moreView = (TextView) findViewById(R.id.comment_second_replies_more);

        vipLine = findViewById(R.id.comment_replies_vip_line);
        vipView = (TextView) vipLine.findViewById(R.id.vip);

        otherLine = findViewById(R.id.comment_replies_other_line);

        vipView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        firstReplyLayout.setOnClickListener(this);
        secondReplyLayout.setOnClickListener(this);
        firstReplyView.setOnClickListener(this);
        secondReplyView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        vipLine.setOnClickListener(this);
        otherLine.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
        firstReplyLayout.setOnLongClickListener(this);
        secondReplyLayout.setOnLongClickListener(this);
        firstReplyView.setOnLongClickListener(this);
        secondReplyView.setOnLongClickListener(this);
        CommentItem.this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentItem.this.showReplyDialog();
            }
        });
        CommentItem.this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // showPressMenu returns false once the menu is shown, so the negation reports the
                // long press as consumed.
                return !CommentItem.this.showPressMenu(v);
            }
        });
    }

    public void bindComment(Comment comment) {
        if (comment == null) {
            return;
        }
        // Flags 2 and 3 both show the other line. Any value outside 0 to 3 leaves both lines as
        // they were.
        if (comment.flag == 0) {
            vipLine.setVisibility(GONE);
            otherLine.setVisibility(GONE);
        } else if (comment.flag == 1) {
            vipLine.setVisibility(VISIBLE);
            otherLine.setVisibility(GONE);

        } else if (comment.flag == 2) {
            vipLine.setVisibility(GONE);
            otherLine.setVisibility(VISIBLE);
        } else if (comment.flag == 3) {
            vipLine.setVisibility(GONE);
            otherLine.setVisibility(VISIBLE);
        }


        final UserFull user = comment.account;
        // For example, post account_id 5 and commenter 5 with dashboard.account null gives
        // anonymous and host. The same ids with a non-null dashboard.account give host only.
        isAnonymous = dashboard.account_id == user.account_id && dashboard.account == null;
        isHost = dashboard.account_id == user.account_id;

        // The VIP prompt is hidden only for a logged-in VIP user; logged-out users see it too.
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            if (DoveboxApp.getInstance().getCurrentUser().vip_flag == 1) {
                vipView.setVisibility(GONE);
            } else {
                vipView.setVisibility(VISIBLE);
            }
        } else {
            vipView.setVisibility(VISIBLE);
        }

        if (isHost) {
            hostView.setVisibility(VISIBLE);
        } else {
            hostView.setVisibility(GONE);
        }

        // A floor of 3 becomes "3楼".
        String floor = comment.floor + "楼";
        floorView.setText(floor);
        if (!isAnonymous) {
            ImageLoader.displayServerImage(avatarView, user.photo_path);
            CommonUtils.setCertifIcon(user.getCertif(), certifView);
        } else {
            // Anonymous commenters get a fixed local resource image instead of their photo, and no
            // certification icon.
            ImageLoader.displayImageOrGif(avatarView, "res:///2131231359");
            certifView.setVisibility(GONE);
        }

        // A remark name, when present, takes precedence over the account name.
        String userName = TextUtils.isEmpty(user.getRemarkName()) ? user.name : user.getRemarkName();
        nameView.setText(isAnonymous ? "匿名用户" : userName);
        nameView.setTextColor(user.vip_flag == 1 && !isAnonymous ? ActivityCompat.getColor(DoveboxApp.appContext, R.color.vip_comment_name) : ActivityCompat.getColor(DoveboxApp.appContext, R.color.darkgray));
        if (!isAnonymous) {
            genderView.setGender(user.gender);
        } else {
            genderView.setVisibility(GONE);
        }

        // A null time is shown as fixed text instead of being formatted.
        if (comment.time == null) {
            timeView.setText("刚刚");
        } else {
            timeView.setText(com.l99.image2.CommonUtils.formatTimeOrDate(comment.time));
        }
        contentView.setText(comment.content);

        // The branch is chosen by comment.num, not by the size of the nested list. Any exception
        // thrown while binding (for example a null or shorter list) is swallowed, and the tag
        // assignments below still run.
        try {
            switch (comment.num) {
                case 0:
                    firstReplyLayout.setVisibility(GONE);
                    secondReplyLayout.setVisibility(GONE);
                    moreView.setVisibility(GONE);
                    break;
                case 1:
                    firstReplyLayout.setVisibility(VISIBLE);
                    secondReplyLayout.setVisibility(GONE);
                    moreView.setVisibility(GONE);

                    bindReply(comment.comments.comments.get(0), firstReplyView);
                    break;
                case 2:
                    firstReplyLayout.setVisibility(VISIBLE);
                    secondReplyLayout.setVisibility(VISIBLE);
                    moreView.setVisibility(GONE);

                    bindReply(comment.comments.comments.get(0), firstReplyView);
                    bindReply(comment.comments.comments.get(1), secondReplyView);
                    break;
                default:
                    firstReplyLayout.setVisibility(VISIBLE);
                    secondReplyLayout.setVisibility(VISIBLE);
                    moreView.setVisibility(VISIBLE);

                    bindReply(comment.comments.comments.get(0), firstReplyView);
                    bindReply(comment.comments.comments.get(1), secondReplyView);
                    // For example, num 5 shows the first two replies and the text "更多3条回复>".
                    moreView.setText("更多" + (comment.num - 2) + "条回复>");
                    break;
            }
        } catch (Exception ignored) {
        }

        // Both reply layouts and the more link are tagged with the parent comment, not the
        // individual reply. Every later lookup depends on this.
        avatarView.setTag(user);
        firstReplyLayout.setTag(comment);
        secondReplyLayout.setTag(comment);
        moreView.setTag(comment);

    }

    /**
     * Builds the styled reply line, then makes the reply author's name clickable. The click
     * requires login and opens the author's profile.
     */
    private void bindReply(final Comment comment, TextView itemView) {

        String orgName = comment.account.name;
        String targetName = comment.target_name;
        String timeDesc = comment.time == null ? "刚刚" : com.l99.image2.CommonUtils.formatTimeOrDate(comment.time);

        int nameColor = comment.account.vip_flag == 1 ? R.color.vip_comment_name : R.color.darkgray;
        SpannableString ss = buildReplySpan(orgName, targetName, comment.content, timeDesc);

        SpanHelper.setLinkSpan(itemView, orgName, ss, new ClickableTextSpan(nameColor, new ClickableTextSpan.ClickCallback() {
            @Override
            public void onClick() {
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    goLogin();
                } else {
                    User user = comment.account;
                    // isAnonymous here belongs to the top-level comment, not to this reply.
                    if (user.account_id != 0 && !isAnonymous) {
                        openUserProfile(user);
                    }
                }
            }
        }));

        itemView.setText(ss);
    }

    /**
     * For "Al" replying to "Bo" with time "1h", the text is "Al 回复 Bo : hi  1h  ". The first
     * colour span covers "Al". The second starts at 2 and spans 2+2+7, covering " 回复 Bo : "
     * because " 回复 " is 4 characters and " : " is 3.
     */
    private SpannableString buildReplySpan(String origin, String target, String content, String timeDesc) {
        SpannableString ss;
        if (target == null) {
            ss = new SpannableString(origin + " : " + content + "  " + timeDesc + "  ");
            ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.bg_vip_expire)), 0, origin.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            ss = new SpannableString(origin + " 回复 " + target + " : " + content + "  " + timeDesc + "  ");
            ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.bg_vip_expire)), 0, origin.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(DoveboxApp.appContext, R.color.darkgray)), origin.length(), origin.length() + target.length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // The tail is two spaces, the time and two spaces, so it is timeDesc.length()+4 long. With
        // "1h" the last 6 characters are shrunk and recoloured.
        ss.setSpan(new RelativeSizeSpan(0.8f), ss.length() - timeDesc.length() - 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(DoveboxApp.appContext, R.color.edit_share_color)), ss.length() - timeDesc.length() - 4, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public boolean onLongClick(View v) {
        // For the main content, showPressMenu returning true (no content view) makes this return
        // false. Every other path returns true.
        switch (v.getId()) {
            case R.id.comment_replies_content:
                if (showPressMenu(v)) {
                    return false;
                }
                break;
            case R.id.comment_second_replies_01:
            case R.id.comment_second_replies_01_content:
            case R.id.comment_second_replies_02:
            case R.id.comment_second_replies_02_content:
                isMainCommentPressed = false;

                if (v.getId() == R.id.comment_second_replies_01 || v.getId() == R.id.comment_second_replies_01_content) {
                    secondCommentIndex = 0;
                    // Reads the parent comment from the layout tag. The reply itself is picked
                    // later by secondCommentIndex.
                    selectedComment = (Comment) firstReplyLayout.getTag();
                } else {
                    secondCommentIndex = 1;
                    selectedComment = (Comment) secondReplyLayout.getTag();
                }

                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    goLogin();
                    return true;
                }

                Comment myComment = null;
                if (selectedComment.comments != null && selectedComment.comments.comments != null && selectedComment.comments.comments.size() > 0) {
                    myComment = selectedComment.comments.comments.get(secondCommentIndex);
                }
                // Set to 1 when the current user wrote the reply or owns the post. The value is
                // passed to CommentMenuPopup.
                int myAuthority = 0;
                if (myComment != null && DoveboxApp.getInstance().getCurrentUser() != null) {
                    if (myComment.account.account_id == DoveboxApp.getInstance().getCurrentUser().account_id || dashboard.account_id == DoveboxApp.getInstance().getCurrentUser().account_id) {
                        myAuthority = 1;
                    }
                }

                CommentMenuPopup secondCommentPopupWindow = new CommentMenuPopup(context, this, myAuthority);
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // The popup is positioned at the pressed view's window coordinates and size before
                // it is shown.
                secondCommentPopupWindow.showAt(location[0], location[1], v.getWidth(), v.getHeight());
                secondCommentPopupWindow.show();
                break;
        }

        return true;
    }

    /**
     * Opens the menu for the top-level comment, taken from the first reply layout's tag. It
     * returns false when the menu was shown and true only if contentView is null.
     */
    private boolean showPressMenu(View v) {
        boolean ret = true;
        isMainCommentPressed = true;
        selectedComment = (Comment) firstReplyLayout.getTag();

        int myAuthority = 0;
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            if (selectedComment.account.account_id == DoveboxApp.getInstance().getCurrentUser().account_id || dashboard.account_id == DoveboxApp.getInstance().getCurrentUser().account_id) {
                myAuthority = 1;
            }
        }


        CommentMenuPopup pw = new CommentMenuPopup(context, this, myAuthority);
        int point[] = new int[2];
        if (contentView != null) {
            contentView.getLocationInWindow(point);
            // The menu is placed at the content view's position but sized from the pressed view v,
            // which can be the whole row.
            pw.showAt(point[0], point[1], v.getWidth(), v.getHeight());
            pw.show();
            ret = false;
        }
        return ret;
    }

    /**
     * Copies either the top-level comment's text or the selected reply's text. The text is stored
     * in the shared ReplyInputPopup.copiedText and then put on the system clipboard.
     */
    @SuppressLint("NewApi")
    @Override
    public void onFirstOption() {
        ClipboardManager cbm;
        if (isMainCommentPressed) {
            isMainCommentPressed = false;
            ReplyInputPopup.copiedText = selectedComment.content;
            cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        } else {
            ReplyInputPopup.copiedText = selectedComment.comments.comments.get(secondCommentIndex).content;
            cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        cbm.setText(ReplyInputPopup.copiedText);

        ToastUtil.showRes(R.string.msg_copy);
    }

    @Override
    public void onSecondOption() {

        Comment theComment;
        if (isMainCommentPressed) {
            isMainCommentPressed = false;
            theComment = selectedComment;
        } else {
            theComment = selectedComment.comments.comments.get(secondCommentIndex);
        }
        sendReport(theComment.comment_id);
    }

    @Override
    public void onThirdOption() {
        if (isMainCommentPressed) {
            isMainCommentPressed = false;
            // The top-level comment is not removed here. Its id is posted on the EventBus as a
            // live.LongHolder for the post's DashboardcontentFragment to delete.
            LongHolder holder = new LongHolder(selectedComment.comment_id);
            EventBus.getDefault().post(holder);
        } else {
            // Reply deletion goes straight to the server here.
            sendDelete();
        }
    }

    /**
     * The avatar, content, reply, more and VIP targets are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_replies_avotor:
                if (sourceType == ListConstants.typeFirst) {
                    if(isMoodDetail) {
                        CommonUtils.trackEvent("moodDetailP_avatar_click");
                    }else{
                        CommonUtils.trackEvent("othersMoodDetailP_avatar_click");
                    }
                }
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    goLogin();
                } else {
                    // The avatar's tag holds the commenter, set in bindComment.
                    User user = (User) v.getTag();
                    if (user.account_id != 0 && !isAnonymous) {
                        openUserProfile(user);
                    }
                }
                break;
            case R.id.comment_replies_content:
                showReplyDialog();
                break;
            case R.id.comment_second_replies_01:
            case R.id.comment_second_replies_01_content:
                // The mute check runs before the login check, so a muted logged-in user only sees
                // the toast.
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    if (DoveboxApp.getInstance().getCurrentUser().gag_flag) {
                        //禁言
                        ToastUtil.showText(getResources().getString(R.string.forbid_talk));
                        return;
                    }
                }
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    goLogin();
                } else {
                    // The tag is the parent comment; index 0 selects its first reply as the reply
                    // target.
                    selectedComment = (Comment) firstReplyLayout.getTag();
                    secondCommentIndex = 0;
                    showSecondReplyDialog();
                }
                break;
            case R.id.comment_second_replies_02:
            case R.id.comment_second_replies_02_content:
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    if (DoveboxApp.getInstance().getCurrentUser().gag_flag) {
                        //禁言
                        ToastUtil.showText(getResources().getString(R.string.forbid_talk));
                        return;
                    }
                }
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    goLogin();
                } else {
                    selectedComment = (Comment) secondReplyLayout.getTag();
                    secondCommentIndex = 1;
                    showSecondReplyDialog();
                }
                break;
            case R.id.comment_second_replies_more:
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    goLogin();
                } else {
                    // The more link's tag is the parent comment, whose full reply list is opened.
                    selectedComment = (Comment) v.getTag();
                    openSecondComments();
                }
                break;
            case R.id.vip:
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    goLogin();
                } else {
                    // Both flags go to VIPCenterAct, which opens with a slide animation.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_dashboard_vip_comment_line", true);
                    bundle.putBoolean("is_from_userlist", true);
                    ActivityNav.startActivity((Activity) context, VIPCenterAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
                break;
        }
    }


    /**
     * Opens the reply popup aimed at the top-level comment's author. It is blocked for muted users
     * and when BindPhoneChecker.isPhoneBound returns false. The context must be an Activity.
     */
    private void showReplyDialog() {
        if ((DoveboxApp.getInstance().getCurrentUser() != null) && (DoveboxApp.getInstance().getCurrentUser().gag_flag)) {
            ToastUtil.showText(ChatNotifier.getAppString(R.string.forbid_talk));
            return;
        }
        if (!BindPhoneChecker.isPhoneBound(((Activity) context).getFragmentManager())) {
            return;
        }
        CommonUtils.trackEventWithParam("一级回复", "articleP_directReply_click");
        Bundle bundle = new Bundle();
        selectedComment = (Comment) firstReplyLayout.getTag();
        bundle.putLong("dashboard_id", dashboard.dashboard_id);
        bundle.putLong("target_id", selectedComment.account.account_id);
        bundle.putLong("comment_id", selectedComment.comment_id);


        ReplyInputPopup replyInputPopup = ReplyInputPopup.getInstance(context, bundle);
        // The name and row position are handed to the popup, which reports back through
        // replyCallback.
        replyInputPopup.addListenerWithKeyAndFloor(replyCallback, 2, selectedComment.account.name, position);
        replyInputPopup.bind(anchorView);
    }

    /**
     * Several keys carry values unlike their names: "account_id" holds the comment id,
     * "account_tab" the text, "long_no" the time and "key_number" the reply count. The receiving
     * screen reads these same keys.
     */
    private void openSecondComments() {
        Bundle bundle = new Bundle();
        bundle.putLong("dashboard_id", dashboard.dashboard_id);
        bundle.putLong("dashboardAccountId", dashboard.account_id);
        bundle.putSerializable("user", selectedComment.account);
        bundle.putLong("account_id", selectedComment.comment_id);
        bundle.putLong("floor", selectedComment.floor);
        bundle.putString("account_tab", selectedComment.content);
        bundle.putString("long_no", selectedComment.time);
        bundle.putLong("key_number", selectedComment.num);
        bundle.putBoolean("isAnony", isAnonymous);
        bundle.putBoolean("isHost", isHost);
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            // Started with request code 9528, and only when the context is an Activity.
            ActivityNav.startActivity(activity, ShowAllSecondComment.class, bundle, 9528);
            activity.overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
        }
    }

    /**
     * Does nothing if the context is not an Activity. Any exception while opening the profile is
     * ignored.
     */
    private void openUserProfile(User user) {
        long uid = user.account_id;
        try {
            if (getContext() instanceof Activity) {
                Navigator.openUserSpace((Activity) getContext(), uid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Assumes the view's context is an Activity.
     */
    private void goLogin() {
        ActivityNav.startActivity((Activity) getContext(), Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
    }

    private void sendDelete() {
        // Captures the reply and its parent before the call, so the callback removes this same
        // object even if the selection changes meanwhile.
        final Comment parent = selectedComment;
        final Comment comment = selectedComment.comments.comments.get(secondCommentIndex);
        ApiClient.getInstance().deleteComment(dashboard.dashboard_id, comment.comment_id).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Removes the reply only when the server reports success.
                Response r = response.body();
                if (r != null && r.isSuccess()) {
                    removeComment(parent, comment);
                }
            }
        });
    }

    /**
     * Removes the reply from the parent's list in place. It then posts a CommentGroup with the
     * parent id and that same list, so subscribers can redraw the replies, and shows a deleted
     * toast.
     */
    private void removeComment(Comment parent, Comment comment) {
        List<Comment> comments = parent.comments.comments;
        comments.remove(comment);
        CommentGroup group = new CommentGroup(parent.comment_id, comments);
        EventBus.getDefault().post(group);
        ToastUtil.showRes(R.string.msg_deleted);
    }

    /**
     * Replies to the reply at secondCommentIndex. If the list is shorter, for example one entry
     * with index 1, no popup is shown.
     */
    private void showSecondReplyDialog() {
        CommonUtils.trackEventWithParam("二级回复", "articleP_directReply_click");
        Bundle bundle = new Bundle();
        bundle.putLong("dashboard_id", dashboard.dashboard_id);

        List<Comment> comments = selectedComment.comments.comments;
        if (comments.size() > secondCommentIndex) {
            Comment comment = comments.get(secondCommentIndex);
            bundle.putLong("target_id", comment.account.account_id);
            bundle.putLong("comment_id", comment.comment_id);

            ReplyInputPopup replyInputPopup = ReplyInputPopup.getInstance(context, bundle);
            replyInputPopup.addListenerWithKeyAndFloor(replyCallback, 2, comment.account.name, position);
            replyInputPopup.bind(anchorView);
        }
    }

    /**
     * Shows a success toast, or the server's message when it has one. A null body with no message
     * gives no feedback.
     */
    private void sendReport(final long commentId) {
        long dashboardId = dashboard.dashboard_id;
        ApiClient.getInstance().reportComment(dashboardId, commentId).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Response r = response.body();
                if (r != null && r.isSuccess()) {
                    ToastUtil.showRes(R.string.string_report_success);
                } else if (r != null && !TextUtils.isEmpty(r.getMsg())) {
                    ToastUtil.showText(r.getMsg());
                }
            }
        });
    }
}
