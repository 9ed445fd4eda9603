/*
 * Presenter behind the personal introduction dialog. Each public method fires one asynchronous
 * request through the shared ApiClient, and its callback passes the outcome to the dialog fragment
 * given to the constructor. The constructor stores that fragment and binds itself to it, so the
 * presenter can be used as soon as it exists. loadIntroduction reads the current anchor id from
 * session state, sendGift and sendTip add or delete a relationship with the account, and
 * setSuperuser grants or revokes admin status. The start and stop hooks are empty, so nothing
 * pending is cancelled when the view goes away.
 */
package com.l99.liveshow;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.LiveShowPernalIntrudutionResponse;
import com.l99.api.nyx.data.SuperuserListResponse;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class IntroductionPresenterImpl implements LiveShowContract.IntroductionPresenter {

    /**
     * The only view this presenter reports to; every callback dereferences it without a check, so
     * it must stay set for the presenter's life.
     */
    private CSLiveShowPersonalIntroductionDialogFragment view;

    public IntroductionPresenterImpl(CSLiveShowPersonalIntroductionDialogFragment view) {

        this.view = view;
        // After this call the fragment and the presenter hold references to each other.
        this.view.bindPresenter(this);
    }

    @Override
    public void onPresenterStart() {

    }

    @Override
    public void onPresenterStop() {

    }

    @Override
    public void loadIntroduction(String account_id) {

        // The anchor id is read from the session singleton at call time, so it follows whichever
        // live room is current when the request goes out.
        long liveAnchorId = AppSessionState.getInstance().getLiveAnchorId();

        ApiClient.getInstance()
                .fetchSimpleAccountInfo(account_id, liveAnchorId)
                .enqueue(new BaseApiCallback<LiveShowPernalIntrudutionResponse>() {

                    @Override
                    public void onResponse(Call<LiveShowPernalIntrudutionResponse> call, Response<LiveShowPernalIntrudutionResponse> response) {
                        super.onResponse(call, response);

                        // A missing body or a false success flag counts as a failed load; a
                        // successful body with no data returns below without touching the view.
                        if (response.body() == null || !response.body().isSuccess()) {
                            view.showLoadFailed();
                            return;
                        }

                        if (response.body().getData() == null) {
                            return;
                        }

                        view.bindUser(response.body().getData());
                    }

                    @Override
                    public void onFailure(Call<LiveShowPernalIntrudutionResponse> call, Throwable t) {
                        super.onFailure(call, t);

                        view.showLoadFailed();
                    }
                });
    }

    @Override
    public void sendGift(String account_id) {

        ApiClient.getInstance()
                .addRelationship(account_id)
                .enqueue(new BaseApiCallback<ResponseGift>() {
                    @Override
                    public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {

                        // Success is judged only by the body flag; a rejected call with a body
                        // hands the server message to the view, while a null body updates nothing.
                        if (response.body() != null && response.body().isSuccess()) {
                            view.onFollowSuccess();
                            return;
                        }

                        if (response.body() != null) {
                            view.showAttentionMessage(response.body().getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseGift> call, Throwable t) {
                        super.onFailure(call, t);

                        // Transport failures reuse the same message path as server rejections, but
                        // with a fixed text instead of a server message.
                        view.showAttentionMessage("");
                    }
                });
    }

    @Override
    public void sendTip(String account_id) {

        ApiClient.getInstance()
                .deleteRelationship(account_id)
                .enqueue(new BaseApiCallback<ResponseGift>() {
                    @Override
                    public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {

                        ResponseGift responseBean = response.body();
                        if (responseBean == null || !responseBean.isSuccess()) {
                            // A rejection passes its server message, and a null body passes null,
                            // so the view's message method must accept null.
                            view.showConnectMessage((responseBean != null) ? responseBean.getMsg() : null);
                            return;
                        }

                        view.onUnfollowSuccess();
                    }

                    @Override
                    public void onFailure(Call<ResponseGift> call, Throwable t) {
                        super.onFailure(call, t);

                        view.showConnectMessage(null);
                    }
                });
    }

    @Override
    public void setSuperuser(String account_id, final boolean superuser) {

        // Maps the requested state to the action code sent to the server: false gives 1 and true
        // gives 2.
        int action = (!superuser) ? 1 : 2;

        ApiClient.getInstance()
                .updateLiveMasterSuperusers(account_id, action, true)
                .enqueue(new BaseApiCallback<SuperuserListResponse>() {
                    @Override
                    public void onResponse(Call<SuperuserListResponse> call, Response<SuperuserListResponse> response) {
                        super.onResponse(call, response);

                        // Only the NYX success code counts as success; any other code shows the
                        // server message as a toast, and a null response or body ends quietly.
                        if (response == null || response.body() == null || response.body().getCode() != ResponseCode.NYX_CODE_SUCCESS) {
                            if (response != null && response.body() != null) {
                                ToastUtil.show(response.body().getMessage());
                            }

                            return;
                        }

                        ToastUtil.show((superuser) ? "" : "");
                        // 设置|撤销管理员成功
                        view.toggleAdmin();
                    }

                    @Override
                    public void onFailure(Call<SuperuserListResponse> call, Throwable t) {
                        // Failures go only to the base callback, so no toast or view change
                        // follows.
                        super.onFailure(call, t);
                    }
                });
    }
}
