/*
 * Searches users by keyword and lists them in a paged XRecyclerView. The rows serve either for
 * following or, when the intent extra is_search_for_user is false, for granting or revoking the
 * live superuser role. Typing is throttled to at most one search per second, and the IME search
 * key searches at once; both paths go through startSearch, which resets to page 0 before
 * searchUsers builds a JSON query and enqueues it. Answers come back through createSearchCallback
 * and dispatchResponse, which fill the users list that both adapters hold. The loading, page and
 * keyword fields are shared by searches, refresh and load-more, so each request must clear loading
 * through finishLoading when it ends.
 */
package com.l99.ui.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.iqcong.qingcongqi.R;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.SuperuserListResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.data.dao.User;
import com.l99.events.live.LiveSuperChangedEvent;
import com.l99.interfaces.AdminClickListener;
import com.l99.interfaces.DialogClickListener;
import com.l99.interfaces.OnItemClickListener;
import com.l99.live.AdminListAdapter;
import com.l99.ui.newmessage.focusperson.relation.RelationshipDao;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;
import com.l99.ui.userinfo.adapter.SearchUserAdapter;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends CSBaseAct implements XRecyclerView.LoadingListener, OnItemClickListener, AdminClickListener {

    private XRecyclerView recyclerView;
    private HeaderBackTopView headerView;
    /**
     * Holds either a SearchUserAdapter or an AdminListAdapter, chosen in initView by
     * searchForUser. initListener casts it back by instanceof.
     */
    private RecyclerView.Adapter adapter;
    private EditText searchEdit;
    private EditTextWrapper searchBox;
    private TextView searchHintView;

    /**
     * True while a search or recommendation request is in flight. While it is set, onRefresh only
     * closes the pull indicator and onLoadMore returns at once.
     */
    private boolean loading;
    /**
     * Defaults to user search when the intent or its extra is absent.
     */
    private boolean searchForUser = true;
    /**
     * Subscription to text changes. It is disposed in onDestroy so it stops calling startSearch on
     * a destroyed activity.
     */
    private Disposable searchDisposable;

    @Override
    protected void initHeader(HeaderBackTopView topView) {
        // Kept in a field because updateHeaderTitle reads it later and skips its work when it is
        // null.
        headerView = topView;
        if (headerView != null) {
            headerView.setTitle("");
            headerView.setBackVisible(true);
        }
    }

    /**
     * The adapter receives this same list object, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<NYXUser> users = new ArrayList<NYXUser>();
    /**
     * Zero-based page of the current search. searchUsers turns it into an offset of page times 20.
     */
    private int page;
    private View emptyView;

    /**
     * Keyword of the search last started by startSearch. onLoadMore pages on it, and onRefresh
     * only acts when the box still matches it.
     */
    private String keyword;
    /**
     * Text read from the search box by onRefresh and compared with keyword.
     */
    private String pendingKeyword;


    @Override
    protected int getLayoutId() {
        return com.l99.bedchat.R.layout.layout_search;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            // This fixes user search or superuser mode for the whole life of the activity. It
            // decides the adapter, whether the hint view shows and whether recommendations load.
            searchForUser = intent.getBooleanExtra("is_search_for_user", true);
        }

        updateHeaderTitle(searchForUser);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        emptyView = findViewById(com.l99.bedchat.R.id.empty_text);

        searchBox = (EditTextWrapper) findViewById(com.l99.bedchat.R.id.searchText);
        searchBox.findViewById(com.l99.R.id.layout_magnifier).setVisibility(View.VISIBLE);
        searchBox.setTextSize(15);
        searchBox.setTextColor(com.l99.bedchat.R.color.darkgray);
        searchBox.setHintText(getString(com.l99.bedchat.R.string.text_search_user_hint));
        searchBox.setHintTextColor(com.l99.bedchat.R.color.text_gray_color);

        // Listeners and focus go to the inner EditText, while queries read their text from the
        // wrapper through searchBox.getText().
        searchEdit = searchBox.getEditTextView();
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();

        searchHintView = (TextView) findViewById(com.l99.bedchat.R.id.des_search);

        RecyclerViewConfigurator.setupRecyclerView(this, recyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        recyclerView.setBackgroundColor(ActivityCompat.getColor(this, com.l99.bedchat.R.color.f2f2f2));


        // Only user search shows the match hint header. Both adapters receive the same users list.
        if (searchForUser) {
            searchHintView.setVisibility(View.VISIBLE);
            adapter = new SearchUserAdapter(this, users);
            recyclerView.setAdapter(adapter);
        } else {
            searchHintView.setVisibility(View.GONE);
            adapter = new AdminListAdapter(this, users);
            recyclerView.setAdapter(adapter);
        }
    }

    private void updateHeaderTitle(boolean searchForUser) {
        if (null != headerView) {
            headerView.setTitle(searchForUser ? "" : "");
        }
    }

    @Override
    protected void initListener() {
        // Makes the keyboard offer a search action, so the listener below receives
        // IME_ACTION_SEARCH.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH );
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search key. Other actions return false so the
                // default editor handling still runs.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    CommonUtils.trackEvent("findUserP_search_click");//找人户页，点击搜索按钮
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        // throttleLast emits only the newest change in each one-second window, so typing "abc"
        // quickly gives one search for "abc". observeOn brings the event back to the main thread
        // because startSearch reads the view and touches the list.
        searchDisposable = RxTextView.afterTextChangeEvents(searchEdit).throttleLast(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onTextChanged((TextViewAfterTextChangeEvent) o);
            }

            public void onTextChanged(TextViewAfterTextChangeEvent event) throws Exception {
                startSearch();
            }
        });

        recyclerView.setLoadingListener(this);

        // The listener type must match the adapter built in initView. The else branch relies on
        // adapter being an AdminListAdapter whenever it is not a SearchUserAdapter.
        if (adapter instanceof SearchUserAdapter) {
            ((SearchUserAdapter) adapter).setItemClickListener(this);
            ((SearchUserAdapter) adapter).setFollowClickListener(this);
        } else {
            ((AdminListAdapter) adapter).setItemClickListener(this);
            ((AdminListAdapter) adapter).setAdminClickListener(this);
        }
    }

    private void startSearch() {
        keyword = searchBox.getText().toString();

        // page resets even for an empty box, where no request is sent and the list keeps its
        // current rows.
        page = 0;

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        searchUsers(keyword, page);
    }

    @Override
    protected void initData() {
        // Only user search shows recommended users at start; superuser mode waits for a keyword.
        if (searchForUser) {
            loadRecommendedUsers();
        }
    }

    @Override
    public void onRefresh() {
        pendingKeyword = searchBox.getText().toString();

        // A refresh goes ahead only when nothing is loading and the box holds the same non-empty
        // text as the last search. Otherwise the pull indicator is just closed. For example, after
        // searching "tom" and then typing "tim" without searching, a pull-to-refresh sends
        // nothing.
        if (loading || !(!TextUtils.isEmpty(pendingKeyword) && pendingKeyword.equals(keyword))) { // refresh only the search shown
            finishLoading();
            return;
        }

        page = 0;
        searchUsers(pendingKeyword, page);
    }

    @Override
    public void onLoadMore() {
        // Skipped while loading, so no second request for the next page is sent while one is in
        // flight. page is raised before the request and stays raised whatever the answer.
        if (loading) return;

        page++;
        searchUsers(keyword, page);
    }

    private void followUser(int position) {
        // Ignores a position beyond the list, for example after the list was cleared or shrank.
        if (users.size() <= position || users.get(position) == null) {
            return;
        }

        final NYXUser user = users.get(position);
        // Final copies let the asynchronous callback use them after this method returns.
        final int pos = position;

        ApiClient.getInstance().addRelationship(user.account_id + "").enqueue(new BaseApiCallback<ResponseGift>() {
            @Override
            public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
                handleFollowResult(response.body(), user, pos);
            }
        });
    }

    private void handleFollowResult(ResponseGift body, NYXUser user, int position) {
        // A missing body ends silently, with no toast and no change.
        if (body == null) {
            return;
        }

        if (body.isSuccess()) {
            ToastUtil.showRes(com.l99.bedchat.R.string.attention_successful);
            // The user object is changed in place, and users holds this same instance, so
            // notifyDataSetChanged shows the new follow state. It is also saved through
            // RelationshipDao with the second argument 0.
            user.follow = 1;
            user.relationship = 1;
            RelationshipDao.getInstance().saveUser(user, 0);
            adapter.notifyDataSetChanged();
        } else {
            // The server message is preferred. The generic failure string is used only when that
            // message is null or empty.
            if (!TextUtils.isEmpty(body.getMsg())) {
                ToastUtil.show(body.getMsg());
            } else {
                ToastUtil.showRes(com.l99.bedchat.R.string.attention_fail);
            }
        }
    }

    /**
     * Request code matched in onActivityResult to read back the follow state from the user space
     * screen.
     */
    private final static int REQ_USER_INFO_DETAIL = 999;

    @Override
    public void onItemClick(View view, int position) {
        if (users.size() <= position || users.get(position) == null) {
            return;
        }

        if (searchForUser) {
            CommonUtils.trackEvent("findUserP_items_click");//找人户页，点击每条记录
            NYXUser nyxUser = users.get(position);

            Bundle bundle = new Bundle();
            // The position travels to the user space screen and is expected back in its result, so
            // onActivityResult can update the same row.
            bundle.putSerializable(ListConstants.itemPositionKey, position);
            bundle.putSerializable("account_id", nyxUser.account_id);

            Intent intent = new Intent(this, CSUserSpaceAct.class);
            // REORDER_TO_FRONT brings an existing user space activity forward instead of creating
            // a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(bundle);
            overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            startActivityForResult(intent, REQ_USER_INFO_DETAIL);
        } else {
            // Superuser mode opens the user space through the scheme router and waits for no
            // result.
            SchemeRouter.openUserSpace(this, users.get(position).account_id, false);
        }

        // Runs after either branch, so the keyboard does not stay open over the next screen.
        hideKeyboard();
    }

    private void hideKeyboard() {
        searchBox.clearFocus();
        // The window token is handed to the helper first, because its hideKeyboard takes no
        // argument of its own.
        com.l99.bedutils.text.CommonUtils.setWindowToken(searchBox.getApplicationWindowToken());
        com.l99.bedutils.text.CommonUtils.hideKeyboard();
    }

    @Override
    public void onItemChildClick(View view, int position) {
        // Child clicks from both adapters arrive here, and the view id picks one action: follow,
        // load a new set of recommendations, or toggle the superuser role.
        switch (view.getId()) {
            case com.l99.bedchat.R.id.followBtn: {
                followUser(position);
                break;
            }
            case com.l99.bedchat.R.id.switchOtherBtn: {
                // Replaces the current recommended users with a freshly fetched set.
                loadRecommendedUsers();
                break;
            }
            case com.l99.bedchat.R.id.setAdminBtn: {
                toggleLiveSuper(position);
                break;
            }
        }
    }

    private void searchUsers(String keyword, int page) {
        // The offset grows by 20 per page: page 0 starts at 0 and page 2 at 40, matching rows of
        // 20 below.
        String start = String.valueOf(page * 20);

        // Keywords without any digit are searched by name only
        boolean searchByNameOnly = false;

        // A null or empty keyword leaves the hint text untouched. Any other keyword sets the match
        // header text.
        if (keyword == null || keyword.length() == 0) {
            searchByNameOnly = false;
        } else {
            searchHintView.setText(com.l99.bedchat.R.string.title_finduser_cellheader_match);

            searchByNameOnly = true;
            // One digit anywhere switches to the combined query. For example, "anna" is searched
            // by name only, while "anna7" also tries long_no.
            for (int i = 0; i < keyword.length(); i++) {
                if (keyword.charAt(i) >= '0' && keyword.charAt(i) <= '9') {
                    searchByNameOnly = false;
                    break;
                }
            }
        }

        JSONObject params = new JSONObject();
        String encodedKeyword;
        try {
            params.put("type", "search");
            params.put("rows", 20);
            params.put("start", start);
            // For "bob" the keyword becomes name:"bob", and for "123" it becomes long_no:123 OR
            // name:"123".
            if (searchByNameOnly) {
                encodedKeyword = String.format("name:\"%s\"", keyword);
            } else {
                if (keyword == null || keyword.length() == 0) {
                    encodedKeyword = keyword;
                } else {
                    encodedKeyword = String.format("long_no:%s OR name:\"%s\"", keyword, keyword);
                }
            }
            params.put("keyword", encodedKeyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strKeyword = params.toString();

        loading = true; // a search is under way until its answer comes
        // The second argument is true only in superuser mode.
        Call<com.l99.dovebox.common.data.dto.Response> call = ApiClient.getInstance()
                .searchLive(strKeyword, searchForUser ? false : true);

        // Request code 0 marks this as a keyword search for dispatchResponse.
        call.enqueue(createSearchCallback(0));
    }

    private void loadRecommendedUsers() {
        loading = true;

        // Asks for recommendations with the argument 5. Request code 1 sends the answer to the
        // recommendation branch.
        Call<com.l99.dovebox.common.data.dto.Response> futureTask = ApiClient.getInstance().fetchRecommendList(5);
        futureTask.enqueue(createSearchCallback(1));
    }


    /**
     * 返回callback
     * @param requestCode 0 for a keyword search, 1 for recommended users
     * @return
     */
    private Callback<com.l99.dovebox.common.data.dto.Response> createSearchCallback(final int requestCode) {
        // Both outcomes call finishLoading, so the loading flag and the pull and load-more
        // indicators are reset before any result is handled.
        return new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
            @Override
            public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call,
                    Response<com.l99.dovebox.common.data.dto.Response> response) {
                super.onResponse(call, response);
                finishLoading();

                com.l99.dovebox.common.data.dto.Response body = response.body();
                // An empty body ends here, with loading cleared but the list and empty view
                // untouched.
                if (body == null) return;

                handleSearchResponse(body, requestCode);
            }

            @Override
            public void onFailure(Call<com.l99.dovebox.common.data.dto.Response> call, Throwable t) {
                super.onFailure(call, t);
                finishLoading();
                // On failure the list is kept, and the empty view shows only if it already held no
                // rows.
                updateEmptyView();
            }
        };
    }

    private void finishLoading() {
        loading = false;
        if (null != recyclerView) {
            // Both indicators are stopped because the same callback serves refresh and load-more.
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    private void setLoadMoreEnabled(boolean enabled) {
        if (null != recyclerView) {
            recyclerView.setLoadingMoreEnabled(enabled);
        }
    }

    private void handleSearchResponse(com.l99.dovebox.common.data.dto.Response body, final int requestCode) {
        dispatchResponse(body, requestCode);
    }

    private void dispatchResponse(@NonNull com.l99.dovebox.common.data.dto.Response body, int requestCode) {
        String errorMsg = null;
        boolean showError = false;

        switch (requestCode) {
            // keyword search
            case 0: {
                // The answer counts as no result when data or users is missing or the body is not
                // a success. A success code with no users on page 0 clears the list and turns off
                // load-more. ACCOUNT_NOT_FOUND leads to a toast, and other codes change nothing
                // but the empty view check.
                if (body.data == null || body.data.users == null || !body.isSuccess()) {
                    switch (body.getCode()) {
                        case ResponseCode.NYX_CODE_SUCCESS: {
                            if (page == 0 && adapter != null) {
                                users.clear();
                                adapter.notifyDataSetChanged();
                                setLoadMoreEnabled(false);
                            }
                            break;
                        }
                        case ResponseCode.ACCOUNT_NOT_FOUND: {
                            errorMsg = getString(com.l99.bedchat.R.string.account_not_found);
                            showError = true;
                            break;
                        }
                    }
                } else {
                    // A full page of exactly 20 means more may follow, so load-more is enabled,
                    // and fewer rows end paging. An empty list only shows a toast and leaves
                    // load-more as it was.
                    if (body.data.users.isEmpty()) {
                        ToastUtil.show(getString(com.l99.bedchat.R.string.account_not_found));
                    }  else if(body.data.users.size()==20){
                        setLoadMoreEnabled(true);
                    }else{
                        setLoadMoreEnabled(false);
                    }

                    // Page 0 replaces the rows; later pages are appended to what is shown.
                    if (page == 0) {
                        users.clear();
                    }

                    users.addAll(body.data.users);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            // recommended users
            case 1: {
                // Recommendations are never paged.
                setLoadMoreEnabled(false);

                if (body.data == null || body.data.users == null || !body.isSuccess()) {
                    errorMsg = body.getMsg();
                    showError = true;
                } else {
                    if (body.data.users.isEmpty()) {
                        // An empty recommendation set still leads to a toast, with an empty
                        // message.
                        errorMsg = "";
                        showError = true;
                    } else {
                        users.clear();
                        users.addAll(body.data.users);

                        // A placeholder NYXUser flagged as another view type is appended after the
                        // real users, so the adapter can draw a different kind of row at the end.
                        // It counts toward users.size() and takes a position like any row.
                        NYXUser item = new NYXUser();
                        item.setOtherViewType(true);
                        users.add(item);

                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }

        // The error toast is shown after the switch, so both branches share one display step.
        if (showError) {
            ToastUtil.show(errorMsg);
        }
        // Runs after every handled response, so the empty view follows the final size of users.
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The recommendation placeholder counts as a row, so it keeps the empty view hidden.
        emptyView.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void toggleLiveSuper(int position) {
        if (users.size() <= position || users.get(position) == null) {
            return;
        }

        NYXUser user = users.get(position);

        // Flag 2 revokes the role from a user who has it, and flag 1 grants it. Revoking asks for
        // confirmation first; granting does not.
        final int flag = user.isLiveSuperFlag() ? 2 : 1;
        if (flag == 2) {
            final int pos = position;
            final NYXUser videoUser = user;

            // The helper shows the dialog as it creates it, and the message, confirm text and
            // listener are set on the returned instance afterwards.
            CommonTwoBtnTipsDialogFragment dialogFragment = createLiveSuperDialog();

            dialogFragment.setMessage("是否取消TA的场控");
            dialogFragment.setConfirmText("");

            dialogFragment.setListener(new DialogClickListener() {
                @Override
                public void onConfirmClick() {
                    // The request runs only on confirm; cancel does nothing.
                    setLiveSuper(pos, flag, videoUser);
                }

                @Override
                public void onCancelClick() {

                }
            });
        } else {
            setLiveSuper(position, flag, user);
        }
    }

    private void setLiveSuper(final int position, final int flag, final NYXUser videoUser) {
        // The account id is read from users at this position, so the list must still hold the same
        // row there when this runs.
        Call<SuperuserListResponse> call = ApiClient.getInstance().updateLiveMasterSuperusers("" + users.get(position).account_id, flag, false);
        call.enqueue(new BaseApiCallback<SuperuserListResponse>() {
            @Override
            public void onResponse(Call<SuperuserListResponse> call, Response<SuperuserListResponse> response) {
                super.onResponse(call, response);

                // Any answer other than success shows the server message when there is a body,
                // then returns without changing the row.
                if (response == null || response.body() == null || response.body().getCode() != ResponseCode.NYX_CODE_SUCCESS) {
                    if (response != null && response.body() != null) {
                        ToastUtil.show(response.body().getMessage());
                    }
                    return;
                }

                ToastUtil.show(flag == 2 ? "" : "");

                // Flag 1 means granted, so the local flag becomes true; flag 2 sets it false.
                videoUser.setLiveSuperFlag(flag == 1);
                adapter.notifyDataSetChanged();
                // Other screens learn of the change through a LiveSuperChangedEvent on the default
                // EventBus.
                EventBus.getDefault().post(new LiveSuperChangedEvent());
            }

            @Override
            public void onFailure(Call<SuperuserListResponse> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    private CommonTwoBtnTipsDialogFragment createLiveSuperDialog() {
        return (CommonTwoBtnTipsDialogFragment) DialogFragmentHelper.showFragment(
                mFragmentManager, CommonTwoBtnTipsDialogFragment.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only user search starts the detail screen with this request code.
        if (requestCode == REQ_USER_INFO_DETAIL && searchForUser) {
            int resultPosition = -1;
            boolean isFocused = false;
            if (data != null) {
                resultPosition = data.getIntExtra(ListConstants.itemPositionKey, -1);
                isFocused = data.getBooleanExtra(ListConstants.isFocusedKey, false);
            }
            // A missing or out-of-range position is ignored. Otherwise the row's relationship
            // becomes 1 if the result says followed and 0 if not, so position 3 with isFocused
            // true marks the fourth row followed.
            if (resultPosition != -1 && users.size() > resultPosition) {
                User user = users.get(resultPosition);
                if (isFocused) {
                    user.relationship = 1;
                } else {
                    user.relationship = 0;
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops the throttled text stream from starting a search
        // during teardown.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }
}
