/*
 * Adapts Comment records into SecondCommentItem rows inflated from item_comment_two_replies, whose
 * root must be a SecondCommentItem. The dashboard given at construction is set on each row when it
 * is created and again on every bind, and the adapter passes itself into bindComment along with
 * the comment.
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

public class SecondCommentAdapter extends ListDataAdapter<Comment> {

    private Dashboard dashboard;

    public SecondCommentAdapter(Context context, Dashboard dashboard) {
        super(context);
        this.dashboard = dashboard;
    }

    @Override
    public View createView(Context context, Comment comment, ViewGroup parent, int position) {
        View getView = LayoutInflater.from(context).inflate(R.layout.item_comment_two_replies, null);
        SecondCommentItem SecondCommentItem = (SecondCommentItem) getView;
        SecondCommentItem.setDashboard(dashboard);
        SecondCommentItem.initViews();
        return SecondCommentItem;
    }

    @Override
    public void bindView(View view, int position, Comment data) {
        // Null entries are skipped, leaving a reused row's earlier content in place.
        if (data == null) {
            return;
        }
        SecondCommentItem commentItem = (SecondCommentItem) view;
        commentItem.bindComment(data, this);
        commentItem.setDashboard(dashboard);
    }
}
