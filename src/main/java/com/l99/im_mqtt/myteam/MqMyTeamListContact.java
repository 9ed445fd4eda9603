/*
 * MVP contract for the my-teams screen: the presenter exposes fetchTeamList, and the view receives
 * the outcome through three callbacks for success with a list, failure, or no teams.
 */
package com.l99.im_mqtt.myteam;

import com.l99.api.nyx.data.MqTeamListResponse;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

import java.util.List;

public class MqMyTeamListContact {

    /**
     * MqMyTeamListAct implements this and receives its presenter through setPresenter.
     */
    interface View extends BaseView<Presenter> {

        //拉取我加入得群列表成功
        void fetchTeamListSuccess(List<MqTeamListResponse.DataBean.TeamsBean> teams);

        //无法拉取我加入的群列表
        void fetchTeamListFail();

        //还没有加入任何群组
        void noTeams();
    }

    interface Presenter extends BasePresenter{

        void fetchTeamList();
    }
}
