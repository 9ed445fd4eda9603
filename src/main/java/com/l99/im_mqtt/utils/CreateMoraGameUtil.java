/*
 * Builds a rock-paper-scissors wager dialog for a chat, then starts or joins a game through
 * ApiClient and publishes the outcome to the chat over MQTT. createMoraDialog inflates the dialog,
 * and a single click listener records the chosen hand, currency kind and stake tier in static
 * fields. The confirm button passes these values to startMoraGame, and its server response is
 * handled by whenBeginMoraOk. jionMoraGame sends a join request, and whenJoinMoraOk publishes the
 * result and reports back through JoinMoraCallBack. Responses that need user feedback are posted
 * through TaskExecutor to myHandler, and some response codes open a recharge prompt through
 * showRechargeAct.
 */
package com.l99.im_mqtt.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.image2.Logger;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.bean.MoraPlayResponse;
import com.l99.im_mqtt.bean.ResponseFingerList;
import com.l99.im_mqtt.bean.ResponseFingerResult;
import com.l99.im_mqtt.body.ResponseFingerStart;
import com.l99.im_mqtt.ui.MoraRecordActivity;
import com.l99.prefs.ActivityNav;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One instance is tied to a single Activity and a single chat target (chat type plus topic id),
 * and every MQTT message it sends goes to that target.
 */
public class CreateMoraGameUtil {

    /**
     * Public key names for the two currency kinds. Nothing shown in this class reads them.
     */
    public final static String BED_MONEY_TYPE = "bed_money_type";
    public final static String BED_POINT_TYPE = "bed_ponit_type";
    /**
     * Message codes for myHandler. Background runnables put these in msg.what, and handleMessage
     * switches on them.
     */
    private static final int INSUFFICIENT_BALANCE = 3; // 余额不足
    private static final int MORA_GAME_IS_OVER = 2; // 发起的猜拳已结束
    private static final int MORA_GAME_DISABLE = 1;
    private static final int SUCCESSFUL = 0; // 成功
    private static final int ILLEGAL_PARAMEMETER = 4; // 参数错误
    private Activity mActivity;
    private Dialog dialog;
    /**
     * These selection fields are static, so all instances share them. createMoraDialog resets them
     * to their defaults each time it builds a dialog: -1 means no hand chosen, moneyType 1 is the
     * first currency, and type 0 is no stake tier chosen.
     */
    static int startfinger = -1;
    static int moneyType = 1;
    static Integer type = 0;
    /**
     * Chat type and topic passed to MqMsgSendHelper, so the start and result messages reach the
     * chat this helper was created for.
     */
    private final MQTTChatType mMainType;
    private final long mTopicName;

    /**
     * Only stores its arguments. A null activity makes createMoraDialog return null and skip
     * building anything.
     */
    public CreateMoraGameUtil(Activity activity, MQTTChatType type, long topicName) {
        mActivity = activity;
        mMainType = type;
        mTopicName = topicName;
    }

    /**
     * Handles the two buttons of the insufficient-balance dialog. The int it carries (1 for the
     * challenger, 2 for the responder, per the inline comment) is passed to RechargeActivity.
     */
    private class dialogListener implements DialogInterface.OnClickListener {
        private int type = 1; // 1发起人 2 应战人

        public dialogListener(int type) {
            this.type = type;
        }

        /**
         * On the positive button, opens RechargeActivity with a flag marking entry from this
         * feature plus the role type, then closes the prompt. The negative button only closes it.
         * Any other button does nothing.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_create_mora_game", true);
                bundle.putInt("type", type);
                ActivityNav.startActivity(mActivity, RechargeActivity.class, bundle);
                dialog.dismiss();
            }
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns the dialog unshown; the caller must call show(). isAnony is captured by the listener
     * and later forwarded unchanged to startFinger.
     */
    public Dialog createMoraDialog(final boolean isAnony) {

        if (null == mActivity) {
            return null;
        }

        // The static selection is reset here so a choice left over from an earlier dialog cannot
        // be submitted without the user picking again.
        startfinger = -1;
        moneyType = 1;
        type = 0;

        // Kept in the dialog field so that myHandler's SUCCESSFUL branch can dismiss it after a
        // successful start.
        dialog = new Dialog(mActivity, R.style.title_message_dialog);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_mora_view, null, false);
        TextView historyTV = (TextView) view.findViewById(R.id.mora_code_btn);
        final RelativeLayout longbiBT = (RelativeLayout) view
                .findViewById(R.id.longbi_img);
        final RelativeLayout bedmoneyBT = (RelativeLayout) view
                .findViewById(R.id.bedmoney_img);
        final RelativeLayout longBiBTOne = (RelativeLayout) view.findViewById(R.id.money_way_one);
        final RelativeLayout longBiBTTwo = (RelativeLayout) view.findViewById(R.id.money_way_two);
        final RelativeLayout longBiBTThree = (RelativeLayout) view.findViewById(R.id.money_way_three);

