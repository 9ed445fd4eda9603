/*
 * Shows one date order, fetched by the id passed in the intent, and lets the viewer act on it
 * differently when they created it than when they are applying to it. initData reads order_id and
 * calls loadOrderDetail; each successful response replaces order and runs refreshViews, which
 * binds the header data, sets isOwner and then draws the bottom actions through
 * updateOrderStatusUi (owner) or updateApplyStatusUi (applicant). Button clicks send confirm,
 * cancel or apply requests, and on success the code writes the new status into order and redraws
 * through refreshActions instead of waiting for a reload. EventBus events reload the detail or
 * attach callbacks to the protocol dialog, and a CountDownTimer shows an owner's remaining time
 * and marks the order expired when it ends. isOwner and currentUser are assigned only in
 * bindUserInfo, so every handler that reads them needs at least one loaded order.
 */
package com.l99.tryst;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanDetailTryst;
import com.l99.api.javabean.BeanMyTrystList;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.bedutils.text.TimeUtils;
import com.l99.dialog_frag.BindPhoneDialogFragment;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.interfaces.DialogClickListener;
import com.l99.notify.TrystProtocolHolder;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.tryst.model.TrystPlaceholder;
import com.l99.tryst.diyview.TrystDetailHelper;
import com.l99.tryst.diyview.ViewTrystDetailPanel;
import com.l99.util.DensityUtil;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that btn_accept and btn_option share one onClick, which
 * dispatches on the view id.
 */
public class TrystDetailActivity extends CSBaseAct implements View.OnClickListener {

