/*
 * Shows the comments of one dashboard post in a ListView that fills this FrameLayout, with a
 * header, an input view and a footer. bindDashboard sets up the adapter and starts loadComments,
 * which pages through the server by nextCursor. onCommentsLoaded removes duplicates, flags and
 * appends entries, and scrolling near the end requests the next page. Replies and deletions edit
 * the comments list and the VIP, normal and total counters in place, then republish the list
 * through notifyAdapter. setHeader must run before a page arrives, and bindDashboard before the
 * editor, delete or report methods, since they read header and dashboard.
 */
package com.l99.dashboard;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.bedchat.R;
import com.l99.bedutils.StatsUtil;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.dashboard.activity.fragment.DashboardcontentFragment;
import com.l99.dashboard.adapter.CommentAdapter;
import com.l99.dashboard.adapter.CommentPopupDialog;
import com.l99.dashboard.adapter.DashboardItemWithAccount;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.SecondComments;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.notify.counter.TimedCounts;
import com.l99.widget.ReplyInputPopup;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DashboardCommentListLayout extends FrameLayout implements
											AdapterView.OnItemClickListener, CommentPopupDialog.CommentActionListener, ReplyInputPopup.ReplyCallback {

	private Activity activity;

	private ListView listView;

	private CommentAdapter adapter;

	private Dashboard dashboard;

	/**
	 * vipCommentCount is the number of leading VIP entries, which is also the index where non-VIP
	 * comments begin; totalCount decides when the empty-list footer text shows.
	 */
	private int vipCommentCount = 0;
	private int normalCommentCount = 0;
	private int totalCount = 0;

	/**
	 * Top-level comments in display order with VIP entries first; handed to the adapter by
	 * notifyAdapter and searched by findComment.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private List<Comment> newComments;

    private static final int pageSize = 20;
    /**
     * Paging cursor: 0 asks for the first page, a positive value is the startId returned with the
     * last page, and -1 means no more pages, which makes loadComments return early.
     */
    private long nextCursor = 0;

	private DashboardItemWithAccount header;

	private FragmentManager fragmentManager;

	private View inputView;

	private boolean ownDashboard;

	private Comment selectedComment;

	private TextView footerText;
	private View footerView;

	public DashboardCommentListLayout(Context context) {
		super(context);
		initViews(context);
	}

	public DashboardCommentListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public DashboardCommentListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		// Only an Activity context sets activity; without one, refresh and loadComments return
		// early and nothing is fetched.
		if (context instanceof Activity) {
			activity = (Activity) context;
			fragmentManager = activity.getFragmentManager();
		}

		listView = new ListView(context);
		addView(listView);

		listView.setVerticalScrollBarEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setFastScrollEnabled(false);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOverScrollMode(OVER_SCROLL_NEVER);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last visible row is one before the end of all rows,
				// headers and footer included, e.g. first 5 plus 10 visible with 16 rows; a cursor
				// of 0 or -1 never triggers it, so the first page comes from bindDashboard.
				if (!(((firstVisibleItem + visibleItemCount) == (totalItemCount-1)))
						|| nextCursor <= 0) {
					return;
				}

				loadComments();
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}
		});

		// add footer
		footerView = LayoutInflater.from(context)
				.inflate(R.layout.layout_dashboard_footview, null);
		footerText = (TextView) footerView.findViewById(R.id.showAllComments);

		listView.addFooterView(footerView);
	}

	public void bindDashboard(Dashboard dashboard, boolean ownDashboard, View inputView){

		if(dashboard == null){
			return;
		}

		this.dashboard = dashboard;
		this.ownDashboard = ownDashboard;
		this.inputView = inputView;

		// The adapter and its dashboard, header and expand state are set only on the first bind;
		// later binds keep that adapter and just reload.
		if(adapter == null) {
			adapter = new CommentAdapter(activity, this);
			adapter.setDashboard(this.dashboard);
			adapter.setHeaderView(inputView);
			adapter.setExpandState(this.ownDashboard, DashboardcontentFragment.listType);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(this);

		refresh();
	}

	private void refresh(){

		if(activity != null) {
			loadComments();
		}
	}

	private void loadComments() {

        if (activity == null || nextCursor == -1) {
            return;
        }

        Call call = ApiClient.getInstance().fetchDashboardComments(
                dashboard.dashboard_id, -1, nextCursor, false, pageSize);

        call.enqueue(new BaseApiCallback<Response>(){
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                super.onResponse(call, response);
                onCommentsLoaded(response.body());
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
	}

	private boolean isActivityGone(){
		return activity == null || activity.isFinishing();
	}

    private void onCommentsLoaded(Response data) {

		if(isActivityGone() || data == null || data.data == null){
			return;
		}

        if (data.data.comments == null) {
            return;
        }
        //去重处理
        newComments = data.data.comments;

        // Drops from the fetched page each comment already held, removing at most one match per
        // held comment; e.g. held ids {5, 6} and fetched {6, 7} leave {7}. The server's list
        // itself is modified.
        for (int i = 0; i < comments.size(); i++) {
            for (int j = 0; j < newComments.size(); j++) {
                if (comments.get(i).comment_id == newComments.get(j).comment_id) {
                    newComments.remove(j);
                    break;
                }
            }
        }

        //处理数据
        normalCommentCount = newComments.size();
        // totalCount adds up across pages, whereas normalCommentCount above holds only this page's
        // size after dedup.
        totalCount += normalCommentCount;
        if (newComments != null && newComments.size() != 0) {
            // Only the first page flags its first new item: 3 when nothing was held yet, 2 when
            // comments already exist, as after reloadFromStart.
            if (nextCursor == 0) {
                if (comments.size() == 0) {
                    newComments.get(0).flag = 3;
                } else {
                    newComments.get(0).flag = 2;
                }
            }
            comments.addAll(newComments);
        }
        notifyAdapter();
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        if (data.data.view_num != 0) {
            header.setPinsData(data.data.likes, data.data.like_num, data.data.view_num);
        } else {
            header.setPinsData(data.data.likes, data.data.like_num, 0);
        }
        if (comments.size() == 0) {
            footerText.setText(ChatNotifier.getAppString(R.string.qiangshafa));
			footerText.setVisibility(View.VISIBLE);
        }

        // A missing or non-positive startId ends paging.
        nextCursor = data.data.startId > 0 ? data.data.startId : -1;

    }

	private void notifyAdapter(){

		// Posting defers replaceItems to the list's message queue, so it runs on the UI thread
		// after the current call finishes.
		listView.post(new Runnable() {
			@Override
			public void run() {
				adapter.replaceItems(comments);
			}
		});
	}

	public void setHeader(DashboardItemWithAccount header) {
		this.header = header;
		listView.addHeaderView(header);
	}

	@Override
	public void onReplied(long commentId, String replyTo, String content, long floor, int type, int position) {

		// Type 1 is a new top-level comment, registered by openCommentEditor; any other type is a
		// reply, registered with type 2 by openReplyEditor.
		if (type == 1) {
			Comment comment = new Comment();
			comment.comment_id = commentId;
			comment.account = DoveboxApp.getInstance().getCurrentUser();
			comment.content = content;
			comment.time = null;
			comment.floor = floor;

			// A VIP comment goes to index 0: the old first item is reset to 0, the new one gets 1,
			// and the first non-VIP item gets 2. E.g. [V, N1, N2] becomes [new, V, N1, N2] with
			// vipCommentCount 2 and N1 flagged 2.
			if(DoveboxApp.getInstance().getCurrentUser().vip_flag == 1) {
				if (comments.size() != 0) {
					comments.get(0).flag = 0;
				}
				comment.flag = 1;
				comments.add(0, comment);
				vipCommentCount = vipCommentCount + 1;
				if (vipCommentCount < comments.size()) {
					comments.get(vipCommentCount).flag = 2;
				}
			}else{
				// A normal comment is inserted right after the VIP block and flagged 3 when there
				// are no VIPs, otherwise 2; the item it pushes down is reset to 0.
				if (comments.size() != vipCommentCount) {
					comments.get(vipCommentCount).flag = 0;
				}
				comment.flag = 2;
				if (vipCommentCount == 0){
					comment.flag = 3;
				}
				comments.add(vipCommentCount, comment);
				normalCommentCount = normalCommentCount + 1;
			}
			totalCount = totalCount + 1;
		} else {
			// position indexes comments directly; -1 or an index past the end falls back to
			// refresh, which fetches from the current cursor instead of editing locally.
			if (position == -1){
				refresh();
				return;
			}
			Comment comment = new Comment();
			comment.comment_id = commentId;
			comment.account = DoveboxApp.getInstance().getCurrentUser();
			comment.target_name = replyTo;
			comment.content = content;
			comment.time = null;
			if (position < comments.size()) {
				if (comments.get(position).comments == null) {
					comments.get(position).comments = new SecondComments();
					comments.get(position).comments.comments = new ArrayList<Comment>();
				}
				comments.get(position).comments.comments.add(comment);
				comments.get(position).num = comments.get(position).num + 1;
			}else{
				refresh();
				return;
			}
		}
		notifyAdapter();
		// totalCount reaching 1 means this is the first comment, so the empty-list footer text is
		// hidden.
		if (totalCount == 1){
			footerText.setVisibility(View.GONE);;
		}
	}

	public void openCommentEditor(){
		Bundle bundle = new Bundle();
		if(dashboard == null){
			return;
		}
		bundle.putLong("dashboard_id", dashboard.dashboard_id);
		bundle.putLong("target_id", dashboard.account_id);
		// Registers this view as the callback with type 1, so onReplied treats the result as a
		// top-level comment.
		ReplyInputPopup.getInstance(activity,bundle).addListener(this, 1);
		ReplyInputPopup.getInstance(activity,bundle).bind(inputView);
	}

	public void openReplyEditor(long targetId, long commentId, String targetName) {
		Bundle bundle = new Bundle();
		bundle.putLong("dashboard_id", dashboard.dashboard_id);
		bundle.putLong("target_id", targetId);
		bundle.putLong("comment_id", commentId);
		// Type 2 makes onReplied treat the result as a reply to commentId.
		ReplyInputPopup.getInstance(activity,bundle).addListenerWithKeyAndFloor(this, 2, targetName, -1);
		ReplyInputPopup.getInstance(activity,bundle).bind(inputView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clicks only record a stats event, one name for the owner's own dashboard and another for
		// others'; nothing is opened here.
		if (DashboardcontentFragment.listType == ListConstants.typeFirst && ownDashboard) {
			StatsUtil.trackEvent("moodDetailP_commentReply_click");
		}
		if (DashboardcontentFragment.listType == ListConstants.typeFirst && !ownDashboard) {
			StatsUtil.trackEvent("othersMoodDetailP_commentReply_click");
		}
	}

	public void deleteComment(long commentId) {
        Comment comment = findComment(commentId);

		if(comment == null){
			return;
		}

		// Remembered so onCommentDeleted can adjust counters and flags once the server confirms.
		selectedComment = comment;

        ApiClient.getInstance().deleteComment(dashboard.dashboard_id, commentId).enqueue(new BaseApiCallback<Response>(){
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Response data = response.body();
                // The local list changes only after a successful response; a server message is
                // shown as a toast, and a null body or empty message shows nothing.
                if (data != null && data.isSuccess()) {
                    onCommentDeleted();
                } else if (data != null && !TextUtils.isEmpty(data.getMsg())) {
                    ToastUtil.showToast(data.getMsg());
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
            }
        });

	}

	private void onCommentDeleted() {
		// Looked up again by id, because the list may have changed while the request was in
		// flight.
		Comment target = findComment(selectedComment.comment_id);
		if(target != null){
			comments.remove(target);

		}
		// After a VIP deletion the first item gets 1, or 3 if no VIPs remain; after a normal
		// deletion the first non-VIP item gets 2, or 3 when it is also first in the list.
		if (selectedComment.account.vip_flag == 1){
			vipCommentCount = vipCommentCount - 1;
			if (comments.size() != 0){
				comments.get(0).flag = 1;
				if (vipCommentCount == 0){
					comments.get(vipCommentCount).flag = 3;
				}
			}
		}else{
			normalCommentCount = normalCommentCount - 1;
			if (comments.size() != vipCommentCount) {
				comments.get(vipCommentCount).flag = 2;
				if (vipCommentCount == 0){
					comments.get(vipCommentCount).flag = 3;
				}
			}
		}
		totalCount = totalCount - 1;
		notifyAdapter();
		ToastUtil.showToast(R.string.msg_deleted);
		if (totalCount == 0){
			footerText.setText(ChatNotifier.getAppString(R.string.qiangshafa));
			footerText.setVisibility(View.VISIBLE);
		}

		// Broadcasts a count change of -1 with the fragment's current list position and type and
		// the dashboard id.
		EventBus.getDefault().post(new TimedCounts(-1, DashboardcontentFragment.listPosition, DashboardcontentFragment.listType, dashboard.dashboard_id));
	}

	/**
	 * The replies of the floor threadId changed elsewhere (a reply deleted in ShowAllSecondComment
	 * or in its CommentItem): the floor shows them and their count.
	 */
	public void onThreadChanged(long threadId, List<Comment> replies) {
		Comment floor = findComment(threadId);
		if (floor == null || replies == null) {
			return;
		}
		if (floor.comments == null) {
			floor.comments = new SecondComments();
		}
		// A different list instance is copied, so the floor does not share the caller's list; the
		// same instance is kept as it is.
		if (floor.comments.comments != replies) {
			floor.comments.comments = new ArrayList<Comment>(replies);
		}
		floor.num = replies.size();
		notifyAdapter();
	}

	private Comment findComment(long id){
		// Linear scan of top-level comments only; replies inside a floor are never matched.
		for(Comment d : comments){
			if(d.comment_id == id){
				return d;
			}
		}
		return null;
	}

	@Override
	public void onFirstOption() {
		// Needs selectedComment to be set; the content goes to ReplyInputPopup.copiedText as well
		// as the system clipboard.
		ReplyInputPopup.copiedText = selectedComment.content;
		ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		myClipboard.setText(selectedComment.content);
		ToastUtil.showToast(R.string.msg_copy);
	}

	@Override
	public void onSecondOption() {
		reportComment();
	}

	@Override
	public void onThirdOption() {
		deleteComment(selectedComment.comment_id);
	}

	private void reportComment() {
		long commentId = selectedComment.comment_id;

        ApiClient.getInstance().reportComment(dashboard.dashboard_id, commentId).enqueue(new BaseApiCallback<Response>(){
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Response data = response.body();
                if (data != null && data.isSuccess()) {
                    ToastUtil.showToast(R.string.string_report_success);
                } else if (data != null && !TextUtils.isEmpty(data.getMsg())) {
                    ToastUtil.showToast(data.getMsg());
                }
            }
        });
	}

	public void reloadFromStart(){
		// Resetting to 0 restarts paging without clearing comments; the dedup in onCommentsLoaded
		// then drops entries already held, and the first new one gets flag 2.
		nextCursor = 0;
		refresh();
	}

	private void setMobclick(String id) {
		String strUserId = DoveboxApp.getInstance().getCurrentUser().gender + "";
		StatsUtil.trackUserEvent(strUserId, id);
	}

}