        final RelativeLayout fistBT = (RelativeLayout) view.findViewById(R.id.mora_way_one);
        final RelativeLayout shearBT = (RelativeLayout) view.findViewById(R.id.mora_way_two);
        final RelativeLayout clothBT = (RelativeLayout) view.findViewById(R.id.mora_way_three);

        final TextView cancelBT = (TextView) view.findViewById(R.id.btn_cancel_fist);
        final TextView sureBT = (TextView) view.findViewById(R.id.btn_sure_fist);
        final TextView longBiBTOneTxt = (TextView) view.findViewById(R.id.money_way_one_txt);
        final TextView longBiBTTwoTxt = (TextView) view.findViewById(R.id.money_way_two_txt);
        final TextView longBiBTThreeTxt = (TextView) view.findViewById(R.id.money_way_three_txt);

        // One listener serves every control. Each button in a group sets the pressed drawable on
        // itself and the selector drawable on its siblings, so only one item per group looks
        // selected.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mora_way_one:
                        fistBT.setBackgroundResource(R.drawable.icon_shitou_p);
                        shearBT.setBackgroundResource(R.drawable.btn_shear_selector);
                        clothBT.setBackgroundResource(R.drawable.btn_cloth_selector);
                        // Hand codes: 0 for mora_way_one, 1 for mora_way_two, 2 for
                        // mora_way_three. This value is sent as the finger argument of
                        // startFinger.
                        startfinger = 0;
                        break;

                    case R.id.mora_way_two:
                        fistBT.setBackgroundResource(R.drawable.btn_fist_selector);
                        shearBT.setBackgroundResource(R.drawable.icon_jiandao_p);
                        clothBT.setBackgroundResource(R.drawable.btn_cloth_selector);
                        startfinger = 1;
                        break;

                    case R.id.mora_way_three:
                        fistBT.setBackgroundResource(R.drawable.btn_fist_selector);
                        shearBT.setBackgroundResource(R.drawable.btn_shear_selector);
                        clothBT.setBackgroundResource(R.drawable.icon_bu_p);
                        startfinger = 2;
                        break;

                    case R.id.money_way_one:
                        Logger.i("", "moneyType====" + moneyType);
                        longBiBTOne.setBackgroundResource(R.drawable.bg_caiquan_money_p);
                        longBiBTTwo.setBackgroundResource(R.drawable.bg_caiquan_money_selector);
                        longBiBTThree.setBackgroundResource(R.drawable.bg_caiquan_money_selector);
                        longBiBTOneTxt.setBackgroundResource(R.drawable.btn_longbicaiquan_10_p);
                        longBiBTTwoTxt.setBackgroundResource(R.drawable.money_way_longbi_two_selector);
                        longBiBTThreeTxt.setBackgroundResource(R.drawable.money_way_longbi_three_selector);
                        // Stake tier codes 1, 2 and 3 map to the three amount buttons. If no
                        // amount is tapped, type stays 0 and is still sent on confirm.
                        type = 1;
                        break;