    /**
     * The header option opens the share-to-hall dialog. Boolean.TRUE.equals tolerates a null
     * isOwner before the first load, and in that case the click is tracked with the guest value
     * "客".
     */
    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setBackVisible(true);
        headerBackTopView.setTitle("约会");
        headerBackTopView.setOptionBackgroundResource(R.drawable.selector_icon_black_share);
        headerBackTopView.setOptionImageVisible(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptions();

                CommonUtils.trackEventWithParam(Boolean.TRUE.equals(isOwner) ? "主" : "客", "dateDetailP_share_click");
            }
        });
    }


    /**
     * Returns early on a finishing activity so that no dialog fragment is shown while it is being
     * torn down. Each label is built the first time and then cached in its field. A server price
     * that arrives after the first build therefore does not change the label already shown. An
     * empty price falls back to the default text in brackets. For a price string P the label
     * becomes "普通广播（P）", with only "（P）" colored.
     */
    private void showMoreOptions() {
        if (isFinishing()) {
            return;
        }

        CSTrystMoreOptionDialogFragment moreOptionDialog = (CSTrystMoreOptionDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, CSTrystMoreOptionDialogFragment.class);
        moreOptionDialog.setTitle("分享到大厅");

        String realCommonPrice = "（500银币）";
        if (!TextUtils.isEmpty(commonBroadcastPrice)) {
            realCommonPrice = "（" + commonBroadcastPrice + "）";
        }
        if (commonBroadcastText == null) {
            commonBroadcastText = new SpannableString("普通广播" + realCommonPrice);
            SpanHelper.colorKeyword(realCommonPrice, commonBroadcastText, R.color.bed_point_color);
        }
        moreOptionDialog.setFirstItem(commonBroadcastText);

        String realTopPrice = "（300金币）";
        if (!TextUtils.isEmpty(topBroadcastPrice)) {
            realTopPrice = "（" + topBroadcastPrice + "）";
        }
        if (topBroadcastText == null) {
            topBroadcastText = new SpannableString("置顶广播" + realTopPrice);
            SpanHelper.colorKeyword(realTopPrice, topBroadcastText, R.color.extra_bed_gold);
        }
        moreOptionDialog.setSecondItem(topBroadcastText);

        moreOptionDialog.setOptionListener(new CSTrystMoreOptionDialogFragment.OptionClickListener() {
            @Override
            public void onFirstItemClick() {
                // The first item shares with type 2 and the second with type 1. The third item has
                // no action.
                shareOrder(2);

                CommonUtils.trackEventWithParam("普通", "dateDetailP_share_item_click");
            }

            @Override
            public void onSecondItemClick() {
                shareOrder(1);

                CommonUtils.trackEventWithParam("置顶", "dateDetailP_share_item_click");
            }

            @Override
            public void onThirdItemClick() {
            }
        });
    }

    /**
     * Cached dialog labels. Each is built once per activity in showMoreOptions and reused when the
     * dialog is opened again.
     */
    private SpannableString topBroadcastText;
    private SpannableString commonBroadcastText;

    /**
     * Filled by loadBroadcastTexts from the loaded order. They stay null until the first
     * successful load, so showMoreOptions uses its default prices until then.
     */
    private String topBroadcastPrice, commonBroadcastPrice;

    /**
     * Does nothing until an order is loaded. It sends the order's own orderId field from the
     * response, not the intent's orderId. A success code only shows a toast; any other code goes
     * to CommonUtils.handleErrorCode, which receives the fragment manager so it can show its own
     * dialogs.
     */
    private void shareOrder(int type) {
        if (order == null) {
            return;
        }

        ApiClient
                .getInstance()
                .shareTryst(type, order.orderId)
                .enqueue(new BaseApiCallback<SimpleResponse>() {
                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                        super.onResponse(call, response);

                        // A missing response or body ends handling silently, after the base
                        // callback has run.
                        if (response == null || response.body() == null) {
                            return;
                        }

                        SimpleResponse simpleResponse = response.body();
                        if (simpleResponse.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
                            ToastUtil.show("分享成功");
                            return;
                        }
                        CommonUtils.handleErrorCode(TrystDetailActivity.this, mFragmentManager, simpleResponse.getCode(), simpleResponse.getMsg());
                    }
                });
    }


    private TextView orderIdText;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private SimpleDraweeView avatar;
    private TextView title;
    private TextView money;
    private TextView condition;
    private TextView time;
    private TextView location;
    private TextView warning;
    private TextView callService;

    private TextView bottomTitle;
    private TextView timeRemainder;
    private TextView acceptButton;
    private ViewTrystDetailPanel detailPanel;
    private View optionButton;
    private View bottomTips;
    private View bottomTipsClose;
    private View userInfoLayout;
    private TextView userName;
    private CSTagView genderTag;
    private CSTagView charmTag;
    private CSTagView wealthTag;
    private CSTagView vipTag;
    private TextView createTime;
    private View giftLayout;
    private SimpleDraweeView giftImage;
    private TextView giftNum;

    /**
     * Read from the app's current user in initData and sent with every detail request.
     */
    private long currentUserId; // 登录用户
    /**
     * Taken from the "order_id" extra. It is used by every request in this screen except
     * shareOrder.
     */
    private long orderId;

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullRefresh);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        title = (TextView) findViewById(R.id.tryst_title);
        money = (TextView) findViewById(R.id.tryst_money);
        condition = (TextView) findViewById(R.id.tryst_condition);
        time = (TextView) findViewById(R.id.tryst_time);

        location = (TextView) findViewById(R.id.tryst_location);

        warning = (TextView) findViewById(R.id.tv_warning);

        callService = (TextView) findViewById(R.id.call_service);

        bottomTitle = (TextView) findViewById(R.id.bottom_title);
        timeRemainder = (TextView) findViewById(R.id.time_remainder);
        acceptButton = (TextView) findViewById(R.id.btn_accept);

        detailPanel = (ViewTrystDetailPanel) findViewById(R.id.tryst_panel);

        optionButton = findViewById(R.id.btn_option);
        bottomTips = findViewById(R.id.bottom_tips);
        bottomTipsClose = findViewById(R.id.bottom_tips_close);

        orderIdText = (TextView) findViewById(R.id.order_id);

        userInfoLayout = findViewById(R.id.user_info_layout);
        userName = (TextView) findViewById(R.id.user_name);
        genderTag = (CSTagView) findViewById(R.id.user_gender);
        charmTag = (CSTagView) findViewById(R.id.user_charm);
        wealthTag = (CSTagView) findViewById(R.id.user_wealth);
        vipTag = (CSTagView) findViewById(R.id.user_vip);
        createTime = (TextView) findViewById(R.id.create_time);
        giftLayout = findViewById(R.id.gift_layout);
        giftImage = (SimpleDraweeView) findViewById(R.id.gift_image);
        giftNum = (TextView) findViewById(R.id.gift_num);
    }

    @Override
    protected void initListener() {
        bottomTipsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(bottomTips);
            }
        });
        // Pull-to-refresh is enabled only while the scroll view is within 10 px of the top, so
        // that a downward drag inside the content scrolls it instead. Returning false leaves the
        // touch for the ScrollView to handle.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshLayout.setEnabled(scrollView.getScrollY() <= 10);
                return false;
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrderDetail();

                CommonUtils.trackEvent("dateDetailP_refresh");
            }
        });

        // Builds a chat target locally, with a fixed account id, name and photo path, and opens a
        // private chat with it without any request.
        callService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NYXUser nyxUser = new NYXUser();
                nyxUser.account_id = 775644L; // 客服 ID
                nyxUser.name = "客服";
                nyxUser.photo_path = "67f/1474511284356_60ksak.jpg";

                Navigator.openPrivateChat(TrystDetailActivity.this, nyxUser);

                CommonUtils.trackEvent("dateDetailP_contactCustomService_click");
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_tryst_detailinfo;
    }

    /**
     * Without the "order_id" extra the screen closes with a toast and returns before any request.
     * currentUserId is read only when the extra is present.
     */
    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("order_id")) {
            currentUserId = DoveboxApp.getInstance().getCurrentUser().account_id;

            orderId = extras.getLong("order_id");
        } else {
            finish();
            ToastUtil.show("查看详情出错");
            return;
        }

        loadOrderDetail();
    }

    private void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    private void loadOrderDetail() {
        // Used for the first load, pull-to-refresh, a posted TrystPlaceholder and the reload after
        // confirmation. The spinner is stopped on success, failure and an empty body.
        ApiClient.getInstance().getTrystDetail(currentUserId, orderId).enqueue(new BaseApiCallback<BeanDetailTryst>() {
            @Override
            public void onResponse(Call<BeanDetailTryst> call, Response<BeanDetailTryst> response) {
                super.onResponse(call, response);
                stopRefresh();

                BeanDetailTryst bean = response.body();
                if (bean == null) {
                    return;
                }
                // Only a successful body replaces order. The panel gets the new order before
                // refreshViews so that later setData calls work on current data. A failed body
                // only shows its message and keeps the previous order on screen.
                if (bean.isSuccess()) {
                    order = bean.data;

                    if (detailPanel != null) detailPanel.setOrderInfo(order);

                    refreshViews();
                } else {
                    ToastUtil.show(bean.getMsg());
                }
            }

            @Override
            public void onFailure(Call<BeanDetailTryst> call, Throwable t) {
                super.onFailure(call, t);
                stopRefresh();
            }
        });
    }


    /**
     * Set in bindUserInfo on every successful load. isOwner is a boxed Boolean and stays null
     * until then.
     */
    private NYXUser currentUser;
    private BeanDetailTryst.DataBean order;
    /**
     * True when the order's creator account id equals the logged-in user's id. It selects the
     * owner or applicant branch in the status drawing, in onClick and in createStatusCallback.
     */
    private Boolean isOwner;

    /**
     * The order matters: bindUserInfo sets isOwner and currentUser, which refreshActions and
     * showProtocolIfNeeded then read.
     */
    private void refreshViews() {
        bindUserInfo();

        refreshActions();

        loadBroadcastTexts();

        showProtocolIfNeeded();
    }

    /**
     * Copies the server's broadcast prices. It does not rebuild labels that showMoreOptions has
     * already cached.
     */
    private void loadBroadcastTexts() {
        if (order != null) {
            topBroadcastPrice = order.getBroadcastTop();
            commonBroadcastPrice = order.getBroadcastCommon();
        }
    }

    /**
     * Applicants see the protocol unless the per-account flag is true. The key appends the account
     * id, so each account agrees separately. The flag is written only in the protocol confirm
     * callback of the TrystProtocolHolder event.
     */
    private void showProtocolIfNeeded() {
        if (!isOwner) {
            if (currentUser != null && !SpHelper.getBoolean("never_show_tryst_protocol_again" + currentUser.account_id, false)) {
                SchemeRouter.openTrystProtocol(this);
            }
        }
    }

    /**
     * Hides the bottom title and accept button before each redraw so that nothing from the
     * previous state stays visible. The status methods then show only what the current state
     * needs. Every local status change goes through here.
     */
    private void refreshActions() {
        hideView(bottomTitle);
        hideView(acceptButton);

        updateOrderStatusUi();
    }

    /**
     * Registers for EventBus events only if not already registered, so a second registration is
     * avoided. onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Applicant view. It hides all action views first, then shows what the current applyStatus
     * needs. With applyStatus -1 and order.status 0 the "提交订单" button appears. With applyStatus -1
     * and order.status 1 the order is already confirmed, so only the ended text is shown. Only
     * APPLY_ACCEPTED shows the panel and the more-options button. An applyStatus outside the five
     * constants leaves everything hidden.
     */
    private void updateApplyStatusUi() {
        hideView(bottomTitle);
        hideView(acceptButton);
        hideView(detailPanel);
        hideView(optionButton);

        switch (order.applyStatus) {
            case APPLY_NOT_SUBMITTED:
                if (order.status == 1) {
                    timeRemainder.setText("约会申请已结束");
                } else {
                    showView(acceptButton);
                    timeRemainder.setText("等待确认中...");
                    acceptButton.setText("提交订单");
                    acceptButton.setTextColor(Color.parseColor("#ffffff"));
                    acceptButton.setBackgroundResource(R.color.title_select);

                    acceptButton.setOnClickListener(this);
                }
                break;
            case APPLY_REJECTED:
                timeRemainder.setText("约会申请未通过，去看别的约会吧~");
                break;
            case APPLY_PENDING:
                showView(acceptButton);
                timeRemainder.setText("等待确认中...");
                acceptButton.setText("取消申请");
                acceptButton.setTextColor(Color.parseColor("#666666"));
                acceptButton.setBackgroundResource(R.color.main_bg_color);

                acceptButton.setOnClickListener(this);
                break;
            case APPLY_ACCEPTED:
                detailPanel.setData(true, isOwner, orderId, order.list);
                showView(detailPanel);
                timeRemainder.setText("订单已确认");
                showView(optionButton);
                optionButton.setOnClickListener(this);
                showView(bottomTips);
                break;
            case APPLY_ENDED:
                timeRemainder.setText("约会申请已结束");
                break;
        }
    }

    /**
     * Owner view by order.status. For pending and confirmed orders an applicant is handed to
     * updateApplyStatusUi, while cancelled and expired look the same for both. A pending order
     * whose countDown is already 0 is switched to expired locally, drawn again through one
     * recursive call and reported to the server. Otherwise the panel's selection callback toggles
     * the button between confirm and cancel labels and the countdown starts. The button starts as
     * "取消订单" because no user is selected yet. onClick decides between confirming and cancelling by
     * the selection, not by the label.
     */
    private void updateOrderStatusUi() {
        showView(detailPanel);
        hideView(optionButton);

        switch (order.status) {
            case STATUS_PENDING:
                if (isOwner) {
                    if (order.countDown == 0) {
                        order.status = STATUS_EXPIRED;
                        updateOrderStatusUi();

                        reportOrderExpired();
                    } else {
                        detailPanel.setUserSelectCallBack(new TrystDetailHelper.UserSelectCallback() {
                            @Override
                            public void onSelected() {
                                acceptButton.setText("确认约会");
                                acceptButton.setTextColor(Color.parseColor("#ffffff"));
                                acceptButton.setBackgroundResource(R.color.title_select);
                            }

                            @Override
                            public void onUnselected() {
                                acceptButton.setText("取消订单");
                                acceptButton.setTextColor(Color.parseColor("#666666"));
                                acceptButton.setBackgroundResource(R.color.main_bg_color);
                            }
                        });

                        detailPanel.setData(false, true, orderId, order.list);
                        bottomTitle.setText("订单过期剩余时间:");
                        showView(bottomTitle);
                        showView(acceptButton);
                        startCountDown();

                        acceptButton.setText("取消订单");
                        acceptButton.setTextColor(Color.parseColor("#666666"));
                        acceptButton.setBackgroundResource(R.color.main_bg_color);
                        acceptButton.setOnClickListener(this);
                    }
                } else {
                    updateApplyStatusUi();
                }
                break;
            case STATUS_CONFIRMED:
                if (isOwner) {
                    detailPanel.setData(true, true, orderId, order.list);
                    cancelCountDown();
                    timeRemainder.setText("订单已确认");
                    showView(bottomTips);
                } else {
                    updateApplyStatusUi();
                }
                break;
            case STATUS_CANCELLED:
                cancelCountDown();
                hideView(detailPanel);
                timeRemainder.setText("订单已取消");
                break;
            case STATUS_EXPIRED:
                cancelCountDown();
                hideView(detailPanel);
                timeRemainder.setText("订单已过期");
                break;
        }
    }

    /**
     * Values compared with order.applyStatus and order.status from the server. STATUS_EXPIRED is
     * also set locally, by the countdown and by the zero-countdown branch.
     */
    private final int APPLY_ENDED = -2, APPLY_NOT_SUBMITTED = -1, APPLY_PENDING = 0, APPLY_ACCEPTED = 1, APPLY_REJECTED = 2;
    private final int STATUS_PENDING = 0, STATUS_CONFIRMED = 1, STATUS_CANCELLED = 2;
    private final int STATUS_EXPIRED = 3;

    /**
     * Unregisters from EventBus and stops the timer, so that no tick touches this screen's views
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        cancelCountDown();
    }

    /**
     * Clears the field after cancelling so that a later startCountDown can create a new timer.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private CountDownTimer countDownTimer;

    /**
     * Does nothing while a timer is already running, so repeated redraws of a pending order keep
     * one countdown. order.countDown is in seconds and is turned into milliseconds with a
     * one-second tick. A tick at 90061000 ms gives 1 day (86400000), then 3661000 ms left gives 1
     * hour, then 61000 ms gives 1 minute and 1 second, shown as "1天1小时1分钟1秒". Zero units are left
     * out except seconds, so 5000 ms shows "5秒".
     */
    private void startCountDown() {
        if (order == null) return;

        if (countDownTimer != null) {
            return;
        }

        countDownTimer = new CountDownTimer(order.countDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                long hours = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
                long seconds = ((millisUntilFinished % (1000 * 60)) / 1000);

                String day = "";
                String hour = "";
                String minute = "";

                if (days != 0) {
                    day = days + "天";
                }

                if (hours != 0) {
                    hour = hours + "小时";
                }

                if (minutes != 0) {
                    minute = minutes + "分钟";
                }

                timeRemainder.setText(day + hour + minute + seconds + "秒");
            }

            // Clears the field first so that the finished timer counts as absent. It then marks
            // the order expired locally and redraws, which shows the expired text through
            // updateOrderStatusUi.
            @Override
            public void onFinish() {
                countDownTimer = null;
                order.status = STATUS_EXPIRED;
                refreshActions();
            }
        };

        countDownTimer.start();
    }

    /**
     * 上传订单失效信息
     */
    private void reportOrderExpired() {
        ApiClient.getInstance().reportTrystExpired(orderId).enqueue(new BaseApiCallback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {

            }
        });
    }

    /**
     * Null-tolerant visibility helpers, so calls made before a view is found do nothing.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects order.account to be present. charm_level and wealth_level are parsed with
     * Integer.parseInt, so a non-numeric value throws NumberFormatException. The name is red only
     * when vip_flag is 1. The gift row is shown only when the order has a present. intentPay 0, 1
     * and 2 map to fixed labels, and any other value leaves the text empty. For intentAmount 2 and
     * intentGender 0 the condition reads "要求：需要2名女生", and a gender other than 0 or 1 uses "人".
     * City and area are joined with no separator.
     */
    private void bindUserInfo() {
        final BeanMyTrystList.DataBean.ListBean.UserBean account = order.account;

        userName.setText(account.name);
        userName.setTextColor(account.vip_flag == 1 ? Color.parseColor("#ff5555") : Color.parseColor("#333333"));
        genderTag.setGenderAge(account.gender, account.age);

        charmTag.setCharmLevel(Integer.parseInt(account.charm_level));
        if (Integer.parseInt(account.charm_level) == 0) {
            charmTag.setVisibility(View.GONE);
        }
        wealthTag.setWealthLevel(Integer.parseInt(account.wealth_level));

        vipTag.setVip(account.vip_level, account.vip_flag);

        Present present = order.present;
        if (present != null) {
            giftLayout.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(giftImage, present.getPresent_photoPath());
            giftNum.setText(present.getPresent_name() + "x" + present.getPresent_no());
        } else {
            giftLayout.setVisibility(View.GONE);
        }

        createTime.setText(TimeUtils.format(order.createTime, "yyyy-MM-dd HH:mm"));

        // currentUser and isOwner are set here, on each bind, so a change of logged-in account is
        // picked up on the next load.
        currentUser = DoveboxApp.getInstance().getCurrentUser();

        isOwner = account.account_id == currentUser.account_id;

        ImageLoader.displayServerImage(avatar, account.photo_path);

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openUserSpace(TrystDetailActivity.this, account.account_id, false);
            }
        });

        String intentSubject = order.intentSubject;

        title.setText(intentSubject);


        String intentPay = "";
        switch (order.intentPay) {
            case 0:
                intentPay = "我买单";
                break;
            case 1:
                intentPay = "你买单";
                break;
            case 2:
                intentPay = "AA制";
                break;
        }

        money.setText(intentPay);


        // 要求
        String conditionText = "要求：需要" + order.intentAmount;
        if (order.intentGender == 0) {
            conditionText += "名女生";
        } else if (order.intentGender == 1) {
            conditionText += "名男生";
        } else {
            conditionText += "人";
        }

        condition.setText(conditionText);

        String timeText = TimeUtils.format(order.startTime, "yyyy-MM-dd HH:mm") + "，" + order.intentTime + "小时";

        time.setText(timeText);

        String intentArea = order.intentCity + order.intentArea;

        location.setText(intentArea);

        warning.setText(getString(R.string.tryst_detail_warning));


        callService.setText("联系客服");

        orderIdText.setText("订单号:" + orderId);
    }

    /**
     * Accept button for an owner: an empty selection opens the cancel dialog; otherwise the
     * selected ids are comma-joined, so users 11 and 22 give "11,22". On success the order is
     * confirmed locally and redrawn, the panel refreshes, the detail reloads and gifts go to
     * exactly the confirmed users. For an applicant the button submits when the application is not
     * submitted and cancels when it is pending. Other statuses do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept:
                if (isOwner) {
                    final List<BeanDetailTryst.DataBean.ListBean> selectedUsers = detailPanel.getSelectUsers();
                    if (selectedUsers == null || selectedUsers.size() == 0) {

                        showHostCancelDialog();
                    } else {
                        StringBuilder builder = new StringBuilder();
                        for (BeanDetailTryst.DataBean.ListBean user : selectedUsers) {
                            if (builder.length() > 0) {
                                builder.append(',');
                            }
                            builder.append(String.valueOf(user.account_id));
                        }
                        ApiClient.getInstance().confirmTrystUsers(orderId, builder.toString()).enqueue(new BaseApiCallback<SimpleResponse>() {
                            @Override
                            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                super.onResponse(call, response);

                                SimpleResponse simpleResponse = response.body();
                                if (simpleResponse == null) {
                                    return;
                                }
                                if (simpleResponse.isSuccess()) {
                                    CommonUtils.trackEvent("dateDetailP_confirmOrder_success");

                                    order.status = STATUS_CONFIRMED;
                                    refreshActions();

                                    detailPanel.refresh();
                                    loadOrderDetail();
                                    sendGifts(selectedUsers);
                                } else {
                                    handleApiError(simpleResponse.getCode(), simpleResponse.getMsg());
                                    CommonUtils.trackEvent("dateDetailP_confirmOrder_fail");
                                }
                            }
                        });

                        CommonUtils.trackEvent("dateDetailP_confirmOrder_click");
                    }
                } else {
                    if (order.applyStatus == APPLY_NOT_SUBMITTED) { // 约会申请提交
                        if (isFinishing()) {
                            return;
                        }
                        showSubmitNotice();

                        CommonUtils.trackEvent("dateDetailP_submitOrder_click");
                    } else if (order.applyStatus == APPLY_PENDING) { // 约会申请取消
                        showCancelDialog();
                    }

                }
                break;
            // over is true when over_time is 1. The comment option is offered only when over is
            // true and the meet comment status is 1.
            case R.id.btn_option:
                boolean over = false;
                if (order != null) {
                    over = order.over_time == 1;
                }

                final BeanMyTrystList.DataBean.ListBean.UserBean account = order.account;

                TrystDetailHelper.showOptionDialog(this, account.account_id, account.name, account.photo_path, orderId, order.getMeetCommentStatus() == 1 && over, over);

                CommonUtils.trackEvent("dateDetailP_more_click");
                break;
        }
    }


    /**
     * Applicant cancel. Only the positive button sends the request; the negative one is only
     * tracked. The callback gets -1, the APPLY_NOT_SUBMITTED value, so after success the submit
     * button comes back and the user can apply again.
     */
    private void showCancelDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        CommonUtils.trackEvent("dateDetailP_cancelSecond_cancel_click");
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        ApiClient.getInstance().cancelTrystApply(orderId).enqueue(createStatusCallback(-1));

                        CommonUtils.trackEventWithParam("客", "dateDetailP_cancelOrder_click");
                        break;
                }
            }
        };
        DialogHelper.showConfirmDialog(this, "确认取消订单？", "取消订单", "我再想想", listener);
    }

    /**
     * Owner cancel. On success createStatusCallback writes STATUS_CANCELLED into order.status
     * because isOwner is true. Other buttons do nothing here.
     */
    private void showHostCancelDialog() {
        DialogHelper.showConfirmDialog(this, "确认取消订单？", "取消订单", "我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ApiClient.getInstance().cancelTryst(orderId).enqueue(createStatusCallback(STATUS_CANCELLED));

                        CommonUtils.trackEventWithParam("主", "dateDetailP_cancelOrder_click");
                        break;
                }
            }
        });
    }

    /**
     * Nothing is sent without a present or when its count is 0. Otherwise one MQ gift message goes
     * to each confirmed user, with the account id cast to long for the helper.
     */
    private void sendGifts(final List<BeanDetailTryst.DataBean.ListBean> receivers) {
        Present present = order.present;
        if (present == null) {
            return;
        }
        if (present.getPresent_no() == 0) {
            return;
        }

        for (BeanDetailTryst.DataBean.ListBean user : receivers) {
            MqMsgSendHelper.sendGiftMqMsg(present, (long) user.account_id);
        }
    }

    /**
     * Left-aligned notice with 20 dp padding. Only the confirm button submits the application;
     * cancel is only tracked.
     */
    protected void showSubmitNotice() {
        CommonTwoBtnTipsDialogFragment commonTwoBtnTipsDialogFragment = (CommonTwoBtnTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, CommonTwoBtnTipsDialogFragment.class);
        commonTwoBtnTipsDialogFragment.setMessage(getString(R.string.subit_tryst_notice));
        commonTwoBtnTipsDialogFragment.setGravity(Gravity.LEFT);
        commonTwoBtnTipsDialogFragment.setPadding(DensityUtil.dp2px(this, 20f));
        commonTwoBtnTipsDialogFragment.setTextColor(ActivityCompat.getColor(this, R.color.common_text_color));
        commonTwoBtnTipsDialogFragment.setCancelText("取消下单");
        commonTwoBtnTipsDialogFragment.setConfirmText("我知道了");
        commonTwoBtnTipsDialogFragment.setListener(new DialogClickListener() {
            @Override
            public void onCancelClick() {
                CommonUtils.trackEventWithParam("取消下单", "dateDetailP_submitAgreement_item_click");
            }

            @Override
            public void onConfirmClick() {
                submitOrder();

                CommonUtils.trackEventWithParam("我知道了", "dateDetailP_submitAgreement_item_click");
            }
        });
    }


    /**
     * On success applyStatus becomes pending locally, so the redraw shows the cancel button. The
     * user is then asked for an optional message. Errors go through handleApiError, which may ask
     * for video auth or phone binding.
     */
    protected void submitOrder() {
        ApiClient.getInstance().applyTryst(orderId).enqueue(new BaseApiCallback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                super.onResponse(call, response);

                SimpleResponse simpleResponse = response.body();
                if (simpleResponse == null) {
                    return;
                }
                String event;
                if (simpleResponse.isSuccess()) {
                    order.applyStatus = APPLY_PENDING;
                    refreshActions();

                    showInputDialog();

                    event = "dateDetailP_submitOrder_success";
                } else {
                    handleApiError(simpleResponse.getCode(), simpleResponse.getMsg());

                    event = "dateDetailP_submitOrder_fail";
                }
                CommonUtils.trackEvent(event);
            }
        });
    }

    /**
     * Sends whatever text the dialog returns as the application message. The result is left to the
     * base callback.
     */
    private void showInputDialog() {
        DialogHelper.showInputDialog(this, new TextInputCallback() {
            @Override
            public void onInput(String input) {
                ApiClient.getInstance().sendApplyMessage(orderId, input).enqueue(new BaseApiCallback<SimpleResponse>() {
                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                        super.onResponse(call, response);
                    }
                });
            }
        });
    }

    /**
     * On success writes the given value into order.status for an owner or order.applyStatus for an
     * applicant, using isOwner at response time, and then redraws. The caller must pass a value
     * from the constant set that matches the viewer's role.
     */
    private BaseApiCallback<SimpleResponse> createStatusCallback(final int status) {
        return new BaseApiCallback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                super.onResponse(call, response);

                SimpleResponse simpleResponse = response.body();
                if (simpleResponse == null) {
                    return;
                }

                if (simpleResponse.isSuccess()) {
                    if (isOwner) {
                        order.status = status;
                    } else {
                        order.applyStatus = status;
                    }
                    refreshActions();
                } else {
                    handleApiError(simpleResponse.getCode(), simpleResponse.getMsg());
                }
            }
        };
    }

    /**
     * Does nothing once the activity is finishing, because dialogs can no longer be shown. Code
     * 52013 leads to the video-auth dialog and 52014 to the phone-binding dialog. Only these two
     * are tracked. Any other code shows the message as a toast and returns before tracking.
     */
    private void handleApiError(int code, final String msg) {
        if (isFinishing()) return;
        String eventProperty;
        if (code == 52013) { // 视频
            showVideoAuthDialog(msg, this);

            eventProperty = "othersHomeP_needVideoAuth_error";
        } else if (code == 52014) {
            showPhoneBindDialog(msg, this);

            eventProperty = "othersHomeP_needPhoneBind_error";
        } else {
            ToastUtil.show(msg);
            return;
        }

        CommonUtils.trackEvent(eventProperty);
    }

    /**
     * Only the positive button opens video identity. Other buttons do nothing here.
     */
    private void showVideoAuthDialog(String msg, final Activity activity) {
        DialogHelper.showConfirmDialog(activity, msg, "去认证", "再考虑下", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        SchemeRouter.openVideoIdentity(activity);
                        break;
                }
            }
        });
    }

    /**
     * Only the positive button shows the bind-phone fragment through this activity's fragment
     * manager.
     */
    private void showPhoneBindDialog(String msg, final Activity activity) {
        DialogHelper.showConfirmDialog(activity, msg, "去绑定", "再看看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DialogFragmentHelper.showFragment(mFragmentManager, BindPhoneDialogFragment.class);
                        break;
                }
            }
        });
    }


    /**
     * Delivered on the main thread, so the reload and the later view updates run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TrystPlaceholder trystRefreshEvent) {
        loadOrderDetail();
    }

    /**
     * Attaches this screen's handling to the protocol dialog held in the event. Declining closes
     * the detail screen. Agreeing saves the per-account flag with a commit so showProtocolIfNeeded
     * skips the dialog on later loads. If currentUser is null the flag is not saved and the
     * protocol shows again next time. Both paths clear the holder's protocol.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TrystProtocolHolder holder) {
        if (holder != null && holder.getProtocol() != null) {
            holder.getProtocol().setCallback(new DialogClickListener() {
                @Override
                public void onCancelClick() {
                    finish();
                    holder.setProtocol(null);

                    CommonUtils.trackEventWithParam("拒绝", "dateDetailP_agreement_click");
                }

                @Override
                public void onConfirmClick() {
                    if (currentUser != null) {
                        SpHelper.putBoolean("never_show_tryst_protocol_again" + currentUser.account_id, true);
                        SpHelper.commit();
                    }
                    holder.setProtocol(null);

                    CommonUtils.trackEventWithParam("同意", "dateDetailP_agreement_click");
                }
            });
        }
    }


    /**
     * Callback passed to DialogHelper.showInputDialog. It receives the text the applicant entered.
     */
    public interface TextInputCallback {
        void onInput(String input);
    }
}
