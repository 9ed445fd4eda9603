/*
 * Runs the greeting step for a newly registered user. initData asks the server for suggested users
 * while a spinning indicator is shown, then displays up to six of them in a three-column grid
 * backed by one shared list. The user can fetch another batch, open someone's space by tapping
 * them, greet the selected accounts, or skip. A successful greeting and skipping both close the
 * screen. Greeting, skipping and a successful fetch clear the registered flag in AppSessionState.
 */
package com.l99.dialog_frag;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.SimpleUsersResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.interfaces.OnItemClickListener;
import com.l99.ui.index.adapter.SelectableUserAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSNewerSayHelloAct extends CSBaseAct implements View.OnClickListener {
    private RecyclerView usersRecyclerView;
    private SelectableUserAdapter adapter;
    /**
     * Shared with the adapter by reference: initData clears and refills this same list and then
     * notifies the adapter, so it is never replaced.
     */
    private List<UserFull> users = new ArrayList<>();
    private View changeButton;
    private View skipButton;
    private TextView sayHelloButton;
    /**
     * Selection string taken from the adapter on the last greeting attempt; an empty value stops
     * the request.
     */
    private String selectedAccountIds;
    private TextView guideText;
    private Animation rotateAnimation;
    private View findingIndicator;
    private View findingContainer;
    /**
     * True from showFindingState until hideFindingState runs; lets a repeated fetch skip
     * restarting the spinner and hiding the grid.
     */
    private boolean searching;

    private void setupRecyclerView(RecyclerView usersRecyclerView) {
        // Three columns; the adapter is created only once around the users list, so a second call
        // reuses it.
        usersRecyclerView.setLayoutManager(new GridLayoutManager(DoveboxApp.getInstance(), 3));
        if (adapter == null) {
            adapter = new SelectableUserAdapter(DoveboxApp.getInstance(), users);
        }
        usersRecyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newer_sayhello_act;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeOthers:
                CommonUtils.trackEvent("registerGreetP_change_click");
                initData();
                break;
            case R.id.sayHello:
                CommonUtils.trackEvent("registerGreetP_greet_click");
                // The flag is cleared before sayHello validates the selection, so it is cleared
                // even when nothing was picked.
                AppSessionState.getInstance().setRegistered(false);
                sayHello();
                break;
            case R.id.skip:
                CommonUtils.trackEvent("registerGreetP_skip_click");
                AppSessionState.getInstance().setRegistered(false);
                finish();
                break;
            default:
        }
    }

    @Override
    protected void initView() {
        guideText = (TextView) findViewById(R.id.guideText);
        usersRecyclerView = (RecyclerView) findViewById(R.id.usersRecyclerView);
        changeButton = findViewById(R.id.changeOthers);
        skipButton = findViewById(R.id.skip);
        sayHelloButton = (TextView) findViewById(R.id.sayHello);
        findingContainer = findViewById(R.id.findingContainer);
        findingIndicator = findViewById(R.id.findingIndicator);
        setupRecyclerView(usersRecyclerView);
    }


    @Override
    protected void initListener() {
        changeButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        sayHelloButton.setOnClickListener(this);

        // Needs the adapter created in initView, so initView must run before this method.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The bounds check skips taps on positions outside the current list.
                if (users.size() > position) {
                    SchemeRouter.openUserSpace(CSNewerSayHelloAct.this,users.get(position).account_id,false);
                }
            }
        });
    }

    private void sayHello() {
        selectedAccountIds = adapter.getSelectedIds();
        if (TextUtils.isEmpty(selectedAccountIds)) {
            ToastUtil.show("还没有选择关注的用户");
            return;
        }

        // A success reply closes the screen, a failure reply toasts its message, and a null body
        // does nothing.
        ApiClient.getInstance().registerGivePresent(selectedAccountIds).enqueue(new BaseApiCallback<SimpleUsersResponse>() {
            @Override
            public void onResponse(Call<SimpleUsersResponse> call, Response<SimpleUsersResponse> response) {
                super.onResponse(call, response);
                if (response != null && response.body() != null) {
                    if (response.body().isSuccess()) {
                        ToastUtil.show("关注成功");
                        finish();
                    } else {
                        ToastUtil.show(response.body().getMsg());
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // While the spinner is already showing, a new tap only sends another request; each
        // successful reply replaces the list, so the last to arrive wins.
        if (!searching) {
            showFindingState();
            hideUsers();
        }
        ApiClient.getInstance().fetchSimpleUsers().enqueue(new BaseApiCallback<SimpleUsersResponse>() {
            @Override
            public void onResponse(Call<SimpleUsersResponse> call, Response<SimpleUsersResponse> response) {
                super.onResponse(call, response);
                if (response != null && response.body() != null) {
                    SimpleUsersResponse body = response.body();
                    if (body.isSuccess() && body.getData() != null) {
                        SimpleUsersResponse.DataBean data = body.getData();
                        // An empty or missing user list toasts the server message and leaves the
                        // spinner running.
                        if (data.getUsers() != null && data.getUsers().size() > 0) {
                            AppSessionState.getInstance().setRegistered(false);
                            hideFindingState();
                            showUsers();
                            users.clear();
                            // Keeps at most six: ten users keep indexes 0 to 5, and four users are
                            // all kept.
                            if (data.getUsers().size() > 6) {
                                users.addAll(data.getUsers().subList(0, 6));
                            } else {
                                users.addAll(data.getUsers());
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(body.getMsg());
                        }
                    }
                }
            }
        });
    }

    private void hideFindingState() {
        // Does nothing until showFindingState has built the animation, so searching is only reset
        // after a spinner has been shown.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            findingContainer.setVisibility(View.GONE);
            searching = false;
        }
    }

    private void showUsers() {
        usersRecyclerView.setVisibility(View.VISIBLE);
        changeButton.setVisibility(View.VISIBLE);
        sayHelloButton.setVisibility(View.VISIBLE);
        // Colors the literal TA inside the guide string with bg_header.
        SpannableString spannableString = new SpannableString(getString(R.string.say_hello_to_she));
        SpanHelper.colorKeyword("TA", spannableString, R.color.bg_header);
        guideText.setText(spannableString);
    }

    private void hideUsers() {
        usersRecyclerView.setVisibility(View.GONE);
        changeButton.setVisibility(View.GONE);
        sayHelloButton.setVisibility(View.GONE);
        guideText.setText(getString(R.string.looking_people_for_you));
    }

    private void showFindingState() {
        searching = true;
        if (findingContainer.getVisibility() != View.VISIBLE) {
            findingContainer.setVisibility(View.VISIBLE);
        }
        if (rotateAnimation == null) {
            // Built once and reused: one full turn around the view's center every 1500 ms at
            // constant speed, repeating until cancelled.
            rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1500);
        }
        findingIndicator.startAnimation(rotateAnimation);
    }
}
