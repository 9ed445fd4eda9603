/*
 * Loads the evaluations a user received once, when the screen opens, and shows them in a list or
 * an empty-state text. The request uses the account id from the Intent with 0 as its second
 * argument, and no further request is made. Each response replaces the contents of the shared
 * comments list that the adapter reads.
 */
package com.l99.tryst;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.TrystEvaluationListResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The evaluations a user ("account_id") got for trysts, newest first, shown by EvaluationAdapter.
 */
public class CSTrystEvaluationListAct extends CSBaseAct {

    /**
     * The adapter is given this same instance, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private final List<TrystEvaluationListResponse.DataBean.CommentsBean> comments = new ArrayList<>();
    private EvaluationAdapter adapter;
    private TextView emptyView;
    private long accountId;

    @Override
    protected int getLayoutId() {
        return R.layout.act_tryst_evaluation_list;
    }

    @Override
    protected void initHeader(HeaderBackTopView titleBar) {
        if (titleBar != null) {
            titleBar.setTitle("约会评价");
            titleBar.setBackVisible(true);
        }
    }

    @Override
    protected void initView() {
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EvaluationAdapter(this, comments);
        list.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.empty_text);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        accountId = getIntent().getLongExtra("account_id", 0);
        ApiClient.getInstance().fetchTrystEvaluations(accountId, 0)
                .enqueue(new BaseApiCallback<TrystEvaluationListResponse>() {
                    @Override
                    public void onResponse(Call<TrystEvaluationListResponse> call, Response<TrystEvaluationListResponse> response) {
                        TrystEvaluationListResponse body = response.body();
                        // Cleared before the success check, so a failed or empty reply shows the
                        // empty text instead of stale rows.
                        comments.clear();
                        if (body != null && body.isSuccess() && body.data != null && body.data.comments != null) {
                            comments.addAll(body.data.comments);
                        }
                        adapter.notifyDataSetChanged();
                        // Visibility is set only here in onResponse; until a response arrives the
                        // empty text stays as the layout left it.
                        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
