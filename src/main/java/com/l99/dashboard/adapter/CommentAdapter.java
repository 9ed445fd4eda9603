/*
 * Adapts a list of Comment records into CommentItem rows, each inflated from item_comment_replies
 * and cast to CommentItem, so that layout's root must be a CommentItem. The dashboard, header view
 * and reply callback are held here and pushed into every row, and an expanded flag with its
 * position is handed to each row as it is bound.
 */
package com.l99.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.bedchat.R;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.ui.image.adapter.ListDataAdapter;
import com.l99.widget.ReplyInputPopup.ReplyCallback;

public class CommentAdapter extends ListDataAdapter<Comment> {
    /**
     * Expansion state shared by all rows, with -1 meaning no position; it reaches a row only
     * through setMoodSource when that row is bound again.
     */
    private boolean expanded = false;
    private int expandedPosition = -1;

    private Dashboard dashboard;
    private View headerView ;
    private ReplyCallback actionHandler;

    public CommentAdapter(Context context, ReplyCallback actionHandler) {
        super(context);
        this.actionHandler = actionHandler;
    }

    @Override
    public View createView(Context context, Comment comment, ViewGroup parent, int position) {
        View getView = LayoutInflater.from(context).inflate(R.layout.item_comment_replies, null);
        CommentItem commentItem= (CommentItem) getView;
        commentItem.bind(dashboard,headerView,actionHandler);
        commentItem.initViews();
        return commentItem;
    }

    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    public void setHeaderView(View headerView){
        this.headerView=headerView;
    }

    @Override
    public void bindView(View view, int position, Comment data) {
        if (data == null) {
            return;
        }
        CommentItem commentItem = (CommentItem) view;
        commentItem.bindComment(data);
        commentItem.setMoodSource(expanded, expandedPosition);
        // Rebinding these on every bind lets a row created before setDashboard or setHeaderView
        // pick up the current values.
        commentItem.bind(dashboard,headerView, actionHandler);
        commentItem.setPosition(position);
    }

    public void setExpandState(boolean expanded, int position) {
        this.expanded = expanded;
        expandedPosition = position;
    }
}
