/*
 * Loads the paged list of users who liked the account and sends like, ignore and clear-count
 * requests to the server, reporting back through LikeMeContract.View2. Paging uses a cursor: the
 * startId from each successful response goes with the next fetchLikeList call, and hasMore stops
 * further loads once that cursor is 0. The fragment reads the loading flag before starting its own
 * empty-list load. refreshOnLoad makes the next successful load also send the clear-count request.
 */
package com.l99.ui.newmessage.fragment.likeme;

import android.text.TextUtils;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.BeanUserrecommonedLikeList;

import retrofit2.Call;
import retrofit2.Response;

class LikeMePresenter implements LikeMeContract.Presenter {
    private boolean hasMore = true;
    private long startId;
    private final LikeMeContract.View2 view;
    private boolean loading;
    private boolean refreshOnLoad;

    /**
     * Registers itself with the view, so the fragment's presenter field is set before the
     * constructor returns.
     */
    LikeMePresenter(LikeMeContract.View2 view, boolean refreshOnLoad) {
        this.view = view;
        this.refreshOnLoad = refreshOnLoad;
        view.setPresenter(this);
    }

    public void setRefreshOnLoad(boolean refreshOnLoad) {
        this.refreshOnLoad = refreshOnLoad;
    }

    @Override
    public void onPresenterStart() {
        loadUsers();
    }

    @Override
    public void onPresenterStop() {

    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void loadUsers() {
        // After a response with startId 0 no further page is requested; a failed call leaves
        // hasMore unchanged, so the load can be retried.
        if (!hasMore) {
            return;
        }
        // Read by the fragment through isLoading; both the response and the failure callbacks
        // clear it.
        loading = true;
        ApiClient.getInstance().fetchLikeList(2, startId).enqueue(new BaseApiCallback<BeanUserrecommonedLikeList>() {
            @Override
            public void onResponse(Call<BeanUserrecommonedLikeList> call, Response<BeanUserrecommonedLikeList> response) {
                loading = false;
                BeanUserrecommonedLikeList result = response.body();
                // A missing body, an unsuccessful result, or missing data or users leads to the
                // empty view without moving the cursor.
                if (result != null && result.isSuccess() && result.getData() != null && result.getData().getUsers() != null) {
                    startId = result.getData().getStartId();
                    hasMore = startId > 0;
                    BeanUserrecommonedLikeList.DataEntity.UnreadLikeCountEntity unreadLikeCount = result.getData().getUnread_like_count();
                    if (unreadLikeCount != null) {
                        // The unread like count goes to the host activity, defaulting to 0 when
                        // absent.
                        view.setLikedCount(unreadLikeCount.getLiked_count());
                    } else {
                        view.setLikedCount(0);
                    }
                    view.setTotalCount(result.getData().getFollowerCount());
                    // Cleared after one use, so later page loads do not resend the clear-count
                    // request.
                    if (refreshOnLoad) {
                        reloadUsers();
                        refreshOnLoad = false;
                    }
                    view.showUsers(result.getData().getUsers());
                } else {
                    view.showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<BeanUserrecommonedLikeList> call, Throwable t) {
                super.onFailure(call, t);
                loading = false;
            }
        });
    }

    @Override
    public void reloadUsers() {
        ApiClient.getInstance().clearLikeCount(2).enqueue(new BaseApiCallback<BeanUserrecommonedLikeList>() {
            @Override
            public void onResponse(Call<BeanUserrecommonedLikeList> call, Response<BeanUserrecommonedLikeList> response) {
                super.onResponse(call, response);
            }
        });
    }

    @Override
    public void likeUser(final long userId) {
        ApiClient.getInstance().addRelationship("" + userId).enqueue(new BaseApiCallback<ResponseGift>() {
            @Override
            public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
                super.onResponse(call, response);
                ResponseGift gift = response.body();
                // Success hands the id back to the view for card removal; otherwise the server
                // message is shown, or an empty string that the view maps to a generic failure
                // text.
                if (gift != null && gift.isSuccess()) {
                    view.onLikeSuccess(userId);
                } else if (gift != null && !TextUtils.isEmpty(gift.getMsg())) {
                    view.showMessage(gift.getMsg());
                } else {
                    view.showMessage("");
                }
            }
        });
    }

    @Override
    public void dislikeUser(long userId) {
        // The outcome is not reported to the view, which has already removed the card.
        ApiClient.getInstance().ignoreLike(userId).enqueue(new BaseApiCallback<BeanUserrecommonedLikeList>() {
            @Override
            public void onResponse(Call<BeanUserrecommonedLikeList> call, Response<BeanUserrecommonedLikeList> response) {
                super.onResponse(call, response);
            }
        });
    }
}
