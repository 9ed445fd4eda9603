/*
 * Pairs the like-me card screen with its presenter: the view receives user batches, counts,
 * messages and like confirmations, while the presenter loads pages, sends like and ignore requests
 * and clears the unread count.
 */
package com.l99.ui.newmessage.fragment.likeme;

import com.l99.api.nyx.data.BeanUserrecommonedLikeList;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

import java.util.List;

interface LikeMeContract {
    interface View2 extends BaseView<Presenter> {
        void showEmptyView();

        void showUsers(List<BeanUserrecommonedLikeList.DataEntity.UsersEntity> users);

        void showMessage(String msg);

        void setLikedCount(int count);

        void onLikeSuccess(long userId);

        void setTotalCount(int count);
    }

    interface Presenter extends BasePresenter {
        void loadUsers();

        void likeUser(long userId);

        void reloadUsers();

        void dislikeUser(long userId);
    }
}