                    case R.id.money_way_two:
                        longBiBTOne.setBackgroundResource(R.drawable.bg_caiquan_money_selector);
                        longBiBTTwo.setBackgroundResource(R.drawable.bg_caiquan_money_p);
                        longBiBTThree.setBackgroundResource(R.drawable.bg_caiquan_money_selector);
                        longBiBTOneTxt.setBackgroundResource(R.drawable.money_way_longbi_one_selector);
                        longBiBTTwoTxt.setBackgroundResource(R.drawable.btn_longbicaiquan_30_p);
                        longBiBTThreeTxt.setBackgroundResource(R.drawable.money_way_longbi_three_selector);
                        type = 2;
                        break;
                    case R.id.money_way_three:
                        longBiBTOne.setBackgroundResource(R.drawable.bg_caiquan_money_selector);
                        longBiBTTwo.setBackgroundResource(R.drawable.bg_caiquan_money_selector);
                        longBiBTThree.setBackgroundResource(R.drawable.bg_caiquan_money_p);
                        longBiBTOneTxt.setBackgroundResource(R.drawable.money_way_longbi_one_selector);
                        longBiBTTwoTxt.setBackgroundResource(R.drawable.money_way_longbi_two_selector);
                        longBiBTThreeTxt.setBackgroundResource(R.drawable.btn_longbicaiquan_500_p);
                        type = 3;
                        break;

                    // Cancel clears the tier and the hand but not moneyType, then closes the
                    // dialog.
                    case R.id.btn_cancel_fist:
                        type = 0;
                        startfinger = -1;
                        dialog.dismiss();
                        break;

                    // Currency kind: 1 for longbi_img, 2 for bedmoney_img. Both buttons update
                    // their own drawables together so they act as a pair.
                    case R.id.longbi_img:
                        longbiBT.setBackgroundResource(R.drawable.btn_longbi_press);
                        bedmoneyBT.setBackgroundResource(R.drawable.chuangbi_selector);
                        moneyType = 1;
                        break;

