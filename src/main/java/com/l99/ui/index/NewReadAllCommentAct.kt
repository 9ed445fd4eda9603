/*
 * Shows every comment on one piece of content, whose id comes from the launching intent. The
 * activity loads the list page by page through the API: pull-to-refresh puts the returned page at
 * the top, and load-more adds it at the bottom. Every request sends two anchors, the first and
 * last comment ids seen so far, and only successful non-empty pages move them. The bottom comment
 * bar is bound to the same id without its "all comments" button. The activity listens on EventBus,
 * so a CommentPostedEvent triggers a refresh.
 */
package com.l99.ui.index

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.l99.RecyclerViewConfigurator
import com.l99.api.ApiClient
import com.l99.api.BaseApiCallback
import com.l99.api.javabean.NewReadComment
import com.l99.base.CSBaseAct
import com.l99.bedchat.R
import com.l99.bedutils.text.TimeUtils
import com.l99.smallfeature.ImageLoader
import com.l99.widget.CSTagView
import com.l99.widget.CommentPostedEvent
import com.l99.widget.HeaderBackTopView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.new_read_all_comment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * 查看全部评论
 */
class NewReadAllCommentAct : CSBaseAct() {

    /**
     * The adapter holds this same list, so rows are added to it in place and the adapter is then
     * notified.
     */
    private val comments = ArrayList<NewReadComment.Comment>() //item集合
    private var adapter: CommonAdapter<NewReadComment.Comment>? = null
    private var contentId = ""
    /**
     * Stays null until the first successful non-empty refresh, and is sent as 0 while it is null.
     */
    private var firstCommentId: Long? = null //当前列表第一个id
    /**
     * Set by the first refresh and then moved only by load-more, so it marks the bottom of the
     * loaded list.
     */
    private var lastCommentId: Long? = null //当前列表最后一个id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with the unregister in onDestroy, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.new_read_all_comment
    }

    override fun initHeader(top: HeaderBackTopView) {
        top.setBackVisible(true)
        top.setTitle("")
    }

    override fun initView() {
        RecyclerViewConfigurator.setupRecyclerView(
            applicationContext,
            recyclerView,
            RecyclerViewConfigurator.LayoutType.LINER_LAYOUT,
            1,
            1
        )
        // Each row shows the name, floor and formatted time, the content, the avatar and the
        // gender. Gender falls back to 0 when the account is missing.
        adapter =
            object : CommonAdapter<NewReadComment.Comment>(applicationContext, R.layout.item_new_comment, comments) {
                override fun convert(holder: ViewHolder?, comment: NewReadComment.Comment?, i: Int) {
                    val account = comment?.account
                    holder?.setText(R.id.tv_name, account?.name)
                    holder?.setText(R.id.tv_time, "" + comment?.floor + "" + TimeUtils.formatParsedDate(comment?.time, ""))
                    holder?.setText(R.id.tv_content, comment?.content)
                    val tvCommentContent = holder?.getView(R.id.tv_content) as TextView?
                    if (account != null && account.vip_flag == 1) {
                        tvCommentContent?.setTextColor(
                            ActivityCompat.getColor(
                                mContext,
                                R.color.vip_name_color
                            )
                        )
                    } else {
                        tvCommentContent?.setTextColor(
                            ActivityCompat.getColor(
                                mContext,
                                R.color.common_text_color
                            )
                        )
                    }
                    val avatarView = holder?.getView(R.id.avatar) as SimpleDraweeView?
                    ImageLoader.displayImageDefaultSize(avatarView, account?.photo_path)
                    val ivGender = holder?.getView(R.id.iv_gender) as CSTagView?
                    ivGender?.setGender(account?.gender ?: 0)
                }
            }
        recyclerView?.adapter = adapter
        // Refresh and load-more share one request path. Only the flag differs, and it decides
        // where the rows go and which anchor moves.
        recyclerView?.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                loadComments(true)
            }

            override fun onLoadMore() {
                loadComments(false)
            }
        })
    }

    override fun initData() {
        // The id must be read here, before the bottom bar is bound and the first load runs, since
        // both use it.
        contentId = intent.getStringExtra("")
        layout_bottom.bindContent(false, contentId)
        loadComments(true)
    }

    override fun initListener() {

    }

    private fun loadComments(isRefresh: Boolean) {
        requestComments(contentId, isRefresh)
    }

    private fun requestComments(
        contentId: String,
        isRefresh: Boolean
    ) {
        // Both anchors are sent on every request, whatever the direction. A null anchor becomes 0.
        ApiClient.getInstance().fetchNewReadComments(contentId, firstCommentId ?: 0, lastCommentId ?: 0)
            .enqueue(
                object : BaseApiCallback<NewReadComment>() {
                    override fun onResponse(call: Call<NewReadComment>, response: Response<NewReadComment>) {
                        super.onResponse(call, response)
                        val body = response.body()
                        if (body != null) {
                            val data = body.data

                            if (body.isSuccess()) {
                                if (data.comments != null && data.comments.isNotEmpty()) {
                                    val list = data.comments

                                    if (isRefresh) {
                                        // Example: the first refresh returns ids [50..41], so
                                        // first becomes 50 and last becomes 41. A later refresh
                                        // returns [52, 51], so first becomes 52 while last stays
                                        // 41, keeping load-more anchored at the bottom.
                                        firstCommentId = list[0].comment_id
                                        if (lastCommentId == null) {
                                            lastCommentId = list[list.size - 1].comment_id
                                        }
                                        // Inserting at index 0 keeps the rows already loaded below
                                        // the new page.
                                        comments.addAll(0, list.asList())
                                    } else {
                                        // Only load-more moves the bottom anchor, to the last id
                                        // of the page just added.
                                        lastCommentId = list[list.size - 1].comment_id
                                        comments.addAll(list.asList())
                                    }

                                    // A full refresh of the list is needed because rows may have
                                    // been inserted at the top.
                                    adapter?.notifyDataSetChanged()
                                }
                            }

                            // Both indicators are stopped whichever action ran, and also on an
                            // unsuccessful or empty reply, but only when a body arrived.
                            recyclerView?.refreshComplete()
                            recyclerView?.loadMoreComplete()
                        }
                    }
                })
    }

    /**
     * ThirdPartCommentView posts this event after a successful send. Running on the main thread
     * lets the refresh start from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CommentPostedEvent) {
        loadComments(true)
    }
}
