/*
 * Pairs a thread id with the comments of that thread; there are no setters, and the list is stored
 * and returned by reference as given.
 */
package com.l99.dashboard;

import com.l99.dovebox.common.data.dao.Comment;

import java.util.List;

public class CommentGroup {

    private List<Comment> comments;
    private long threadId;

    public CommentGroup(long threadId,List<Comment> comments){
        this.threadId = threadId;
        this.comments = comments;
    }

    public long getThreadId() {
        return threadId;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
