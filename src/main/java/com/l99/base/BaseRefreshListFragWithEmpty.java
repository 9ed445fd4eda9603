/*
 * Fragment base that fills BaseFrag's container with a swipe-refresh RecyclerView, an empty view,
 * a next-refresh label and an optional publish button. The subclass adapter is wrapped either in a
 * HeaderAndFooterWrapper, when setHeadView ran before the view was built, or in a LoadMoreWrapper
 * with a page size of 20. A pull calls onRefreshAgain, and the first load starts while the view is
 * being built. setFinishRefreshForRich stops the spinner and writes the next refresh time into the
 * label.
 */
package com.l99.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.text.CommonUtils;

public abstract class BaseRefreshListFragWithEmpty extends BaseFrag {

	protected RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mLoadmore;
	private View mHeadView;
	private ViewGroup mEmptyView;
	private TextView mEmptyTextView;
	protected TextView mNextRefreshTime;
	protected View rootView;
	private View mBtnPublish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useBackground = false;
	}

	@Override
	protected View getContainerView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.base_refresh_frag_list, container, false);
		mBtnPublish = rootView.findViewById(R.id.btn_publish);
		mEmptyView = (ViewGroup) rootView.findViewById(R.id.empty_view);
		mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.empty_text);
		mNextRefreshTime = (TextView) rootView.findViewById(R.id.tv_next_refresh_time);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_refresh);
		// mActivity comes from BaseFrag.onCreateView, which assigns it before calling
		// getContainerView.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				BaseRefreshListFragWithEmpty.this.onRefreshAgain();
			}
		});

		mSwipeRefreshLayout.setColorSchemeResources(R.color.bg_header_new);

		final com.zhy.adapter.recyclerview.MultiItemTypeAdapter adapter = setAdapter();
		RecyclerView.Adapter mAdapter;
		// setHeadView must run before the view is created to take effect. With a header there is
		// no load-more footer, so mLoadmore stays null, setNotifyHasMore does nothing, and
		// scrolling never calls onRefreshMore.
		if (mHeadView != null) {
			com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper header = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(adapter);
			mAdapter = header;
			header.addHeaderView(mHeadView);
		}else {
			com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper header = new com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper<>(adapter);
			mAdapter = header;
			header.setOnLoadMoreListener(new com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper.OnLoadMoreListener() {
				@Override
				public void onLoadMoreRequested() {
					// Same page-of-20 rule as the activity variant. For example, 20 items show the
					// footer and call onRefreshMore, 27 items hide it, and 0 items show it but
					// load nothing because of the under-10 check.
					int num = adapter.getItemCount();
					// 不整除20条， 说明已经是最后一页了
					if (num % 20 != 0) {
						setNotifyHasMore(false);
					} else {
						setNotifyHasMore(true);
						if (num < 10)
							return;
						onRefreshMore();
					}
				}
			});
			mLoadmore = LayoutInflater.from(mActivity).inflate(R.layout.loadmore, null);
			header.setLoadMoreView(mLoadmore);
		}

		mRecyclerView.setAdapter(mAdapter);
		// Starts the first load before the view is returned to BaseFrag.
		onRefreshAgain();
		return rootView;
	}

	protected abstract com.zhy.adapter.recyclerview.MultiItemTypeAdapter setAdapter();

	public void updateUI(){
		MainThreadHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (null != mRecyclerView && null != mRecyclerView.getAdapter()){
					mRecyclerView.getAdapter().notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 控制是否显示空语句页面
	 * 
	 * @param isShow
	 */
	protected void showEmptyDataView(boolean isShow, String emptyDataString) {
		if(isShow) {
			mEmptyView.setVisibility(View.VISIBLE);
			// A null string keeps the previous text, while an empty string clears it.
			if (null != emptyDataString) {
				mEmptyTextView.setText(emptyDataString);
			}
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	protected void setNotifyHasMore(boolean hasMore) {
		if (mRecyclerView.getAdapter() instanceof com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper){
			mLoadmore.setVisibility(!hasMore ? View.GONE : View.VISIBLE);
		}
	}

	protected abstract void onRefreshAgain();

	protected abstract void onRefreshMore();

	protected void setRefreshing() {
		onRefreshAgain();
	}

	public void setHeadView(View headView) {
		mHeadView = headView;
	}

	protected void setFinishRefresh() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	protected void setFinishRefreshForRich(String update_time){
		setFinishRefresh();
		String time = "";
		if (update_time != null && update_time.length() > 0) {
			// Takes characters 11 through 15 of update_time, for example HH:mm from a value shaped
			// yyyy-MM-dd HH:mm:ss. Any non-empty value shorter than 16 characters throws.
			time = new StringBuilder().append(update_time).subSequence(11, 16).toString();
		}else {
			// With no update time, the label shows a time computed by
			// CommonUtils.getTimePlusFiveMinutes.
			time = CommonUtils.getTimePlusFiveMinutes();
		}
		mNextRefreshTime.setText(getString(R.string.next_refresh_time, time));
	}

	public void showEmptyView() {
		mEmptyView.setVisibility(View.VISIBLE);
	}

	public void hideEmptyView() {
		mEmptyView.setVisibility(View.GONE);
	}

	public void setEmptyViewText(CharSequence msg) {
		if (!TextUtils.isEmpty(msg) && mEmptyTextView != null) {
			mEmptyTextView.setText(msg);
		}
	}

	public ViewGroup getEmptyView() {
		return mEmptyView;
	}

	public void showBtnPublish(){
		if (mBtnPublish != null){
			mBtnPublish.setVisibility(View.VISIBLE);
			// Each call sets a new click listener, replacing the previous one. The button is
			// looked up once in getContainerView, so calling this before the view exists does
			// nothing.
			mBtnPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SchemeRouter.openPublish(mActivity);
				}
			});
		}
	}
}
