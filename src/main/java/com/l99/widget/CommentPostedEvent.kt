/*
 * A marker class with no data, posted on EventBus once a comment has been submitted successfully.
 */
package com.l99.widget

class CommentPostedEvent //发表评论成功事件
