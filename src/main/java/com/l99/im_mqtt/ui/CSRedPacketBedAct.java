/*
 * Screen for sending a red packet to a group chat, paid in one of two currencies (moneyType 1 or
 * 2), as a total-amount packet (redPacketType 1) or a per-packet amount multiplied by the count
 * (redPacketType 0). getContainerView inflates the layout, wires the header actions, input
 * watchers and click listeners, reads the group topic from the launching Intent and asynchronously
 * loads the account balances. Both text watchers and the type toggles keep amountLabelTv showing
 * the total that will be charged, and they share the moneyType and redPacketType fields.
 * sendRedPacket validates input and calls the send API, guarded by mIsOperate so that only one
 * request runs at a time. A success code posts an MQTT group message and closes the screen; other
 * codes show recharge tips or a toast and re-enable sending.
 */
package com.l99.im_mqtt.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.RechargeTipsDialogFragment;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.bean.RedPacketRespone;
import com.l99.prefs.ActivityNav;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens for clicks on the recharge link, both currency tabs, the type switch, the two label
 * shortcuts and the send button, all dispatched in onClick by view id.
 */
public class CSRedPacketBedAct extends BaseAct implements View.OnClickListener{

    /**
     * Assigned at the end of getContainerView and used only in onClick to force the soft keyboard
     * open for the count or amount field.
     */
    InputMethodManager mImm;

    //当前红包类型 1 金币 2 银币
    int moneyType = 1;
    //当前红包类型 1 每人金额随机 0 每人金额固定
    int redPacketType = 1;

    /**
     * Set when a send request starts and cleared by resetIsOperate on every path except a
     * successful send, which finishes the screen instead; it blocks repeated taps from sending
     * twice.
     */
    private boolean mIsOperate = false;

    TextView bedMoneyTv, bedPointTv, rechageTv, bedPointTypeTv, bedMoneyTypeTv, num_member;
    TextView redPacketTypeTv, redPacketTypeLabelTv;
    TextView amountLabel01, amountLabel02, amountLabelTv;
    ImageView amountLabelIcon;
    EditText numEt, amountEt, textEt;
    Button sendBn;
    View mRootView;
    /**
     * Group topic id from the Intent extra "topicname"; zero means it was absent and the screen
     * closes at once; otherwise it is passed to the MQTT message on success.
     */
    private int mTopicname;
    /**
     * Bottom sheet for viewing received and sent packets, built on the first tap of the top option
     * and reused afterwards.
     */
    Dialog mDialog;

