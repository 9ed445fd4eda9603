/*
 * A comment bar with a text field, a send button, an "all comments" button and a count label. A
 * text watcher swaps the buttons, so send shows only while the field has text. bindContent must
 * run before sending or opening all comments, because both read the lateinit content id. A
 * successful send clears the field and posts CommentPostedEvent so that open comment lists reload.
 */
package com.l99.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.l99.api.ApiClient
import com.l99.api.BaseApiCallback
import com.l99.api.nyx.data.BaseResponse
import com.l99.bedchat.R
import com.l99.bedutils.SchemeRouter
import com.l99.hide
import com.l99.show
import com.l99.ui.index.NewReadAllCommentAct
import kotlinx.android.synthetic.main.third_comment_input.view.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * 第三方评论View
 */
class ThirdPartCommentView : LinearLayout {
    /**
     * This flag is checked only when the field becomes empty and when bindContent runs.
     */
    private var showAllComment = false //是否展示"全部评论"按钮
    private lateinit var mContentId: String //内容id
    private var commentNum = 0 //评论数量

    /**
     * Both constructors inflate the same layout into this view, using the view's own context.
     */
    constructor(context: Context?) : super(context) {
        initViews(this.context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(this.context)
    }

    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.third_comment_input, this, true)

        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val s = editable?.toString()
                // With an empty field, the all-comments button reappears only if the view was
                // bound with showAll set to true.
                if (s == null || s.isEmpty()) { // 编辑框没有数据
                    btn_send.hide()
                    if (showAllComment) {
                        btn_all_comment.show()
                    }
                } else { // 编辑框有数据
                    btn_send.show()
                    btn_all_comment.hide()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        btn_all_comment.setOnClickListener {
            clickAllComment()
        }
        btn_send.setOnClickListener {
            sendComment()
        }

        // This runs during construction, while commentNum is still 0, so the count label starts
        // hidden until setCommentNum is called.
        if (commentNum > 0) {
            tv_count.text = "$commentNum"
            tv_count.show()
        } else {
            tv_count.text = ""
            tv_count.hide()
        }
    }

    /**
     * Passing false does not hide a button that is already visible. It only skips showing it.
     */
    fun bindContent(showAll: Boolean, content_id: String) {
        this.showAllComment = showAll
        this.mContentId = content_id

        if (showAllComment) {
            btn_all_comment?.show()
        }
    }

    private fun clickAllComment() {
        // The view's context must be an Activity, or this cast fails.
        val intent = Intent(context as Activity, NewReadAllCommentAct::class.java)

        intent.putExtra("", mContentId)
        SchemeRouter.startWithTransition(context as Activity, intent)
    }

    fun sendComment() {
        // The text is trimmed before it is submitted, but the field is cleared only after the
        // server reports success.
        val text = et_content?.text?.toString() ?: return
        ApiClient.getInstance().submitNewReadComment(mContentId, text.trim())
            .enqueue(object : BaseApiCallback<BaseResponse>() {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    super.onResponse(call, response)
                    val responseBody = response.body()
                    if (responseBody != null && responseBody.isSuccess()) {
                        ToastUtil.show("")
                        et_content?.setText("")

                        EventBus.getDefault().post(CommentPostedEvent())
                    }
                }
            })
    }

    /**
     * This applies the same show-or-hide rule as the setup code: a count of 0 or less hides the
     * label.
     */
    fun setCommentNum(commentNum: Int) {
        this.commentNum = commentNum
        tv_count.text = if (commentNum > 0) "$commentNum" else ""
        if (commentNum > 0) tv_count.show() else tv_count.hide()
    }

}
