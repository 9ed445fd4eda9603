/*
 * Lists the users who liked one dashboard item, on top of the refresh list from
 * BaseRefreshListAct. setAdapter reads the item id, builds the adapter over users and starts the
 * first load. onRefreshAgain resets the startId cursor and reloads, while onRefreshMore continues
 * from the cursor. onLikesLoaded clears users only for cursor 0, appends the page, stores the next
 * cursor and tells the base class whether more exists. Tapping a row opens that user's space.
 */
package com.l99.dashboard.activity;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseRefreshListAct;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ShowPinUserListActivity extends BaseRefreshListAct
{

	private  long dashboardId;
	private long startId = 0;
	private CommonAdapter adapter;
	private List<User> users = new ArrayList<>();

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setBackVisible(true);
        headerBackTopView.setTitle("点赞列表");
    }

    private void loadLikes() {
        ApiClient.getInstance().fetchDoveboxLikeList(dashboardId, startId).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                onLikesLoaded(response.body());
            }
        });
    }

    private void onLikesLoaded(Response r) {
        // Called before the checks, so the refresh indicator stops on every reply. A failed reply
        // shows the server message when there is one and keeps both the list and the cursor.
        setFinishRefresh();
        if(r != null && r.data != null && r.isSuccess()) {
            List<UserFull> likeList = r.data.likes;
            if(startId == 0) {
                users.clear();
            }
            for (UserFull userFull : likeList) {
                users.add(userFull);
            }
            updateUI();

            startId = r.data.startId;
            // Example: a reply with startId 88 leaves more to load, starting from 88; a reply with
            // 0 ends paging.
            setNotifyHasMore(r.data.startId > 0);
        } else {
            if(r != null && !TextUtils.isEmpty(r.getMsg())) {
                ToastUtil.show(r.getMsg());
            }
        }
    }

    @Override
    protected void onRefreshAgain() {
        startId = 0;
        loadLikes();
    }

    @Override
    protected CommonAdapter setAdapter() {
        // dashboard_id must be read before loadLikes below, which sends it.
        dashboardId = getIntent().getLongExtra("dashboard_id", 0);
        adapter = new CommonAdapter(this, R.layout.item_account, users) {
            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                convertUser(holder, (User)o, position);
            }

            protected void convertUser(ViewHolder holder, User user, int position){
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
               // The adapter position is reduced by one before it indexes users.
               final long account_id = users.get(position - 1).account_id;
                Navigator.openUserSpace(ShowPinUserListActivity.this, Long.valueOf(account_id));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The first request is sent while the adapter is being built, before it is returned to the
        // base class.
        loadLikes();
        return adapter;
    }

    @Override
    protected void onRefreshMore() {
        loadLikes();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }
}