    Button receiverRedPacketTv,sendRedPacketTv;
    Dialog mDialog02;
    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        // Hides the shared header because the layout carries its own back button and option
        // button, which setTitleTop() wires.
        headerBackTopView.setVisibility(View.GONE);
    }

    /**
     * Overload without arguments, called from getContainerView after mRootView is inflated; it
     * must not run earlier, because it looks views up in mRootView.
     */
    protected void setTitleTop(){
        mRootView.findViewById(R.id.view_back_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }
        );

        mRootView.findViewById(R.id.view_top_option).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first tap builds the dialog, tracks the event and shows it; later
                        // taps only toggle it, dismissing it when it is visible and otherwise
                        // tracking the event again and re-showing it.
                        if(mDialog == null){
                            CommonUtils.trackEvent("redbag_mine");
                            mDialog = new Dialog(CSRedPacketBedAct.this, R.style.title_message_dialog);
                            mDialog.setCancelable(true);
                            mDialog.setCanceledOnTouchOutside(true);
                            LayoutInflater inflater = LayoutInflater.from(CSRedPacketBedAct.this);
                            View contentView = inflater.inflate(R.layout.activity_redpacket_bed_dialog, null,false);
                            mDialog.setContentView(contentView);
                            receiverRedPacketTv = (Button) contentView.findViewById(R.id.receiver_red_packet);
                            sendRedPacketTv = (Button) contentView.findViewById(R.id.send_red_packet);
                            receiverRedPacketTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtils.trackEventWithParam("收到的红包","redbag_mine_popup");
                                    mDialog.dismiss();
                                    ActivityNav.startActivity(CSRedPacketBedAct.this,CSRedPacketReceAct.class,null, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                                }
                            });

                            sendRedPacketTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtils.trackEventWithParam("发出的红包","redbag_mine_popup");
                                    mDialog.dismiss();
                                    //发出的红包
                                    ActivityNav.startActivity(CSRedPacketBedAct.this, CSRedPacketSendAct.class, null, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                                }
                            });

                            contentView.findViewById(R.id.cancel_btn_txt).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtils.trackEventWithParam("取消","redbag_mine_popup");
                                    mDialog.dismiss();
                                }
                            });
                            // Stretches the dialog to DoveboxApp.screenWidth and anchors it to the
                            // bottom with the red packet animation style, so it slides up as a
                            // full-width sheet.
                            Window dialogWindow = mDialog.getWindow();
                            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                            lp.width = DoveboxApp.screenWidth;
                            mDialog.getWindow().setAttributes(lp);

                            dialogWindow.setGravity(Gravity.BOTTOM);
                            dialogWindow.setWindowAnimations(R.style.redpacket_style);
                            mDialog.show();
                        }else{
                            if(mDialog.isShowing()){
                                mDialog.dismiss();
                            }else{
                                CommonUtils.trackEvent("redbag_mine");
                                mDialog.show();
                            }
                        }

                    }
                }
        );
    }

    @Override
    protected View getContainerView() {
        // Inflated with no parent, so layout params from the root of the XML are not applied here;
        // the caller is responsible for attaching the returned view.
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_redpacket_bed, null);

        // Runs right after inflation because the header listeners are looked up in mRootView.
        setTitleTop();
        bedMoneyTv = (TextView) mRootView.findViewById(R.id.bed_money);
        bedPointTv = (TextView) mRootView.findViewById(R.id.bed_point);
        rechageTv = (TextView) mRootView.findViewById(R.id.recharge);
        bedPointTypeTv = (TextView) mRootView.findViewById(R.id.bed_point_type);
        bedMoneyTypeTv = (TextView) mRootView.findViewById(R.id.bed_money_type);
        numEt = (EditText) mRootView.findViewById(R.id.num);
        num_member = (TextView) mRootView.findViewById(R.id.num_member);
        amountEt = (EditText) mRootView.findViewById(R.id.amount);
        amountLabel01 = (TextView) mRootView.findViewById(R.id.amount_label01);
        amountLabelIcon = (ImageView) mRootView.findViewById(R.id.amount_label_icon);
        amountLabel02 = (TextView) mRootView.findViewById(R.id.amount_label02);
        redPacketTypeLabelTv = (TextView) mRootView.findViewById(R.id.type_label);
        redPacketTypeTv = (TextView) mRootView.findViewById(R.id.type);
        textEt = (EditText) mRootView.findViewById(com.l99.R.id.text);
        amountLabelTv = (TextView) mRootView.findViewById(R.id.amount_label);
        sendBn = (Button) mRootView.findViewById(R.id.send);

        rechageTv.setOnClickListener(this);
        bedPointTypeTv.setOnClickListener(this);
        bedMoneyTypeTv.setOnClickListener(this);
        redPacketTypeTv.setOnClickListener(this);
        sendBn.setOnClickListener(this);

        mRootView.findViewById(R.id.num_label02).setOnClickListener(this);
        mRootView.findViewById(R.id.amount_label02).setOnClickListener(this);

        // Recomputes the charged total and the send button state each time the count changes; the
        // amount watcher below repeats the same logic, so a change to one must be mirrored in the
        // other.
        numEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Either field being empty resets the total to "0" and disables sending, so the
                // parsing below only ever sees non-blank text.
                if(TextUtils.isEmpty(numEt.getText().toString().trim()) || TextUtils.isEmpty(amountEt.getText().toString().trim())) {
                    amountLabelTv.setText("0");
                    sendBn.setEnabled(false);
                } else {
                    int num = Integer.parseInt(s.toString().trim());
                    long amount = Long.parseLong(amountEt.getText().toString().trim());

                    // The int count is widened to long before it is multiplied, so the product is
                    // a long, and a zero count or zero amount keeps send disabled.
                    boolean isZero = (num * amount == 0);

                    if(!isZero) {
                        sendBn.setEnabled(true);
                    } else {
                        sendBn.setEnabled(false);
                    }

                    // For type 1 the entered amount is already the total; for type 0 it is the
                    // per-packet amount and the total is count × amount, for example 3 × 5 = 15.
                    switch (redPacketType) {
                        case 1:
                            if(num != 0) {
                                if(moneyType != 1) {
                                    // For currency 2 the display appends "00" to the digits, which
                                    // is the same as multiplying by 100: an amount of 5 shows as
                                    // "500".
                                    amountLabelTv.setText(isZero ? "0" :  amount + "00");
                                } else {
                                    amountLabelTv.setText(isZero ? "0" :  amount +  "");
                                }
                            } else {
                                amountLabelTv.setText("0");
                            }
                            break;
                        case 0:
                            // Parses both fields again rather than reusing num and amount; with
                            // count 3, amount 5 and currency 2 this gives 15, shown as "1500".
                            Long amountV = Integer.parseInt(numEt.getText().toString().trim()) * Long.parseLong(amountEt.getText().toString().trim());

                            if(moneyType != 1) {
                                amountLabelTv.setText(isZero ? "0" :  amountV + "00");
                            } else {
                                amountLabelTv.setText(isZero ? "0" :  amountV +"");
                            }
                            break;
                    }
                }
            }
        });

        // Mirror of the count watcher; here the amount comes from the edited Editable and the
        // count is re-read from numEt.
        amountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                if(TextUtils.isEmpty(numEt.getText().toString().trim()) || TextUtils.isEmpty(amountEt.getText().toString().trim())) {
                    amountLabelTv.setText("0");
                    sendBn.setEnabled(false);
                } else {
                    int num = Integer.parseInt(numEt.getText().toString().trim());
                    long amount = Long.parseLong(s.toString().trim());

                    boolean isZero = (num * amount == 0);

                    if (!isZero) {
                        sendBn.setEnabled(true);
                    } else {
                        sendBn.setEnabled(false);
                    }

                    switch (redPacketType) {
                        case 1:
                            if (num != 0) {
                                if(moneyType != 1) {
                                    amountLabelTv.setText(isZero ? "0" :  amount + "00");
                                } else {
                                    amountLabelTv.setText(isZero ? "0" :  amount +  "");
                                }
                            } else {
                                amountLabelTv.setText("0");
                            }
                            break;
                        case 0:
                            // Same per-packet total as in the count watcher: count × amount, with
                            // "00" appended for currency 2.
                            Long amountV = Integer.parseInt(numEt.getText().toString().trim()) * Long.parseLong(amountEt.getText().toString().trim());

                            if(moneyType != 1) {
                                amountLabelTv.setText(isZero ? "0" :  amountV + "00");
                            } else {
                                amountLabelTv.setText(isZero ? "0" :  amountV +"");
                            }
                            break;
                    }
                }
            }
        });

        initData();
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return mRootView;
    }

    /**
     * Called from getContainerView after every view has been looked up, so num_member and the
     * balance views already exist when they are filled.
     */
    private void initData(){
        Intent i = getIntent();
        mTopicname = i.getIntExtra("topicname", 0);
        // A missing or zero topic ends the screen before any network call, and the return stops
        // num_member and the balance fetch from running.
        if(mTopicname == 0){
            //error
            finish();
            return;
        }
        int roomCurrentCount = i.getIntExtra("roomCurrentCount",0);
        num_member.setText("本群共"+roomCurrentCount+"人");

        // The balance request is asynchronous; the views show their layout defaults until the
        // response arrives, and a null body is ignored.
        ApiClient.getInstance().fetchAccountInfo().enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, retrofit2.Response<NYXResponse> response) {
                whenFetchGoldAndPointOk(response.body());
            }
        });
    }

    /**
     * Writes longbi_money into bedMoneyTv and bed_money into bedPointTv; it returns silently when
     * the body or its data is missing.
     */
    private void whenFetchGoldAndPointOk(NYXResponse response) {
        if (response == null || response.data == null) return;

        bedMoneyTv.setText(String.valueOf(response.data.longbi_money));
        bedPointTv.setText(String.valueOf(response.data.bed_money));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.recharge:
                CommonUtils.trackEvent("redbag_recharge");
                ActivityNav.startActivity(this, RechargeActivity.class,null, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            // Switching to currency 2 restyles both tabs and changes the amount suffix. The early
            // return keeps a repeat tap from appending "00" a second time.
            case R.id.bed_point_type:
                if(moneyType == 2) return;
                CommonUtils.trackEventWithParam("银币","redbag_type");
                moneyType = 2;

                bedPointTypeTv.setBackgroundResource(R.drawable.bg_redpacket_type_01);
                bedPointTypeTv.setTextColor(Color.WHITE);

                bedMoneyTypeTv.setBackgroundResource(R.drawable.bg_redpacket_type_02);
                bedMoneyTypeTv.setTextColor(Color.parseColor("#333333"));

                amountLabel02.setText("00 银币");

                // Rescales the shown total in place rather than recomputing it: "15" becomes
                // "1500", and "0" is left alone.
                String resultV1 = amountLabelTv.getText().toString();

                if(!resultV1.equals("0"))
                    amountLabelTv.setText(resultV1 + "00");
                break;
            case R.id.bed_money_type:
                // Switching back to currency 1 reverses the previous case: "1500" loses its last
                // two characters and becomes "15". Totals of "0", or of two characters or fewer,
                // are left unchanged.
                if(moneyType == 1) return;
                CommonUtils.trackEventWithParam("金币","redbag_type");
                moneyType = 1;

                bedPointTypeTv.setBackgroundResource(R.drawable.bg_redpacket_type_02);
                bedPointTypeTv.setTextColor(Color.parseColor("#333333"));

                bedMoneyTypeTv.setBackgroundResource(R.drawable.bg_redpacket_type_01);
                bedMoneyTypeTv.setTextColor(Color.WHITE);

                amountLabel02.setText("金币");

                String resultV2 = amountLabelTv.getText().toString();

                if(!resultV2.equals("0") && resultV2.length() > 2)
                    amountLabelTv.setText(resultV2.substring(0, resultV2.length()- 2));
                break;
            // Toggles between the two packet types, changing the labels and the info icon, and
            // recomputes the total directly from the fields instead of waiting for a watcher to
            // fire.
            case R.id.type:
                if(redPacketType == 1) {
                    //改为拼手气
                    CommonUtils.trackEventWithParam("拼手气红包","redbag_game");
                    redPacketType = 0;
                    redPacketTypeLabelTv.setText("每人抽到的金额固定，改为");
                    redPacketTypeTv.setText("拼手气红包");
                    amountLabel01.setText("单个金额");
                    amountLabelIcon.setVisibility(View.GONE);

                    if(TextUtils.isEmpty(numEt.getText().toString().trim()) || TextUtils.isEmpty(amountEt.getText().toString().trim())) {
                        amountLabelTv.setText("0");
                    } else {
                        int num = Integer.parseInt(numEt.getText().toString().trim());
                        long amount = Long.parseLong(amountEt.getText().toString().trim());

                        // The amount is scaled numerically for currency 2 here, while the watchers
                        // append text; both give the same digits, for example 5 becomes 500.
                        if (moneyType == 2) {
                            amount *= 100;
                        }

                        // For type 0 the total is count × scaled amount: count 3 with amount 500
                        // shows "1500".
                        long amountV = num * amount;

                        boolean isZero = (amountV == 0);

                        amountLabelTv.setText(isZero ? "0" : amountV + "");
                    }
                } else if (redPacketType == 0) {
                    //改为普通
                    CommonUtils.trackEventWithParam("普通红包","redbag_game");
                    redPacketType = 1;
                    redPacketTypeLabelTv.setText("每人抽到的金额随机，改为");
                    redPacketTypeTv.setText("普通红包");
                    amountLabel01.setText("总金额");
                    amountLabelIcon.setVisibility(View.VISIBLE);

                    if(TextUtils.isEmpty(numEt.getText().toString().trim()) || TextUtils.isEmpty(amountEt.getText().toString().trim())) {
                        amountLabelTv.setText("0");
                    } else {
                        int num = Integer.parseInt(numEt.getText().toString().trim());
                        long amount = Long.parseLong(amountEt.getText().toString().trim());

                        if (moneyType == 2) {
                            amount *= 100;
                        }

                        long amountV = num * amount;

                        boolean isZero = (amountV == 0);

                        // Back in type 1 the scaled amount itself is the total, so amountV only
                        // serves the zero test and the count is not multiplied in.
                        amountLabelTv.setText(isZero ? "0" : amount + "");
                    }
                }
                break;
            // Tapping the label next to a field focuses that field, puts the cursor at the end and
            // forces the soft keyboard open.
            case R.id.num_label02:
                numEt.requestFocus();
                numEt.setSelection(numEt.getText().toString().length());
                mImm.showSoftInput(numEt, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.amount_label02:
                amountEt.requestFocus();
                amountEt.setSelection(amountEt.getText().toString().length());
                mImm.showSoftInput(amountEt, InputMethodManager.SHOW_FORCED);
                break;
            // Sending is the only action that calls the server; the checks and the duplicate guard
            // live in sendRedPacket.
            case R.id.send:
                sendRedPacket();
                break;
            default:
                break;
        }
    }

    /**
     * synchronized together with mIsOperate means a second call made before the response arrives
     * returns at once. Every early exit before the request must call resetIsOperate, or the button
     * stops working.
     */
    private synchronized void sendRedPacket() {

        if(mIsOperate) return;
        mIsOperate = true;

        CommonUtils.trackEvent("redbag_sent");
        // Checks the raw text without trimming, unlike the watchers; the send button is normally
        // disabled while either field is blank.
        if(numEt.getText().toString().equals("") || amountEt.getText().toString().equals("")) {
            resetIsOperate();
            ToastUtil.show("数目或金额不能为空哦~");
        } else {
            //If give red packet succeed, finished
            long packetNum = Long.parseLong(numEt.getText().toString());
            long amount= Long.parseLong(amountEt.getText().toString());

            // From here on amount is in the smaller unit: an entered 3 with currency 2 becomes
            // 300, and this scaled value is what the API receives.
            if(moneyType == 2) {
                amount *= 100;
            }

            //判断金额多少
            if(redPacketType == 1) {
                // The minimum per packet is checked only for type 1 (total amount): at least 1 for
                // currency 1, and at least 100 in scaled units for currency 2. For example, 5
                // packets with 300 scaled silver fails, because 500 > 300.
                if(moneyType == 1){
                    if(packetNum * 1 > amount) {
                        resetIsOperate();
                        ToastUtil.show("大方点还是要的，每人别低于1金币哦~");
                        return;
                    }
                }else {
                    if(packetNum * 100 > amount){
                        resetIsOperate();
                        ToastUtil.show("大方点还是要的，每人别低于100银币哦~");
                        return;
                    }
                }
            }

            // A blank message falls back to the default greeting; whenGiveRedPacketOk applies the
            // same fallback again to the text it sends over MQTT.
            String content = textEt.getText().toString().trim();

            if(content.equals("")) content = "恭喜发财，大吉大利!";

            int type = redPacketType;
            String msg = content;

            // Sends the VIP flag from AppSessionState together with the scaled amount, currency,
            // count, type and message. The response callbacks run later, and they are the only
            // place where the guard is released.
            ApiClient.getInstance().sendRedPacket(AppSessionState.getInstance().isVipEnabled(), amount, moneyType, packetNum, type, msg).enqueue(
                    new BaseApiCallback<RedPacketRespone>(){
                        @Override
                        public void onResponse(Call<RedPacketRespone> call, retrofit2.Response<RedPacketRespone> response) {
                            // The base callback runs first. The result is handled only when a body
                            // was parsed; otherwise sending is re-enabled.
                            super.onResponse(call, response);
                            RedPacketRespone respone = response.body();
                            if (respone == null) {
                                resetIsOperate();
                                return;
                            }
                            whenGiveRedPacketOk(respone);
                        }

                        // A network or parse failure re-enables sending after the base callback
                        // runs.
                        @Override
                        public void onFailure(Call<RedPacketRespone> call, Throwable t) {
                            super.onFailure(call, t);
                            resetIsOperate();
                        }
                    }
            );

        }
    }

    /**
     * Handles the parsed response. Code 1000 posts the group message and closes the screen; the
     * listed recharge codes open RechargeTipsDialogFragment; any other code shows the server msg
     * as a toast.
     */
    private void whenGiveRedPacketOk(RedPacketRespone respone) {
        if(respone.code == 1000) {
            // give_id from the response identifies the packet in the MQTT message, so respone.data
            // must be present whenever the code is 1000.
            long giveId = respone.data.give_id;
            try {
                String redPacketMsg = textEt.getText().toString().trim();
                if(redPacketMsg.equals("")) redPacketMsg = "恭喜发财，大吉大利!";

                    // Passes the count and amount as typed, not the scaled amount sent to the
                    // server, along with the current moneyType and redPacketType. Integer.parseInt
                    // of either field can throw, which lands in the catch below.
                    MqMsgSendHelper.sendGroupRedPacketMqMsg(
                            giveId,
                            moneyType,
                            Integer.parseInt(numEt.getText().toString()),
                            Integer.parseInt(amountEt.getText().toString()),
                            redPacketType,
                            redPacketMsg, MQTTChatType.TeamChat,mTopicname);

                    ToastUtil.show("成功送出红包");
                } catch (Exception e){
                    // The server call had already succeeded, so a failure here only affects the
                    // chat message; the screen still finishes below.
                    ToastUtil.show("红包发送失败，钱会在12小时后返回哦~");
            }
            // Runs after both the try and the catch, so a code of 1000 always closes the screen;
            // mIsOperate is never reset on this path.
            finish();
        } else if (respone.code == 14006 || respone.code == 14002 || respone.code == 14008) {
            RechargeTipsDialogFragment fragment;
            // Code 14006 opens the recharge tips with pay type 2, and codes 14002 and 14008 open
            // them with pay type 1; sending is re-enabled either way.
            if(respone.code == 14006) {
                fragment = (RechargeTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager,RechargeTipsDialogFragment.class);
                fragment.setPayType(2);
            } else {
                fragment = (RechargeTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager,RechargeTipsDialogFragment.class);
                fragment.setPayType(1);
            }
            resetIsOperate();
        } else if(respone.code == 44001) {
            ToastUtil.show(respone.msg);
            resetIsOperate();
        } else {
            ToastUtil.show(respone.msg);
            resetIsOperate();
        }
    }

    /**
     * Clears the duplicate-send guard; it is called from every failure path in sendRedPacket,
     * onResponse, onFailure and whenGiveRedPacketOk.
     */
    private void resetIsOperate() {
        this.mIsOperate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tracks leaving the screen on every destroy, whether the user pressed back, a send
        // succeeded or the topic was missing.
        CommonUtils.trackEvent("redbag_back1");
    }
}
