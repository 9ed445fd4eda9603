/*
 * Searches the nearby users held in AppSessionState by name and lists the matches in a
 * RecyclerView whose rows hide the follow button. Search-box text changes are throttled, and each
 * change that gets through copies the current nearby list and filters it on an io thread. The
 * result reaches the adapter on the main thread, where the empty view is also toggled. The text
 * subscription is disposed in onDestroy, and the cancel button closes the screen.
 */
package com.l99.ui.newmessage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.l99.AppSessionState;
import com.l99.R;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.CSBaseAct;
import com.l99.ui.userinfo.adapter.SearchUserAdapter;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class FriendSearchAct extends CSBaseAct {

    @BindView(com.l99.bedchat.R.id.searchText)
    EditTextWrapper mSearchText;
    @BindView(com.iqcong.qingcongqi.R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(com.l99.bedchat.R.id.empty_text)
    TextView mEmptyText;
    @BindView(com.l99.bedchat.R.id.empty_view)
    LinearLayout mEmptyView;

    private SearchUserAdapter adapter;
    /**
     * Holds the text-change subscription so onDestroy can dispose it and stop search callbacks
     * after the activity is gone.
     */
    private Disposable mSearchDisposable;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        mEmptyText.setText("oh~没有搜索到哦～");

        mSearchText.findViewById(R.id.layout_magnifier).setVisibility(View.VISIBLE);
        mSearchText.setTextSize(15);
        mSearchText.setTextColor(com.l99.bedchat.R.color.darkgray);
        mSearchText.setHintText("请输入用户名");
        mSearchText.setHintTextColor(com.l99.bedchat.R.color.text_gray_color);
        // throttleLast passes on only the latest event of each one-second window, so typing "abc"
        // within one second triggers a single search for "abc" rather than three.
        mSearchDisposable = RxTextView.afterTextChangeEvents(mSearchText.getEditTextView())
                .throttleLast(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(TextViewAfterTextChangeEvent s) throws Exception {
                        handleTextChange(s);
                    }

                    public void handleTextChange(TextViewAfterTextChangeEvent event) throws Exception {
                        Editable text = event.editable();
                        // A null editable skips the event, and a null nearby list skips the
                        // search, so the list stays as it was.
                        if (null == text) return;
                        List<NYXUser> users = AppSessionState.getInstance().getNearbyUsers();
                        // The search works on its own copy of the list, so the background filter
                        // does not iterate the session's list.
                        List<NYXUser> allUserList = new ArrayList<>();
                        if (users != null) {
                            allUserList.addAll(users);
                            // The keyword is trimmed, so " ann " searches for "ann"; an empty
                            // keyword matches every user, because every string contains the empty
                            // string.
                            searchUsers(allUserList, text.toString().trim());
                        }
                    }
                });

        List<NYXUser> users = AppSessionState.getInstance().getNearbyUsers();
        // With no nearby users there is nothing to search, so the screen asks to close itself.
        if (users == null || users.isEmpty()) {
            onBackPressed();
        }
        // This anonymous subclass keeps the default row binding and then hides the row's follow
        // button when the row has one.
        adapter = new SearchUserAdapter(this, users) {

            @Override
            public void bindDefaultViewHolder(NYXUser nyxUser, DefaultUserViewHolder holder, int position) {
                super.bindDefaultViewHolder(nyxUser, holder, position);
                if (holder.followButton != null)
                    holder.followButton.setVisibility(View.GONE);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return com.l99.bedchat.R.layout.act_friend_search;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerLayout) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Matching is a case-sensitive substring test on name, so the keyword "An" matches "Anna" but
     * not "anna". Matches are collected into a fresh ArrayList in source order. The filtering runs
     * on the io scheduler and the result is delivered on the Android main thread.
     */
    private void searchUsers(List<NYXUser> allUserList, String keyword) {
        Observable.fromIterable(allUserList)
                .filter(new Predicate<NYXUser>() {
                    @Override
                    public boolean test(NYXUser nyxUser) throws Exception {
                        return matchesKeyword(nyxUser);
                    }

                    public boolean matchesKeyword(NYXUser user) throws Exception {
                        return user.name.contains(keyword);
                    }
                })
                .collect(new Callable<List<NYXUser>>() {
                             @Override
                             public List<NYXUser> call() throws Exception {
                                 return newList();
                             }

                             public List<NYXUser> newList() throws Exception {
                                 return new ArrayList<>();
                             }
                         },
                        new io.reactivex.functions.BiConsumer<List<NYXUser>, NYXUser>() {
                            @Override
                            public void accept(List<NYXUser> users, NYXUser user) throws Exception {
                                users.add(user);
                            }
                        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.BiConsumer<List<NYXUser>, Throwable>() {
                    @Override
                    public void accept(List<NYXUser> nyxUsers, Throwable throwable) throws Exception {
                        // The callback receives either a list or an error; on error nyxUsers is
                        // null and the screen is left unchanged.
                        if (nyxUsers == null) return;
                        // The empty view shows only when the filtered list has no users, and the
                        // adapter then receives the filtered list.
                        mEmptyView.setVisibility(nyxUsers.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.setUsers(nyxUsers);
                    }
                });
    }

    /**
     * The cancel button closes the screen the same way as pressing back.
     */
    @OnClick(com.l99.bedchat.R.id.cancel)
    public void onViewClicked() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy ends the throttled text stream, so no search starts for
        // a destroyed activity.
        if (mSearchDisposable != null) {
            mSearchDisposable.dispose();
        }
        super.onDestroy();
    }
}
