/*
 * Pairs the Presenter and View interfaces for the recommended-team list. The presenter receives
 * refresh and load-more requests, and the view receives rows, paging state, load completion and
 * the empty state.
 */
package com.l99.im_mqtt.recommend;

import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

import java.util.List;

public class TeamListContact {
    interface Presenter extends BasePresenter{
        void refreshList();

        void loadMoreList();
    }

    interface View extends BaseView<Presenter>{
        void updateRefreshList(List<BeanRecommendTeamList.DataBean.TeamsBean> list);

        void updateMoreList(List<BeanRecommendTeamList.DataBean.TeamsBean> list);

        void enableLoadMore(boolean enable);

        void completeLoad();

        void showEmptyView(boolean show);

    }
}
