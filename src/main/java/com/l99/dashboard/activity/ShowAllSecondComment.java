/*
 * Shows one comment floor of a dashboard item with its replies, and lets the user reply, copy,
 * report or delete. The floor's own comment is the list header at position 0, so list position n
 * maps to comments index n - 1. Replies load in pages of pageSize: fetchComments uses the last
 * loaded comment_id as the cursor when loadingMore is set, onCommentsLoaded appends or replaces,
 * and updateLoadMore decides from keyNumber whether the footer offers more. A tap binds the shared
 * ReplyInputPopup to the background view, with this activity as ReplyCallback. A long press opens
 * CommentPopupDialog, whose options call back into onFirstOption, onSecondOption and
 * onThirdOption. After local additions and deletions the list is posted on EventBus as a
 * CommentGroup for the floor's accountId.
 */
package com.l99.dashboard.activity;

import actionbarpulltorefresh.listeners.OnRefreshListener;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.dashboard.CommentGroup;
import com.l99.dashboard.adapter.CommentPopupDialog;
import com.l99.dashboard.adapter.SecondCommentAdapter;
import com.l99.dashboard.adapter.ShowSecondCommentWithAccount;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.image2.DisplayUtils;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ReplyInputPopup;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class ShowAllSecondComment extends BaseAct implements OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CommentPopupDialog.CommentActionListener, ReplyInputPopup.ReplyCallback {
    private long dashboardId;
    private long accountId;
    /**
     * Defaults to 1 when the extra is missing; it drives paging in updateLoadMore and is adjusted
     * locally on reply and delete.
     */
    private long keyNumber;// 总评论数
    public long floor;

    private View background;
    private ShowSecondCommentWithAccount headerView;
    private ListView listView;
    private SecondCommentAdapter adapter;
    public String accountTab = "";
    private View footView;
    private TextView loadMoreText;

    private List<Comment> comments = Collections.synchronizedList(new ArrayList<Comment>());
    private boolean loadingMore = false;
    /**
     * Next page number as counted by updateLoadMore; loadInitial resets it to 1.
     */
    private int page = 1;
    private final int pageSize = 30;
    /**
     * Set by updateLoadMore while keyNumber indicates replies beyond the loaded pages; onReplied
     * checks it.
     */
    private boolean hasMore = false;
    private View rootView;
    private Comment selectedComment;
    private long targetAccountId;
    private String targetName;
    private long commentId;
    private int position;
    public UserFull user;
    public String longNo = "";
    public boolean isAnony;
    public boolean isHost;
    private long dashboardAccountId;
    private long hostAccountId;
    /**
     * Holds the last page received, set in onCommentsLoaded.
     */
    private List<Comment> newComments;

    private void readArguments() {
        if (getIntent().getExtras() != null) {
            dashboardId = getIntent().getLongExtra("dashboard_id", 0);
            accountId = getIntent().getLongExtra("account_id", 0);
            user = (UserFull) getIntent().getSerializableExtra("user");
            longNo = getIntent().getStringExtra("long_no");
            accountTab = getIntent().getStringExtra("account_tab");
            keyNumber = getIntent().getLongExtra("key_number", 1);
            floor = getIntent().getLongExtra("floor", 1);
            isAnony = getIntent().getBooleanExtra("isAnony", false);
            isHost = getIntent().getBooleanExtra("isHost", false);
            dashboardAccountId = getIntent().getLongExtra("dashboardAccountId", 0L);
        }
    }

    @Override
    protected View getContainerView() {
        readArguments();
        rootView = getLayoutInflater().inflate(R.layout.layout_showsecondcomment, null);
        ((TextView) rootView.findViewById(R.id.secondcomment_top_title)).setText(floor + "楼");
        rootView.findViewById(R.id.secondcomment_tv_back).setOnClickListener(this);

        headerView = new ShowSecondCommentWithAccount(this, null);
        listView = (ListView) rootView.findViewById(R.id.secondcomment_listview);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        // The header takes position 0, which both click handlers treat as the floor comment
        // itself.
        listView.addHeaderView(headerView);
        adapter = new SecondCommentAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The reply popup binds to this view, and its visibility decides what back does.
        background = rootView.findViewById(R.id.background);
        footView = LayoutInflater.from(this).inflate(R.layout.layout_allcomment_footview, null);
        footView.findViewById(R.id.layout_allcomment_foot).setOnClickListener(this);
        loadMoreText = (TextView) footView.findViewById(R.id.allcomment_foot_loadmore);
        listView.addFooterView(footView);

        return rootView;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While the reply input is showing, back hides the keyboard and fades the input area out
        // instead of closing the screen.
        if (background.getVisibility() == View.VISIBLE) {
            InputMethodUtils.hideSoftInputByToken(rootView.getWindowToken());
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            background.setVisibility(View.GONE);
            background.startAnimation(anim);
        } else {
            super.onBackPressed();
            overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads from the first page.
        loadInitial();
    }

    @Override
    public void onRefreshStarted(View view) {
    }

    private void loadInitial() {
        page = 1;
        showLoadingAndFetch();
    }

    private void fetchComments() {
        // loadingMore is set only when comments is non-empty, so reading the last element stays in
        // range; the first page uses cursor 0.
        long startId = loadingMore ? comments.get(comments.size() - 1).comment_id : 0L;
        ApiClient.getInstance().fetchDashboardComments(dashboardId, accountId, startId, false, pageSize).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                onCommentsLoaded(response.body());
            }
        });
    }

    private void onCommentsLoaded(Response r) {
        if (r != null) {
            // Null data or comments leave the list as it is, and the footer progress bar stays
            // visible.
            if (r.data == null) {
                return;
            }
            if (r.data.comments == null) {
                return;
            }
            footView.findViewById(R.id.allcomment_foot_pro).setVisibility(View.GONE);
            newComments = r.data.comments;
            // A load-more reply appends and clears the flag; any other reply replaces the whole
            // list.
            if (loadingMore) {
                comments.addAll(newComments);
                loadingMore = false;
            } else {
                comments.clear();
                comments.addAll(newComments);
            }
            adapter.setItems(comments);
            updateLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            // Gagged users get no reply popup.
            if (DoveboxApp.getInstance().getCurrentUser().gag_flag) {
                return;
            }
        }
        String targetName;
        // The header row targets the floor comment: accountId serves as its comment id and no
        // target name is passed. Other rows target the tapped reply and its author.
        if (this.position == 0) {
            this.targetAccountId = hostAccountId;
            this.commentId = accountId;
            targetName = null;
        } else {
            selectedComment = comments.get(this.position - 1);
            this.targetAccountId = selectedComment.account.account_id;
            this.commentId = selectedComment.comment_id;
            targetName = selectedComment.account.name;
        }
        this.targetName = targetName;
        showCommentMenu();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        String targetName;
        if (this.position == 0) {
            this.targetAccountId = hostAccountId;
            this.commentId = accountId;
            targetName = null;
        } else {
            selectedComment = comments.get(this.position - 1);
            this.targetAccountId = selectedComment.account.account_id;
            this.commentId = selectedComment.comment_id;
            targetName = selectedComment.account.name;
        }
        this.targetName = targetName;

        // Dialog mode 1 is used when the current user wrote the target comment or owns the
        // dashboard item, and mode 0 otherwise.
        boolean myself = DoveboxApp.getInstance().getCurrentUser() != null
                && (targetAccountId == DoveboxApp.getInstance().getCurrentUser().account_id || dashboardAccountId == DoveboxApp.getInstance().getCurrentUser().account_id);
        //创建对话框
        CommentPopupDialog dialog = new CommentPopupDialog(this, this, myself ? 1 : 0);
        //获取选中item在屏幕中的坐标
        int[] location = new int[2];
        // For the header, the dialog is placed against its reply-content view rather than the
        // whole header.
        if (this.position == 0) {
            view = view.findViewById(R.id.comment_replies_content);
        }
        view.getLocationInWindow(location);
        //定义弹出窗体的需要显示的位置
        dialog.showAt(location[0], location[1], view.getWidth(), view.getHeight());
        dialog.show();
        return true;
    }

    @TargetApi(11)
    @Override
    public void onFirstOption() {
        // The copied text is the accountTab string for the header and the reply content otherwise;
        // it is also kept in the static ReplyInputPopup.copiedText.
        ReplyInputPopup.copiedText = position == 0 ? accountTab : selectedComment.content;
        ClipboardManager clm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clm.setText(ReplyInputPopup.copiedText);
        ToastUtil.show(R.string.msg_copy);
    }

    @Override
    public void onSecondOption() {
        reportComment();
    }

    @Override
    public void onThirdOption() {
        deleteComment();
    }

    private void showCommentMenu() {
        Bundle arg = new Bundle();
        arg.putLong("dashboard_id", dashboardId);
        arg.putLong("target_id", targetAccountId);
        arg.putLong("comment_id", commentId);
        // This activity is registered with key 2 and the target name, so the popup's result
        // arrives in onReplied.
        ReplyInputPopup.getInstance(this, arg).addListenerWithKey(this, 2, targetName);
        ReplyInputPopup.getInstance(this, arg).bind(background);
    }

    private void deleteComment() {
        ApiClient.getInstance().deleteComment(dashboardId, commentId).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Response r = response.body();
                if (r != null && r.isSuccess()) {
                    onDeleted();
                } else if (r != null && !TextUtils.isEmpty(r.getMsg())) {
                    ToastUtil.show(r.getMsg());
                }
            }
        });
    }

    private void onDeleted() {
        ToastUtil.show(R.string.msg_deleted);
        // Only the first reply with a matching id is removed, and the loop stops right after.
        // Going on with a for-each over a list just modified would throw
        // ConcurrentModificationException.
        for (Comment comment : comments) {
            if (comment.comment_id == commentId) {
                comments.remove(comment);
                adapter.setItems(comments);
                keyNumber--;
                break;
            }
        }
        // Posted even when no reply matched, as happens after deleting the header comment.
        postCommentEvent();
        // Deleting the floor comment itself closes the screen.
        if (position == 0) {
            finish();
        }
    }

    private void postCommentEvent() {
        EventBus.getDefault().post(new CommentGroup(accountId, comments));
    }


    private void reportComment() {
        ApiClient.getInstance().reportComment(dashboardId, commentId).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Response r = response.body();
                if (r != null && r.isSuccess()) {
                    ToastUtil.show(R.string.string_report_success);
                } else if (r != null && !TextUtils.isEmpty(r.getMsg())) {
                    ToastUtil.show(r.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secondcomment_tv_back:
                onBackPressed();
                break;
            case R.id.layout_allcomment_foot:// footview
                // With nothing loaded yet, a footer tap is treated as a first-page load.
                loadingMore = !comments.isEmpty();
                showLoadingAndFetch();
                break;
        }
    }

    private void showLoadingAndFetch() {
        loadMoreText.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) footView.findViewById(R.id.allcomment_foot_pro);
        progressBar.setVisibility(View.VISIBLE);

        loadMoreText.setText(getString(R.string.loading));
        // The progress bar is made square, with a side taken from a dp value converted to pixels
        // minus 40 pixels.
        int size = DisplayUtils.dp2px(this, 50.0F) - 40;
        setViewSize(progressBar, size, size);
        fetchComments();
    }

    public void setViewSize(View v, int width, int height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }

    private void updateLoadMore() {
        // Example with keyNumber 75: after page 1, 75 - 30 = 45 > 0, so page becomes 2 and the
        // footer stays. After page 2, 15 > 0 and page becomes 3. After page 3, 75 - 90 < 0 and the
        // footer hides.
        if (keyNumber - page * pageSize > 0) {
            page++;
            loadMoreText.setText(getString(R.string.load_more_message));
            loadMoreText.setVisibility(View.VISIBLE);
            hasMore = true;
        } else {
            loadMoreText.setVisibility(View.GONE);
            hasMore = false;
        }
    }

    @Override
    public void onReplied(long commentId, String targetName, String content, long accountId, int floor, int targetIndex) {
        // A new reply is added locally only when all pages are loaded, so it lands after the true
        // last reply.
        if (hasMore) {
            return;
        }
        Comment comment = new Comment();
        comment.comment_id = commentId;
        comment.account = DoveboxApp.getInstance().getCurrentUser();
        comment.target_name = targetName;
        comment.content = content;
        // The local reply has no time; fields other than id, author, target name and content keep
        // their defaults.
        comment.time = null;
        keyNumber++;
        comments.add(comment);
        adapter.setItems(comments);
        postCommentEvent();
    }

    @Override
    public void finish() {
        // Resets the shared reply popup on every finish, including the one triggered from
        // onDeleted.
        ReplyInputPopup.getInstance(null, null).reset();
        super.finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

}
