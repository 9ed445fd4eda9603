/*
 * Fetches the user's team list through ApiClient and reports the result to a
 * MqMyTeamListContact.View. The constructor registers itself with the view, and fetchTeamList then
 * enqueues the request. A transport failure goes to whenRequestFail. A received response goes to
 * whenGetTeamListOK, which sorts it into failure, no teams, or a populated list. The start and
 * stop hooks do nothing.
 */
package com.l99.im_mqtt.myteam;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.MqTeamListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MqMyTeamListPresenterImp implements MqMyTeamListContact.Presenter {

    private final MqMyTeamListContact.View mView;

    /**
     * Calls setPresenter on the view during construction, so the view holds this presenter as soon
     * as it exists.
     */
    public MqMyTeamListPresenterImp(MqMyTeamListContact.View mView) {
        this.mView = mView;
        this.mView.setPresenter(this);
    }

    @Override
    public void fetchTeamList() {
        ApiClient.getInstance().fetchMqTeams().enqueue(new BaseApiCallback<MqTeamListResponse>() {
            @Override
            public void onResponse(Call<MqTeamListResponse> call, Response<MqTeamListResponse> response) {
                super.onResponse(call, response);
                whenGetTeamListOK(response.body());
            }

            @Override
            public void onFailure(Call<MqTeamListResponse> call, Throwable t) {
                super.onFailure(call, t);
                whenRequestFail();
            }
        });
    }

    private void whenRequestFail() {
        if (mView != null) {
            mView.fetchTeamListFail();
        }
    }

    private void whenGetTeamListOK(MqTeamListResponse response) {
        // A null body, or a code other than NYX_CODE_SUCCESS, is treated as a failure. A null or
        // empty teams list is reported through noTeams rather than as a success with zero items.
        if (response != null && response.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
            List<MqTeamListResponse.DataBean.TeamsBean> teams = response.getData().getTeams();
            if (teams == null || teams.size() <= 0) {
                mView.noTeams();
            } else {
                if (mView != null) {
                    mView.fetchTeamListSuccess(teams);
                }
            }
        } else {
            whenRequestFail();
        }
    }

    @Override
    public void onPresenterStart() {

    }

    @Override
    public void onPresenterStop() {

    }
}
