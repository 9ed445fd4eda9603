/*
 * Activity base that fills BaseAct's content frame with a swipe-refresh RecyclerView, an empty
 * view and a divider. The subclass adapter is wrapped in a LoadMoreWrapper that uses a page size
 * of 20. A pull triggers onRefreshAgain, and reaching the footer may trigger onRefreshMore. The
 * first load starts while the view is being built. Subclasses report completion through
 * setFinishRefresh and setNotifyHasMore.
 */
package com.l99.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;

public abstract class BaseRefreshListAct extends BaseAct {

	protected RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mLoadmore;
	private ViewGroup mEmptyView;
	private TextView mEmptyTextView;
	protected View view_divider;

	@Override
	protected View getContainerView() {
		// Relies on mRootView, which BaseAct.initActivity assigns before calling getContainerView.
		setBackground();
		View rootView = LayoutInflater.from(this).inflate(R.layout.activity_refresh_list, mRootView, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_refresh);
		mEmptyView = (ViewGroup) rootView.findViewById(R.id.empty_view);
		mEmptyTextView = (TextView) rootView.findViewById(R.id.empty_text);
		view_divider = rootView.findViewById(R.id.view_divider);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		final com.zhy.adapter.recyclerview.CommonAdapter adapter = setAdapter();
		com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper header = new com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper<>(adapter);
		header.setOnLoadMoreListener(new com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper.OnLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				// An item count that is not a multiple of 20 means the last page arrived, so the
				// footer hides. For example, 35 hides the footer, while 40 shows it and calls
				// onRefreshMore. A count of 0 passes the modulo test but stops at the under-10
				// check, so no load starts.
				int num = adapter.getItemCount();
				// 不整除20条， 说明已经是最后一页了
				if (num % 20 != 0) {
                    setNotifyHasMore(false);
				}  else {
                    setNotifyHasMore(true);
					if (num < 10)
						return;
					onRefreshMore();
				}
			}
		});

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				BaseRefreshListAct.this.onRefreshAgain();
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(R.color.bg_header_new);
		mRecyclerView.setAdapter(header);
		mLoadmore = LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		header.setLoadMoreView(mLoadmore);
		// Starts the subclass's first load during view construction, before this view is returned
		// to BaseAct.
		onRefreshAgain();
		return rootView;
	}

	protected abstract com.zhy.adapter.recyclerview.CommonAdapter setAdapter();

	public void updateUI(){
		// Posts through MainThreadHandler, so callers need not be on the UI thread. The adapter is
		// null-checked when the post runs.
		MainThreadHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (null != mRecyclerView && null != mRecyclerView.getAdapter()){
					mRecyclerView.getAdapter().notifyDataSetChanged();
				}
			}
		});
	}


	protected void setNotifyHasMore(boolean hasMore) {
		if (mRecyclerView.getAdapter() instanceof com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper){
			mLoadmore.setVisibility(!hasMore ? View.GONE : View.VISIBLE);
		}
	}


	protected abstract void onRefreshAgain();


	protected abstract void onRefreshMore();


	protected void setFinishRefresh() {
		// Stops the pull-to-refresh spinner. Subclasses call it when a load finishes.
		mSwipeRefreshLayout.setRefreshing(false);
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
}
