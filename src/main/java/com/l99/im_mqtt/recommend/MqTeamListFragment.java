/*
 * Fragment that shows recommended teams in an XRecyclerView with pull-to-refresh and load-more,
 * acting as the View for MqTeamListPresenter. onCreateView builds the presenter and the adapter,
 * wires the loading listener, and requests the first page. The presenter then calls back through
 * updateRefreshList, updateMoreList, enableLoadMore, completeLoad and showEmptyView, which forward
 * to the adapter and the widgets. Showing the fragment again after it was hidden triggers a fresh
 * refresh.
 */
package com.l99.im_mqtt.recommend;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.RecyclerViewConfigurator;
import com.l99.bedchat.R;
import com.l99.im_mqtt.myteam.MqMyTeamListAdapter;

import java.util.List;

public class MqTeamListFragment extends Fragment implements XRecyclerView.LoadingListener, TeamListContact.View {

    private XRecyclerView mRecyclerView;
    private MqTeamListAdapter mAdapter;
    private View mEmptyView;
    private View mCreateTeam;
    private TextView mEmptyText;
    private long oldTime;
    private Activity mContext;
    private TeamListContact.Presenter mPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is stored here and later used for the recycler setup and the create-team click,
        // so it has to be set before onCreateView runs.
        if(activity != null){
            mContext = activity;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden){
            onRefresh();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // refreshList is called at the end, once the adapter and listener are in place, because
        // the presenter hands its results to mAdapter.
        mPresenter = new MqTeamListPresenter(this, getFragmentManager());
        View view = inflater.inflate(R.layout.frag_team_list_recommend, container, false);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.list);
        mEmptyView = view.findViewById(R.id.empty_view);
        mCreateTeam = view.findViewById(R.id.create_team);
        mCreateTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MqMyTeamListAdapter.clickToCreateTeam(mContext);
            }
        });
        // The create-team button starts hidden and appears only together with the empty view,
        // through showEmptyView.
        mCreateTeam.setVisibility(View.GONE);
        mEmptyText = (TextView) mEmptyView.findViewById(R.id.empty_text);
        mEmptyText.setText("暂无群组，快去创建一个吧~");
        RecyclerViewConfigurator.setupRecyclerView(mContext, mRecyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        mAdapter = new MqTeamListAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(this);
        mPresenter.refreshList();

        return view;
    }


    @Override
    public void setPresenter(TeamListContact.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateRefreshList(List<BeanRecommendTeamList.DataBean.TeamsBean> list) {
        mAdapter.updateRefreshList(list);
    }

    @Override
    public void updateMoreList(List<BeanRecommendTeamList.DataBean.TeamsBean> list) {
        mAdapter.updateMoreList(list);
    }

    @Override
    public void enableLoadMore(boolean enable) {
        mRecyclerView.setLoadingMoreEnabled(enable);
    }

    /**
     * Ends both the refresh and the load-more indicators, because the presenter uses this one
     * callback for either kind of request.
     */
    @Override
    public void completeLoad() {
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    @Override
    public void showEmptyView(boolean show) {
        int status = show ? View.VISIBLE : View.GONE;
        mEmptyView.setVisibility(status);
        mCreateTeam.setVisibility(status);
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList();
    }

    @Override
    public void onLoadMore() {
        mPresenter.loadMoreList();
    }
}
