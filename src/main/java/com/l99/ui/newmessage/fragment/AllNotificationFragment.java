/*
 * Shows the notifications hub: one row previews the newest system message and one leads to the
 * about-me list. The preview is fetched once when the view is built. It is fetched again when a
 * ShowFilter event arrives on the EventBus and the system notice count in AppSessionState has
 * changed. Tapping a row first posts a ShowFilter clear event, so other subscribers can drop the
 * matching badge, and then slides to the detail activity. The fragment is registered with EventBus
 * from onCreateView until onDestroyView.
 */
package com.l99.ui.newmessage.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NewestSystemMsgResponse;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;
import com.l99.notify.feed.ShowFlags;
import com.l99.prefs.ActivityNav;
import com.l99.ui.newmessage.CSNotificationChildAct;
import com.l99.ui.newmessage.SystemMsgAct;
import com.l99.widget.HeaderBackTopView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class AllNotificationFragment extends BaseFrag implements View.OnClickListener {

    private View rootView;
    private RelativeLayout systemMsgLayout, aboutMeLayout;
    private TextView systemMsgContent;
    /**
     * The system notice count this fragment last reloaded for; it starts at 0, so the first event
     * carrying a nonzero count triggers a fetch.
     */
    private int unreadCount = 0;

    @Override
    protected void setHeaderTop(HeaderBackTopView headerView) {
        headerView.setBackVisible(false);
        headerView.setVisibility(View.GONE);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_notification, container, false);
        initViews();
        setClickListeners();
        // Fetches the preview right away, because the event handler only reloads after the count
        // changes.
        loadSystemMsg();
        return rootView;
    }

    private void initViews() {
        systemMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_notifi_system);
        systemMsgContent = (TextView) systemMsgLayout.findViewById(R.id.tv_system_msg_content);
        aboutMeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about_me);
    }

    private void setClickListeners() {
        systemMsgLayout.setOnClickListener(this);
        aboutMeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_notifi_system:
                CommonUtils.trackEventWithParam("", "messageP_item_click");
                // Posted before navigation so the system-message badge is cleared by whichever
                // subscriber handles clear flags; this fragment's own handler ignores it.
                EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_SYSTEM_MSG));
                ActivityNav.startActivity(mActivity, SystemMsgAct.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.rl_about_me:
                EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_MOMENTS));
                Bundle bundle = new Bundle();
                bundle.putInt("type", 20);
                ActivityNav.startActivity(getActivity(), CSNotificationChildAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                CommonUtils.trackEventWithParam("", "messageP_item_click");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered check stops a second register call, which EventBus rejects, when the
        // view is recreated for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView so a destroyed view receives no more
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowFilter event) {
        // Clear events, including the ones this fragment posts on click, never trigger a reload.
        if (event.isClearFlags()) {
            return;
        }
        if (event.getFilter() != ShowFlags.SHOW_ALL && event.getFilter() != ShowFlags.SHOW_SYSTEM_MSG) {
            return;
        }
        // Skips the network call when nothing changed: if the count was 3 at the last reload and
        // is still 3, no fetch happens; a move to 4 stores 4 and refetches.
        if (unreadCount == AppSessionState.getInstance().getSystemNoticeCount()) {
            return;
        }
        unreadCount = AppSessionState.getInstance().getSystemNoticeCount();
        loadSystemMsg();
    }

    private void loadSystemMsg() {
        ApiClient.getInstance().fetchNewestSystemMsg().enqueue(new BaseApiCallback<NewestSystemMsgResponse>() {
            @Override
            public void onResponse(Call<NewestSystemMsgResponse> call, Response<NewestSystemMsgResponse> response) {
                showSystemMessage(response.body());
            }
        });
    }

    private void showSystemMessage(NewestSystemMsgResponse response) {
        // A failed, empty or blank reply leaves the previous preview text in place instead of
        // blanking the row.
        if (response == null || !response.isSuccess() || response.data == null) {
            return;
        }
        String system = response.data.system;
        if (TextUtils.isEmpty(system)) {
            return;
        }
        systemMsgContent.setText(system);
    }
}
