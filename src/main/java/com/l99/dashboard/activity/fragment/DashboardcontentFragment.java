/*
 * Reads the post id, list index, list kind and reply flag from the arguments, builds the header
 * and comment list, and fetches the post with ApiClient.fetchContentView. A good reply is bound
 * into the header and list through bindDashboard. A missing id, a failed call, or an empty or
 * unsuccessful body shows the empty text instead. The dashboard field stays null until the bind,
 * and both the input bar and comment-delete events check it before acting. The fragment registers
 * on the default EventBus while its view is built and unregisters in onDestroyView, taking comment
 * deletes (LongHolder) and thread changes (CommentGroup) on the main thread.
 */
package com.l99.dashboard.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.dashboard.CommentGroup;
import com.l99.dashboard.DashboardCommentListLayout;
import com.l99.dashboard.adapter.DashboardItemWithAccount;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.live.LongHolder;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * A post's detail, hosted by DashboardContent: the post itself (DashboardItemWithAccount) as the
 * header of its comment list (DashboardCommentListLayout), and the bar that opens the comment
 * editor. The post is loaded by its dashboard_id; the statics tell the list screens which item of
 * which list the open post is.
 */
public class DashboardcontentFragment extends BaseFrag implements View.OnClickListener {

    /** Index of the open post in the list it was opened from ("position"). */
    public static int currentIndex;
    /** Same index, for the count updates the comment list posts back to that list. */
    public static int listPosition;
    /** The kind of list the post was opened from (ListConstants.typeFirst ...). */
    public static int listType = ListConstants.typeFirst;
    /** listPosition and listType as the reply popup posts them with a new comment's count. */
    public static int DETAIL_TYPE;
    /**
     * Set from listType in getContainerView; it holds typeFirst until a detail view has been
     * built.
     */
    public static int ARTICLE_TYPE = ListConstants.typeFirst;

    private DashboardCommentListLayout commentListLayout;
    private DashboardItemWithAccount header;
    private View inputView;
    private TextView emptyView;
    /**
     * Zero when the arguments lack dashboard_id, since getLong defaults to 0; loadDashboard treats
     * zero or less as no post.
     */
    private long dashboardId;
    /**
     * Cleared once the editor has been opened from it, so the reply request opens the editor at
     * most once.
     */
    private boolean clickReply;
    /**
     * Null until the fetch succeeds; onClick and the LongHolder handler use it as the loaded flag.
     */
    private Dashboard dashboard;

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment created without arguments reads from an empty Bundle, so every value falls to
        // its default: 0, false, null, or typeFirst for key_from.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        dashboardId = args.getLong("dashboard_id");
        // The statics are overwritten each time a detail view is built, so they describe the most
        // recently opened post.
        currentIndex = args.getInt("position");
        listPosition = currentIndex;
        listType = args.getInt("key_from", ListConstants.typeFirst);
        DETAIL_TYPE = listPosition;
        ARTICLE_TYPE = listType;
        clickReply = args.getBoolean("isClickReply");

        View root = inflater.inflate(R.layout.fragment_dashboard_content, container, false);
        commentListLayout = (DashboardCommentListLayout) root.findViewById(R.id.comment_list);
        emptyView = (TextView) root.findViewById(R.id.empty_text);
        inputView = root.findViewById(R.id.reply_input);
        inputView.setOnClickListener(this);
        header = new DashboardItemWithAccount(mActivity, args.getString("dashboard_title"));
        header.setSecretBackgroundColor(args.getString("secret_background"));
        commentListLayout.setHeader(header);
        // The check keeps a second view creation from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs only after the views exist, because both result paths touch commentListLayout and
        // emptyView.
        loadDashboard();
        return root;
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView top) {
        top.setTitle("详情");
        top.setBackVisible(true);
    }

    private void loadDashboard() {
        // A zero id skips the network and shows the default empty text.
        if (dashboardId <= 0) {
            showEmpty(null);
            return;
        }
        ApiClient.getInstance().fetchContentView(dashboardId).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Response body = response.body();
                // The reply can arrive after the screen has closed; binding then would touch views
                // of a finishing activity, so the reply is dropped.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // Any missing layer counts as no post. The server's message is shown when there is
                // a body; otherwise the default text is shown.
                if (body == null || !body.isSuccess() || body.data == null || body.data.dashboard == null) {
                    showEmpty(body != null ? body.getMsg() : null);
                    return;
                }
                bindDashboard(body.data.dashboard);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // The base callback handles the failure first; the screen then shows the default
                // empty text.
                super.onFailure(call, t);
                showEmpty(null);
            }
        });
    }

    private void bindDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
        // own is true only when a user is logged in and their account_id equals the post's, so a
        // logged-out viewer never counts as the owner.
        boolean own = DoveboxApp.getInstance().getCurrentUser() != null
                && DoveboxApp.getInstance().getCurrentUser().account_id == dashboard.account_id;
        header.setSourceInfo(listType, own);
        if (!own) { // another's post: the header's 举报 opens its report
            mTop.setOptionText("举报", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("dashboard_id", dashboardId);
                    com.l99.prefs.ActivityNav.startActivity(mActivity, com.l99.ui.post.activity.PublishReportDashboard.class, bundle,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
            });
        }
        header.setDashboard(dashboard);
        emptyView.setVisibility(View.GONE);
        commentListLayout.setVisibility(View.VISIBLE);
        commentListLayout.bindDashboard(dashboard, own, inputView);
        // The editor opens only after the list holds the post, and the flag is cleared so it fires
        // once.
        if (clickReply) {
            clickReply = false;
            commentListLayout.openCommentEditor();
        }
    }

    private void showEmpty(String message) {
        commentListLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // A null or empty message falls back to the fixed not-found text.
        emptyView.setText(android.text.TextUtils.isEmpty(message) ? "内容不存在或已被删除" : message);
    }

    @Override
    public void onClick(View v) {
        if (v == inputView) {
            // Taps before the post has loaded only show a loading toast, since the editor works on
            // a bound post.
            if (dashboard == null) {
                ToastUtil.show("内容加载中");
                return;
            }
            commentListLayout.openCommentEditor();
        }
    }

    /** A top-level comment's delete, posted by its CommentItem. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LongHolder commentIdHolder) {
        // Deletes that arrive before the post is bound are ignored.
        if (commentListLayout != null && dashboard != null) {
            commentListLayout.deleteComment(commentIdHolder.getValue());
        }
    }

    /** A floor's replies changed (see DashboardCommentListLayout.onThreadChanged). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentGroup group) {
        if (commentListLayout != null) {
            commentListLayout.onThreadChanged(group.getThreadId(), group.getComments());
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in getContainerView, so no events reach this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