                    case R.id.bedmoney_img:
                        longbiBT.setBackgroundResource(R.drawable.btn_longbi_selector);
                        bedmoneyBT.setBackgroundResource(R.drawable.btn_chuangdian_p);
                        moneyType = 2;
                        break;
                    // moneyType only ever holds 1 or 2 here, so both branches reduce to "a hand
                    // was chosen". For example, tapping mora_way_two, money_way_three,
                    // bedmoney_img and then confirm calls startMoraGame(1, 2, 3, isAnony).
                    case R.id.btn_sure_fist:
                        if (moneyType == 1
                                && startfinger != -1) {
                            // 去游戏操作
                            CommonUtils.trackEventWithParam("", "Chat_In_Room");
                            startMoraGame(startfinger, moneyType, type, isAnony);
                        } else if (moneyType == 2 && startfinger != -1) {
                            CommonUtils.trackEventWithParam("", "Chat_In_Room");
                            startMoraGame(startfinger, moneyType, type, isAnony);
                        } else {
                            // With no hand chosen, the ILLEGAL_PARAMEMETER code goes to myHandler
                            // from a background task instead of showing a toast directly.
                            TaskExecutor.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = ILLEGAL_PARAMEMETER;
                                    myHandler.sendMessage(msg);
                                }
                            });
                        }
                        break;
                    // Opens the game history screen. The tracked event includes the current user's
                    // gender, so a current user must exist at this point.
                    case R.id.mora_code_btn:
                        CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "click_fingergame_record");
                        ActivityNav.startActivity(mActivity, MoraRecordActivity.class);
                        break;
                    default:
                        break;
                }
            }
        };
        dialog.setContentView(view);
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // Multiplying by 1 makes the dialog window exactly the screen size stored in DoveboxApp.
        params.width = DoveboxApp.screenWidth * 1;
        params.height = DoveboxApp.screenHeight * 1;
        dialog.getWindow().setAttributes(params);

        // 选择猜拳

        historyTV.setOnClickListener(clickListener);
        longbiBT.setOnClickListener(clickListener);
        bedmoneyBT.setOnClickListener(clickListener);
        longBiBTOne.setOnClickListener(clickListener);
        longBiBTTwo.setOnClickListener(clickListener);
        longBiBTThree.setOnClickListener(clickListener);
        fistBT.setOnClickListener(clickListener);
        shearBT.setOnClickListener(clickListener);
        clothBT.setOnClickListener(clickListener);
        cancelBT.setOnClickListener(clickListener);
        sureBT.setOnClickListener(clickListener);

        return dialog;
    }

    private int bedPonitType0 = 0;
    private int bedPonitType1 = 0;
    private int bedPonitType2 = 0;
    private int bedMoneyType1 = 0;
    private int bedMoneyType2 = 0;
    private int bedMoneyType3 = 0;
    private List<ResponseFingerList> bedPointList;
    private List<ResponseFingerList> bedMoneyList;

    /**
     * This Handler is created without a Looper, so it binds to the thread that constructs this
     * object. Runnables on TaskExecutor post to it so that toasts and dismiss() run on that
     * thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Dismisses the dialog field, which holds the most recent dialog built by
                // createMoraDialog.
                case SUCCESSFUL:
                    dialog.dismiss();
                    break;
                case MORA_GAME_DISABLE:
                    ToastUtil.showToast("");
                    break;
                case MORA_GAME_IS_OVER:
                    ToastUtil.showToast("");
                    break;
                case ILLEGAL_PARAMEMETER:
                    ToastUtil.showToast("");
                    break;
            }
        }
    };

    /**
     * Guard against sending a second start request while one is still pending. It is cleared by
     * onFailure and by the 14002, 14006 and 10006 branches of whenBeginMoraOk.
     */
    private boolean mIsOperate = false;

    /**
     * synchronized plus mIsOperate means only the first of several quick confirm taps enqueues a
     * startFinger call. Later taps are ignored until resetIsOperate runs.
     */
    private synchronized void startMoraGame(int finger, int money_type, Integer type, boolean isAnony) {
        if (!mIsOperate) {
            mIsOperate = true;
            ApiClient.getInstance()
                    .startFinger(finger, money_type, type, isAnony)
                    .enqueue(new BaseApiCallback<ResponseFingerStart>() {
                        @Override
                        public void onResponse(Call<ResponseFingerStart> call,
                                               Response<ResponseFingerStart> response) {
                            // A null body, such as from an error HTTP status, ends processing
                            // here, so whenBeginMoraOk never sees a null response.
                            super.onResponse(call, response);
                            if (null == response.body()) {
                                return;
                            }
                            whenBeginMoraOk(response.body());
                        }

                        @Override
                        public void onFailure(Call<ResponseFingerStart> call,
                                              Throwable t) {
                            // A network or parse failure re-enables the confirm button so the user
                            // can try again.
                            super.onFailure(call, t);
                            resetIsOperate();
                        }
                    });
        }
    }

    private void resetIsOperate() {
        mIsOperate = false;
    }

    /**
     * A successful start publishes the game to the chat and closes the dialog. Codes 14002 and
     * 14006 open the recharge prompt in the challenger role (1). Code 10006 shows the
     * parameter-error toast. Each of these error branches also releases the mIsOperate guard.
     */
    private void whenBeginMoraOk(ResponseFingerStart response) {
        if (response != null && response.isSuccess()) {
            // The start message is published before the dialog is closed, using the server's
            // ResponseFingerStart as its payload.
            sendGroupFingerMsg(response);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = SUCCESSFUL;
                    myHandler.sendMessage(msg);
                }
            });
            // The analytics event is chosen from the server-reported stake. For example, money
            // 3000 with money_type 2 logs set_gambling_by_3000ChuangDia, and money 0 logs
            // set_gambling_free whatever the currency. Other amounts log nothing.
            if (response.data.money == 0) {
                CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "set_gambling_free");
            } else if (response.data.money_type == 1) {
                if (response.data.money == 1000) {
                    CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "set_gambling_by_1000ChuangBi");
                } else if (response.data.money == 3000) {
                    CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "set_gambling_by_3000ChuangBi");
                } else if (response.data.money == 5000) {
                    CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "set_gambling_by_5000ChuangBi");
                }
            } else if (response.data.money_type == 2) {
                if (response.data.money == 1000) {
                    CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "set_gambling_by_1000ChuangDia");
                } else if (response.data.money == 3000) {
                    CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "set_gambling_by_3000ChuangDia");
                } else if (response.data.money == 5000) {
                    CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "set_gambling_by_5000ChuangDia");
                }
            }
        } else if (response.getCode() == 14002) {
            // Both balance-related codes share the same recharge prompt. The empty title is
            // formatted into the insufficient_balance string.
            showRechargeAct(new dialogListener(1), "");
            resetIsOperate();
        } else if (response.getCode() == 14006) {
            showRechargeAct(new dialogListener(1), "");
            resetIsOperate();
        } else if (response.getCode() == 10006) {
            // Parameter errors reach the user through the same handler path used by the dialog's
            // own input check.
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = ILLEGAL_PARAMEMETER;
                    myHandler.sendMessage(msg);
                }
            });
            resetIsOperate();
        }
    }

    /**
     * Publishes the game-start message to this instance's chat type and topic.
     */
    private void sendGroupFingerMsg(ResponseFingerStart response) {
        MqMsgSendHelper.sendRockPaperScissorsGameStartMqMsg(response, this.mMainType, this.mTopicName);
    }

    /**
     * Joins an existing game by id. It has no in-flight guard and no onFailure override, so a
     * network failure gets only BaseApiCallback's default handling and never calls back.
     */
    public void jionMoraGame(long gameId, int price, boolean isPrivate, final JoinMoraCallBack back) {

        ApiClient.getInstance()
                .playMora(gameId, price, isPrivate)
                .enqueue(new BaseApiCallback<MoraPlayResponse>() {
                    @Override
                    public void onResponse(Call<MoraPlayResponse> call,
                                           Response<MoraPlayResponse> response) {
                        super.onResponse(call, response);
                        if (null == response.body()) {
                            return;
                        }
                        // Passes the static moneyType along with the response.
                        whenJoinMoraOk(response.body(), moneyType, back);
                    }
                });
    }

    private void whenJoinMoraOk(MoraPlayResponse response, int moneyType,
                                JoinMoraCallBack back) {
        // Code 1000 means success here: the result is published to the chat before the caller is
        // told the game is over.
        if (response != null && response.code == 1000) {
            sendGroupMoraResult(response.data);
            back.moraGameOver();
        } else if (response.code == 34001) {
            // For 34001 and 34002, the callback fires first so the caller can close the game, then
            // a toast code is queued for myHandler.
            back.moraGameOver();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = MORA_GAME_DISABLE;
                    myHandler.sendMessage(msg);
                }
            });
        } else if (response.code == 34002) { // 发起的猜拳已结束
            back.moraGameOver();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = MORA_GAME_IS_OVER;
                    myHandler.sendMessage(msg);
                }
            });
        } else if (response.code == 14006) {
            // Balance codes open the recharge prompt in the responder role (2) and do not call
            // back, so the caller's game UI stays open.
            showRechargeAct(new dialogListener(2), "");
        } else if (response.code == 14002) {
            showRechargeAct(new dialogListener(2), "");
        } else if (response.code == 10006) {
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = ILLEGAL_PARAMEMETER;
                    myHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Shows a titled dialog from resource strings, with title formatted into the
     * insufficient_balance text. The local dialog here shadows the field, so myHandler never
     * dismisses this prompt.
     */
    private void showRechargeAct(dialogListener listener, String title) {
        Resources resources = DoveboxApp.getInstance().getResources();
        String content = resources.getString(R.string.insufficient_balance);
        Dialog dialog = DialogHelper.showTitleDialog(mActivity, resources.getString(R.string.tips), String.format(content, title), listener);
        // The confirm label is changed only if the layout from DialogHelper has a view with id
        // confirm. Otherwise its default text stays.
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        if (null != confirm) {
            String toRecharge = resources.getString(R.string.to_recharge);
            confirm.setText(toRecharge);
        }
    }

    /**
     * Publishes the game result returned by playMora to the same chat target as the start message.
     */
    private void sendGroupMoraResult(ResponseFingerResult result) {
        MqMsgSendHelper.sendRockPaperScissorsGameResultMqMsg(result, this.mMainType, this.mTopicName);
    }

    /**
     * Callback for jionMoraGame callers. moraGameOver fires on success and on codes 34001 and
     * 34002, but not on balance or parameter errors.
     */
    public interface JoinMoraCallBack {
        void moraGameOver();
    }
}
