/*
 * Loads recommended teams page by page using a cursor, mStartId, and drives a
 * TeamListContact.View. refreshList resets the cursor to 0 and requests the first page.
 * loadMoreList requests the next page only while the cursor is positive. Each response is checked
 * against the cursor it was sent with; it then replaces the rows (first page) or appends to them,
 * and stores the server's next cursor, or -1 when paging has ended.
 */
package com.l99.im_mqtt.recommend;

import android.app.FragmentManager;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.calmeto.mqttsdk.utils.Null;

import retrofit2.Call;
import retrofit2.Response;

public class MqTeamListPresenter implements TeamListContact.Presenter {

    private final TeamListContact.View mView;
    /**
     * 0 means the next request is for the first page, a positive value is the next page's start,
     * and -1 means there is nothing more to load.
     */
    private long mStartId;
    private final FragmentManager mFragmentManager;


    public MqTeamListPresenter(TeamListContact.View view, FragmentManager fragmentManager) {
        mView = view;
        mFragmentManager = fragmentManager;
    }

    @Override
    public void refreshList() {
        mStartId = 0;
        requestRecommendTeamList();
    }


    private void requestRecommendTeamList() {
        // Captures the cursor at send time so the callback can compare against it. For example, a
        // refresh sent while a page-2 request is in flight resets mStartId to 0, so the page-2
        // reply no longer matches and is dropped.
        final long requestStartId = mStartId;
        ApiClient.getInstance().fetchRecommendTeams(requestStartId)
                .enqueue(new BaseApiCallback<BeanRecommendTeamList>() {
                    @Override
                    public void onResponse(Call<BeanRecommendTeamList> call, Response<BeanRecommendTeamList> response) {
                        super.onResponse(call, response);
                        // A response for a cursor that has since changed is stale and is ignored.
                        if (requestStartId != mStartId){
                            return;
                        }
                        // Runs before the body checks, so the loading indicators stop even when
                        // the body is null. A null response or body then changes nothing else.
                        mView.completeLoad();
                        BeanRecommendTeamList body;
                        if (response != null){
                            body = response.body();
                        } else {
                            return;
                        }
                        if (body == null){
                            return;
                        }
                        BeanRecommendTeamList.DataBean data = body.data;
                        if (body.code == ResponseCode.NYX_CODE_SUCCESS && data != null){

                            // mStartId is updated only below, so at this point it still holds the
                            // value this request was sent with.
                            if (mStartId == 0){
                                if (Null.isEmpty(data.teams)){
                                    mView.showEmptyView(true);
                                }else{
                                    mView.showEmptyView(false);
                                }
                                mView.updateRefreshList(data.teams);
                            } else {
                                mView.updateMoreList(data.teams);
                            }

                            // a non-positive startId means there are no more pages
                            if (data.startId > 0){
                                mStartId = data.startId;
                                mView.enableLoadMore(true);
                            }else{
                                mStartId = -1;
                                mView.enableLoadMore(false);
                            }

                        } else{
                            // A non-success code or missing data shows the empty view and leaves
                            // the cursor and the load-more state unchanged.
                            mView.showEmptyView(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<BeanRecommendTeamList> call, Throwable t) {
                        super.onFailure(call, t);
                        mView.completeLoad();
                        mView.showEmptyView(true);
                    }
                });
    }

    @Override
    public void loadMoreList() {
        if (mStartId <= 0){
            return;
        }
        requestRecommendTeamList();
    }

    @Override
    public void onPresenterStart() {

    }

    @Override
    public void onPresenterStop() {

    }
}
