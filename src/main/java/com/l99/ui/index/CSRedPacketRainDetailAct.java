/*
 * Shows the detail screen of one red packet rain and lets the user grab from it once. The rain id
 * comes from the launching intent. initView builds the receiver list and its header, and initData
 * loads the sender, tips, count, receiver rows and button state into them. grabRedPacket sends the
 * grab request and, on success, updates the header and list locally from the cached receiveCount
 * and totalCount instead of reloading them. The requesting flag, checked in onClick, keeps a
 * second grab request from starting while one is in flight.
 */
package com.l99.ui.index;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.GetRedpacketRespone;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.RedPacketRainDetailRespone;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dovebox.common.data.dao.User;
import com.l99.notify.RedPacketEvent;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.index.adapter.RedPacketRainDetailAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSRedPacketRainDetailAct extends CSBaseAct implements View.OnClickListener {
    /**
     * Stays 0 when the intent has no extras or no "rain_id" key, and is then sent as 0 to both API
     * calls.
     */
    private long rainId;
    private TextView grabButton;
    private View backView;
    private TextView tipsView;//提示语
    /**
     * The adapter is given this same list, so the code changes it in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<RedPacketRainDetailRespone.DataBean.UserBean> receivers =
            new ArrayList<RedPacketRainDetailRespone.DataBean.UserBean>();
    private RedPacketRainDetailAdapter adapter;
    private TextView titleView;
    private TextView receiveCountView;
    private SimpleDraweeView avatarView;
    private TextView senderNameView;
    private TextView countView;
    private TextView unitView;
    /**
     * Set when a grab starts and cleared only on failure paths; after a successful grab it stays
     * true, so later clicks start no new request.
     */
    private boolean requesting;
    private XRecyclerView recyclerView;
    /**
     * receiveCount and totalCount are cached from the last detail response so a successful grab
     * can show receiveCount + 1 of totalCount without a refetch.
     */
    private int receiveCount;
    private int totalCount;
    private String amount;
    private String unit;
    private boolean fromShare;
    private String token;


    @Override
    protected void initView() {
        StatusBarUtil.setColor(CSRedPacketRainDetailAct.this,
                ActivityCompat.getColor(this, R.color.ff5555));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getLong returns 0 for a missing key, so rainId is 0 in that case too.
            rainId = extras.getLong("rain_id");
        }

        titleView = (TextView) findViewById(R.id.titleDes);
        backView = findViewById(R.id.back);
        recyclerView = (XRecyclerView) findViewById(com.iqcong.qingcongqi.R.id.recyclerView);

        RecyclerViewConfigurator.setupRecyclerView(this,
                recyclerView,
                RecyclerViewConfigurator.LayoutType.LINER_LAYOUT,
                1,
                1);
        // The full receiver list comes from one detail call, so paging and pull-to-refresh are
        // turned off.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        adapter = new RedPacketRainDetailAdapter(this, receivers);
        recyclerView.setAdapter(adapter);

        // The header views must exist before initListener and the API callbacks use them, because
        // all of them are inflated in addHeader.
        addHeader();
    }

    private void addHeader() {
        // receiveCountView doubles as the "header already added" marker, so repeated calls add the
        // header only once.
        if (receiveCountView == null) {
            View headerView = LayoutInflater.from(this)
                    .inflate(R.layout.redpacket_rain_header, recyclerView, false);
            receiveCountView = (TextView) headerView.findViewById(R.id.receive_count);
            tipsView = (TextView) headerView.findViewById(R.id.tipsDes);
            avatarView = (SimpleDraweeView) headerView.findViewById(R.id.senderAvatar);
            senderNameView = (TextView) headerView.findViewById(R.id.senderName);
            countView = (TextView) headerView.findViewById(R.id.count);
            unitView = (TextView) headerView.findViewById(R.id.unit);
            grabButton = (TextView) headerView.findViewById(R.id.get_redPacket);

            recyclerView.addHeaderView(headerView);
        }
    }

    /**
     * Picks one of three formats: a non-empty grob_diff with every packet taken (for example 10 of
     * 10) uses the over format; otherwise status 2 uses the overdate format, and any other status
     * uses the normal one. The over pattern gets count as a String plus grob_diff, while the other
     * two get two ints, so each string resource must match its arguments.
     */
    private void showReceiveCount(int receiveCount, int count, String grob_diff, int status) {
        String pattern;
        if (receiveCountView != null) {
            if (!TextUtils.isEmpty(grob_diff) && receiveCount == count) {
                pattern = getString(R.string.redpacket_rain_count_over_format);
                receiveCountView.setText(String.format(pattern, "" + count, grob_diff));
            } else {
                if (status == 2) {
                    pattern = getString(R.string.redpacket_rain_count_overdate_format);
                    receiveCountView.setText(String.format(pattern, receiveCount, count));
                } else {
                    pattern = getString(R.string.redpacket_rain_count_format);
                    receiveCountView.setText(String.format(pattern, receiveCount, count));
                }
            }
        }
    }

    @Override
    protected void initListener() {
        //领取红包
        grabButton.setOnClickListener(this);
        //返回
        backView.setOnClickListener(this);
    }

    private void grabRedPacket() {
        // Set before enqueueing so a quick second click on the button is ignored by onClick.
        requesting = true;
        ApiClient.getInstance()
                .grabRedPacketRain(rainId, token, fromShare)
                .enqueue(new BaseApiCallback<GetRedpacketRespone>() {
                    @Override
                    public void onResponse(Call<GetRedpacketRespone> call,
                                           Response<GetRedpacketRespone> response) {
                        super.onResponse(call, response);
                        if (response != null && response.body() != null) {
                            if (response.body().isSuccess()) {
                                GetRedpacketRespone.Data data = response.body().getData();
                                if (data != null) {
                                    // Counts the user's own grab locally as one more receiver;
                                    // passing status 0 means the overdate format is never chosen
                                    // here.
                                    showReceiveCount(receiveCount + 1, totalCount, data.getGrob_diff(), 0);
                                    // Status 1 switches the header to the received view, with the
                                    // granted amount and unit and the button hidden.
                                    updateButtonState(1, 0,
                                            data.getAmount(), data.getUnit());
                                    // Appends the current user's row at once, so the list shows
                                    // the grab without reloading the detail.
                                    addReceiverRecord(data.getAmount(),
                                            data.getUnit(),
                                            data.getComment());
                                    EventBus.getDefault().post(
                                            new RedPacketEvent(rainId, 0, 1));
                                } else {
                                    // A success with no data leaves the screen unchanged, and the
                                    // flag is cleared so the user can try again.
                                    requesting = false;
                                }
                            } else {
                                requesting = false;
                                int code = response.body().getCode();
                                // 44003 shows the "已领完" state (which also posts a RedPacketEvent)
                                // and reloads the detail. 44002 shows "已过期", and 44005 shows the
                                // received view with an empty amount. Any other code only shows
                                // the server message in a toast.
                                if (code == 44003) {
                                    updateButtonState(0, 1, "", "");
                                    initData();
                                } else if (code == 44002) {
                                    updateButtonState(0, 2, "", "");
                                } else if (code == 44005) {
                                    updateButtonState(1, 0, "", "");
                                }
                                ToastUtil.show(response.body().getMessage());
                            }
                        } else {
                            // A null response or body also ends the request without changing the
                            // screen.
                            requesting = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<GetRedpacketRespone> call, Throwable t) {
                        super.onFailure(call, t);
                        // On a network or parse failure only the flag is cleared, so the user can
                        // retry.
                        requesting = false;
                    }
                });
    }

    /**
     * Builds a receiver row from the signed-in user. money_desc joins amount and unit directly,
     * for example "5" and "金币" become "5金币". With no current user, no row is added.
     */
    private void addReceiverRecord(String amount, String unit, String comment) {
        NYXUser nyxUser = DoveboxApp.getInstance().getCurrentUser();
        if (nyxUser != null) {
            RedPacketRainDetailRespone.DataBean.UserBean user = new RedPacketRainDetailRespone.DataBean.UserBean();
            user.setName(nyxUser.name);
            user.setAvatar(nyxUser.photo_path);
            user.setAccount_id(nyxUser.account_id);
            user.setVip_flag(nyxUser.vip_flag);
            user.setComment(comment);
            user.setMoney_desc(amount + unit);
            receivers.add(user);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs at startup and again after a 44003 grab result. Each run overwrites the header, button
     * state and counts from the server.
     */
    @Override
    protected void initData() {
        //红包雨详情
        ApiClient.getInstance().fetchRedPacketRainDetail(rainId)
                .enqueue(new BaseApiCallback<RedPacketRainDetailRespone>() {
                    @Override
                    public void onResponse(Call<RedPacketRainDetailRespone> call,
                                           Response<RedPacketRainDetailRespone> response) {
                        super.onResponse(call, response);
                        if (response != null && response.body() != null) {
                            RedPacketRainDetailRespone respone = response.body();
                            if (respone.isSuccess()) {
                                RedPacketRainDetailRespone.DataBean data = respone.getData();
                                // A successful response without data returns here, so the header
                                // and list keep what they showed before.
                                if (data == null)
                                    return;
                                //发红包者信息
                                showSender(data);
                                // 更新按钮状态
                                RedPacketRainDetailRespone.DataBean.UserBean user = data.getUser();
                                // amount and unit are updated only when the response includes a
                                // user entry; otherwise the values from an earlier load are kept.
                                if (user != null) {
                                    amount = user.getAmount();
                                    unit = user.getUnit();
                                }
                                // receive_flag is passed as the status, so 1 shows the received
                                // amount, and any other value leaves the button state to the rain
                                // status.
                                updateButtonState(data.getReceive_flag(), data.getStatus(), amount, unit);
                                // 显示提示语
                                tipsView.setText(
                                        String.format(getString(R.string.redpacketrain_tips),
                                                data.getTime_out()));
                                // 更新列表
                                List<RedPacketRainDetailRespone.DataBean.UserBean> item = data.getItem();
                                //领取数目
                                receiveCount = data.getReceive_count();
                                // totalCount is cached here for the local count update after a
                                // grab.
                                totalCount = data.getCount();
                                showReceiveCount(receiveCount, totalCount, data.getGrob_diff(), data.getStatus());

                                // An empty or null item list leaves the earlier rows in place
                                // instead of clearing them.
                                if (item != null && item.size() > 0) {
                                    if (receivers.size() > 0) {
                                        receivers.clear();
                                    }
                                    receivers.addAll(item);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.show(respone.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * A known giver gets the avatar, an avatar click that opens their user space, and a name line
     * that prefers the remark name. With no giver, a bundled default avatar and a fixed anonymous
     * name are used.
     */
    private void showSender(RedPacketRainDetailRespone.DataBean data) {
        final User giver = data.getGiver();
        if (giver != null) {
            ImageLoader.displayImageDefaultSize(avatarView, giver.photo_path);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this giver, so a later showSender call replaces the
                    // listener with one for the new giver.
                    SchemeRouter.openUserSpace(CSRedPacketRainDetailAct.this, giver.account_id, false);
                }
            });
            String reName;
            if (TextUtils.isEmpty(giver.getRemarkName())) {
                reName = giver.name;
            } else {
                reName = giver.getRemarkName();
            }
            String text = String.format(getString(R.string.whos_redpacket), reName);
            senderNameView.setText(text);

            // Only VIP givers get the extra SpanHelper coloring with the VIP name color; others
            // keep the plain formatted text.
            if (giver.isVip()) {
                SpanHelper.colorText(senderNameView, reName, text, R.color.vip_name_color);
            }
        } else {
            ImageLoader.displayImageOrGif(avatarView, "res:///"+R.drawable.far_avate);
            String name = "匿名土豪";
            senderNameView.setText(String.format(getString(R.string.whos_redpacket), name));
        }
    }

    /**
     * When status is not 1, only the button changes: rainStatus 0 enables "领取", 1 disables it as
     * "已领完" and posts a RedPacketEvent, and any other value disables it as "已过期". Status 1 instead
     * shows the amount and unit and hides the button and tips.
     */
    private void updateButtonState(int status, int rainStatus, String amount, String unit) {
        if (status != 1) {
            if (rainStatus == 0) {
                grabButton.setText("领取");
                grabButton.setEnabled(true);
                return;
            } else if (rainStatus == 1) {
                grabButton.setText("已领完");
                grabButton.setEnabled(false);
                EventBus.getDefault().post(new RedPacketEvent(rainId, 0, 1));
                return;
            } else {
                grabButton.setText("已过期");
                grabButton.setEnabled(false);
                return;
            }
        }
        // An empty or null amount shows as an empty count rather than the text "null".
        if (TextUtils.isEmpty(amount))
            countView.setText("");
        else
            countView.setText(amount);
        if (!TextUtils.isEmpty(unit)) {
            unitView.setText(unit);
            // Here unit is non-empty, so getCurrencyColor returns a color resource picked from the
            // unit text.
            int currencyColor = getCurrencyColor(this, unit);
            if (currencyColor != 0)
                countView.setTextColor(ActivityCompat.getColor(this, currencyColor));
        } else {
            countView.setText(amount == null ? "" : amount);
            unitView.setText("");
        }

        countView.setVisibility(View.VISIBLE);
        unitView.setVisibility(View.VISIBLE);

        // Once received, the button and tips are hidden; the text and enabled state set below only
        // matter if the button is shown again.
        grabButton.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);

        grabButton.setText("已领取");
        grabButton.setEnabled(false);
    }

    /**
     * Returns a color resource id, or 0 when unit is empty or context is null. A unit containing
     * "金币" maps to extra_bed_gold, one containing "银币" maps to title_select, and any other
     * non-empty unit maps to title_no_select.
     */
    public static int getCurrencyColor(Context context, String unit) {
        int color = 0;
        if (!TextUtils.isEmpty(unit) && context != null) {
            if (unit.contains("金币")) {
                color = R.color.extra_bed_gold;
            } else if (unit.contains("银币")) {
                color = R.color.title_select;
            } else {
                color = R.color.title_no_select;
            }
        }
        return color;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.get_redPacket://领取红包
                // Clicks while a grab request is in flight, or after a successful grab, are
                // ignored.
                if (!requesting) {
                    grabRedPacket();
                }
                break;
            case R.id.back:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.redpacket_rain_detail;
    }
}
