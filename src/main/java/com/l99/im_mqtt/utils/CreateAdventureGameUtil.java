/*
 * Runs a truth-or-dare round in a group chat as a chain of dialogs: the player picks a game type,
 * waits in a 30-second lobby that polls the server for players who joined, watches a short
 * countdown and a spinning wheel that stops at the player the server chose, and then sees a result
 * screen and a question picker. One shared instance keeps the context, topic and chat type, plus
 * per-round state such as game type, anonymity, chosen player and countdowns, so getInstance must
 * run before any dialog method. Server steps go through ApiClient with Retrofit callbacks. Game
 * progress goes to the topic as MQTT messages through MqMsgSendHelper. Received prepare and result
 * messages are passed into the invitation banner and wheel methods. Timer threads hand their UI
 * work back through a Handler.
 */
package com.l99.im_mqtt.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.bean.AdRespone;
import com.l99.im_mqtt.body.AdPrepareMessageBody;
import com.l99.im_mqtt.body.AdQuestionMessageBody;
import com.l99.im_mqtt.body.AdResultMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.widgetui.WheelView;
import com.l99.interfaces.ConfirmListener2;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 创建一个youxichooseDialog
 *
 */
public class CreateAdventureGameUtil {
    /**
     * The lazily created singleton. removeContext sets it back to null, so the next getInstance
     * call builds a new object with fresh round state.
     */
    static CreateAdventureGameUtil instance = null;
    /**
     * getInstance overwrites these statics on every call. Every dialog and pending callback,
     * including ones from an earlier round, uses the most recent caller's context, topic and chat
     * type.
     */
    private static MQTTChatType mMainType;
    static Context mContext;
    static String mTopicName;
    /**
     * Expiry runnable of the latest invitation banner. Each scheduled runnable compares itself
     * with this field, so only the newest invitation's timeout acts.
     */
    private Runnable mFinishTask;
    /**
     * Set by the chooser buttons or from a received invitation. It picks dialog titles and the
     * question list to fetch, and it is sent inside question messages.
     */
    private int mType; //0代表真心话，1代表大冒险
    /**
     * Sent with the prepare, join and question-claim requests, and picks the banner colour scheme.
     */
    private boolean mIsAnonymous = true;
    /**
     * Chosen player taken from the result message. The wheel, result, question dialogs and the
     * sent question all read it, so it must be set before those dialogs open.
     */
    private AdRespone.Player mLuckGuy;
    /**
     * Seconds left in the lobby. The Timer thread decrements it and the UI thread clamps it, and
     * it is reset to 30 each time a lobby is built.
     */
    private int mPrepareCount; //准备游戏
    /**
     * Wheel countdown in seconds. Any value above zero means a wheel dialog is counting down and
     * blocks another one. It is reset to 0 on confirmed cancel or when the user is not a player.
     */
    private int mWheelViewCount;
    /**
     * Banner view handed in by the invitation method. It is hidden when a new game is chosen, when
     * the wheel opens, on a refused join, and after expiry.
     */
    private View mAdventureView;
    /**
     * Player names drawn on the wheel. Its length also sets the slice angle used by the spin.
     */
    private String[] mWheelViewPlayerNames;
    /**
     * Players shown in the lobby. It is replaced only when the server reports more players than it
     * already holds, so it never shrinks during a lobby.
     */
    private List<AdRespone.Player> mPreaparePlayers;
    /**
     * Bound to the looper of the thread that first builds the instance. Timer and executor tasks
     * post their view changes through it.
     */
    private Handler mHandle = new Handler();
    /**
     * Paging cursor for the question list. It is null for the first page and advances only when a
     * non-empty page arrives.
     */
    private Long mStartId;
    /**
     * Current question page: 0 is the server list and 1 is the user's own text. It decides what
     * the bottom button does.
     */
    private int mQuestionType;
    /**
     * Index of the chosen player within the wheel names. It is assigned only when an account id
     * matches while the wheel is built, and it drives the stop angle.
     */
    private int mLuckGuyIndex = 0;

    /**
     * Sets the shared statics before returning the instance, even when the instance already
     * exists. The context is later cast to Activity for isFinishing checks, so it must be an
     * Activity.
     */
    public static CreateAdventureGameUtil getInstance(Context context, String topicName, MQTTChatType chatType) {
        mContext = context;
        mTopicName = topicName;
        mMainType = chatType;
        if (instance == null) {
            instance = new CreateAdventureGameUtil();
        }
        return instance;
    }

    /**
     * Clearing mContext makes running lobby and wheel timers cancel on their next tick, and makes
     * the expiry and post-spin runnables skip their UI work. Dropping the instance means the next
     * getInstance starts from default field values with a new Handler.
     */
    public static void removeContext() {
        mContext = null;
        instance = null;
    }

    /**
     * Shows the type chooser. Either button records the type, hides an open invitation banner,
     * closes the chooser and asks the server to open a round.
     */
    public void createAdventureChooseDialog(boolean isAnonymous) {
        mIsAnonymous = isAnonymous;
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_with_adventure_choose, null, false);
        dialog.setContentView(view);
        //设置dialog自适应屏幕大小
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is stretched to the stored screen size, so the area around the buttons
        // belongs to this dialog's content.
        lp.width = DoveboxApp.screenWidth;
        lp.height = DoveboxApp.screenHeight;
        dialog.getWindow().setAttributes(lp);

        View choose = view.findViewById(R.id.choose);
        TextView truth = (TextView) view.findViewById(R.id.truth);
        TextView adventure = (TextView) view.findViewById(R.id.adventure);
        // Touches that reach the container itself close the chooser. Returning false leaves the
        // event unconsumed.
        choose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });
        truth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.trackEventWithParam("真心话", "zhenxinhuadamaoxian");
                dialog.dismiss();
                // The type must be set before prepareAdventure, because the prepare broadcast and
                // the lobby title read mType.
                mType = 0;
                if (mAdventureView != null && mAdventureView.getVisibility() == View.VISIBLE)
                    mAdventureView.setVisibility(View.GONE);
                prepareAdventure();

            }
        });
        adventure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.trackEventWithParam("大冒险", "zhenxinhuadamaoxian");
                dialog.dismiss();
                mType = 1;
                if (mAdventureView != null && mAdventureView.getVisibility() == View.VISIBLE)
                    mAdventureView.setVisibility(View.GONE);
                prepareAdventure();
            }
        });
        dialog.show();

    }

    /**
     * Asks the server to open a round for this topic. On a success code it broadcasts the prepare
     * message with the game type and only then opens the lobby. Other codes toast the server's
     * message, and a null body does nothing.
     */
    private void prepareAdventure() {
        ApiClient.getInstance().prepareTruth(mTopicName, mIsAnonymous).enqueue(new BaseApiCallback<AdRespone>() {
            @Override
            public void onResponse(Call<AdRespone> call, Response<AdRespone> response) {
                AdRespone respone = response.body();
                if (respone != null) {
                    if (respone.code == ResponseCode.NYX_CODE_SUCCESS) {
                        MqMsgSendHelper.sendPrepareAdventureMqMsg(mType, mMainType, mTopicName);
                        Dialog dialog = createAdventurePrepareDialog();
                        dialog.show();
                    } else {
                        ToastUtil.showToast(respone.msg);
                    }
                }
            }
        });
    }

    /**
     * Fills the reusable banner from a received prepare message, whose body must be an
     * AdPrepareMessageBody. The message's game type overwrites mType, so later dialogs on this
     * device follow the inviter's choice. Accept asks the server to add this user, ignore only
     * hides the banner, and a 32-second expiry then switches the banner to a game-over notice.
     */
    public void createAdventureAcceptDialog(ChatMsgExt chatMsg, View adventureView, boolean isAnonymous) {
        mIsAnonymous = isAnonymous;
        mAdventureView = adventureView;
        SimpleDraweeView imageview = (SimpleDraweeView) adventureView.findViewById(R.id.imageview);
        final TextView name = (TextView) adventureView.findViewById(R.id.namead);
        final TextView accept = (TextView) adventureView.findViewById(R.id.accepte);
        final TextView ignore = (TextView) adventureView.findViewById(R.id.ignore);
        // Anonymous chats get a white banner with dark text and a red accept border. Other chats
        // get a dark grey banner with white text.
        if (mIsAnonymous) {
            mAdventureView.setBackgroundResource(R.color.white);
            name.setTextColor(Color.parseColor("#333333"));
            accept.setTextColor(Color.parseColor("#ff5555"));
            accept.setBackgroundResource(R.drawable.bg_adventure_border02_red);
        } else {
            mAdventureView.setBackgroundResource(R.color.darkgray);
            name.setTextColor(Color.parseColor("#ffffff"));
            accept.setTextColor(Color.parseColor("#ffffff"));
            accept.setBackgroundResource(R.drawable.bg_adventure_border02);
        }
        // The banner view is reused between invitations and an earlier round may have hidden these
        // buttons, so both are made visible again.
        accept.setVisibility(View.VISIBLE);
        ignore.setVisibility(View.VISIBLE);
        ImageLoader.displayServerImage(imageview, chatMsg.senderInfo.getPhotopath());
        final String nameString = chatMsg.senderInfo.getName();
        final String type;
        String nameContent;
        if (((AdPrepareMessageBody) chatMsg.getBodyInstance()).getGameType() == 0) {
            nameContent = nameString + "发起了真心话，是否参加?";
            type = "真心话";
            mType = 0;
        } else {
            nameContent = nameString + "发起了大冒险，是否参加?";
            type = "大冒险";
            mType = 1;
        }
        name.setText(nameContent);
        // Any earlier touch listener is replaced. Returning false means the banner does not
        // consume touches.
        mAdventureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //监听功能
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEventWithParam("接受", "canjiayouxi");
                ApiClient.getInstance().addTruthMember(mTopicName, mIsAnonymous).enqueue(new BaseApiCallback<AdRespone>() {
                    @Override
                    public void onResponse(Call<AdRespone> call, Response<AdRespone> response) {
                        whenAcceptAdventureOk(response.body(), name, nameString, type, accept, ignore);
                    }
                });

            }
        });
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEventWithParam("忽略", "canjiayouxi");
                // Ignoring sends nothing to the server. The user simply drops out of this
                // invitation locally.
                adventureView.setVisibility(View.GONE);
            }
        });
        // The banner is shown only while the activity is alive. The expiry task is still scheduled
        // either way.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            adventureView.setVisibility(View.VISIBLE);

        }
        // Runs once after the 32 s wait, whether or not the user accepted, unless a newer
        // invitation has replaced it. The UI changes are
        // posted through mHandle, so they do not run on the executor's thread.
        mFinishTask = new Runnable() {
            @Override
            public void run() {
                if ((mHandle != null) && (mContext != null) && (mFinishTask == this)) {
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            name.setText("发起者结束了游戏，赶紧开启下一局游戏吧!");
                            accept.setVisibility(View.GONE);
                            ignore.setVisibility(View.GONE);
                            // Five seconds after the notice, the banner is hidden only if the
                            // accept button is not showing. A newer invitation that made its
                            // buttons visible again keeps the banner up.
                            mHandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if ((mAdventureView != null) && (!accept.isShown())) {
                                        mAdventureView.setVisibility(View.GONE);
                                    }
                                }
                            }, 5000);
                        }
                    });

                }
            }
        };
        //开始倒计时,32s
        TaskExecutor.getInstance().schedule(mFinishTask, (15 * 2 + 2) * 1000);
    }

    // 响应确定后进行的操作
    private void whenAcceptAdventureOk(AdRespone respone, TextView name, String nameString, String type, TextView accept, TextView ignore) {
        // Acts only on a success code with data present. Otherwise the banner stays as it was with
        // both buttons. When op_flag is set the user has joined: the tip is toasted, the text
        // switches to waiting, and the buttons are hidden. When op_flag is clear the tip is
        // toasted and the banner is hidden.
        if (respone != null && respone.code == ResponseCode.NYX_CODE_SUCCESS && respone.data != null) {
            if (respone.data.op_flag) {
                ToastUtil.showToast(respone.data.tip);
                String nameContent = "你已参加" + nameString + "发起的" + type + "，请耐心等待发起者开启游戏.....";
                name.setText(nameContent);
                accept.setVisibility(View.GONE);
                ignore.setVisibility(View.GONE);
            } else {
                ToastUtil.showToast(respone.data.tip);
                if (mAdventureView != null) {
                    mAdventureView.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Builds the lobby and starts a one-second Timer after a one-second delay. Trace: tick 1 takes
     * 30 to 29 and polls; ticks with counts 27, 24 … 3, 0 also poll; tick 30 takes 1 to 0; tick 31
     * sees 0, cancels the timer and decides. The decision is to start if more than one player is
     * listed, or otherwise to end the round. The caller must show the returned dialog.
     */
    public Dialog createAdventurePrepareDialog() {
        mPrepareCount = 30;
        mPreaparePlayers = new ArrayList<>();
        final Dialog dialog = new Dialog(mContext, R.style.title_message_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_with_adventure_prepare, null, false);
        dialog.setContentView(view);
        final GridView gridview = (GridView) view.findViewById(R.id.gridview);
        final TextView time = (TextView) view.findViewById(com.l99.R.id.time);
        final Button start = (Button) view.findViewById(R.id.start);
        final TextView title = (TextView) view.findViewById(R.id.truth);
        title.setText(mType == 0 ? "真心话" : "大冒险");
        final PrepareAdapter mAdapter = new PrepareAdapter();
        gridview.setAdapter(mAdapter);
        // The Timer runs on its own thread. It is cancelled by the start button, by a confirmed
        // exit, by a cleared context, or when the countdown runs out.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The context was cleared by removeContext, so the lobby stops without touching
                // any views.
                if (mContext == null) {
                    timer.cancel();
                    return;
                }
                if (mPrepareCount < 1) {
                    timer.cancel();
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            //如果准备好的人数大于1，关闭dialog并开始游戏，否则结束游戏
                            if (mPreaparePlayers.size() > 1) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                startAdventure();
                            } else {
                                // The "nobody joined" toast appears only when the start button is
                                // still disabled.
                                if (!start.isEnabled()) {
                                    //没人参加
                                    ToastUtil.showToast("很遗憾没人参加");
                                }
                                // The server round is ended before the lobby closes, so the room
                                // does not stay in the prepare state.
                                finishGame();
                                dialog.dismiss();
                            }
                        }
                    });
                }
                // This decrement still runs on the final tick, taking the count to -1. The posted
                // display update clamps it back to 0.
                mPrepareCount--;
                //设置时间不能小于0
                time.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPrepareCount < 0) {
                            mPrepareCount = 0;
                        }
                        time.setText(mPrepareCount + "秒");
                    }
                });
                //29s开始请求参加人数，30s如果预计参加人数大于1，则自动开始
                if (mPrepareCount == 29 || mPrepareCount % 3 == 0) {
                    // The fetch is enqueued from the Handler's thread rather than the Timer
                    // thread. The result goes to whenRequestPlayerOk.
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            ApiClient.getInstance().fetchTruthMember(mTopicName).enqueue(new BaseApiCallback<AdRespone>() {
                                @Override
                                public void onResponse(Call<AdRespone> call, Response<AdRespone> response) {
                                    whenRequestPlayerOk(response.body(), mAdapter, gridview, start);
                                }
                            });
                        }
                    });

                }
            }
        }, 1000, 1000);
        // A manual start cancels the timer first, so the countdown cannot also call startAdventure
        // for the same lobby.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                CommonUtils.trackEvent("kaiqiyouxi");
                dialog.dismiss();
                startAdventure();
            }
        });
        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareCancel(dialog, timer);
            }
        });
        // Back on key release asks for confirmation. Returning true for every key means back never
        // closes the lobby directly.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    prepareCancel(dialog, timer);
                }
                return true;
            }
        });
        return dialog;
    }

    // 开始游戏
    private void startAdventure() {
        // The server picks the players and the chosen one. On a success code with data, the count,
        // player list and chosen player are broadcast as a result message. Failures send nothing.
        ApiClient.getInstance().startTruth(mTopicName).enqueue(new BaseApiCallback<AdRespone>() {
            @Override
            public void onResponse(Call<AdRespone> call, Response<AdRespone> response) {
                AdRespone respone = response.body();
                if (respone != null && respone.code == ResponseCode.NYX_CODE_SUCCESS && respone.data != null) {
                    //广播游戏结果
                    AdResultMessageBody body = new AdResultMessageBody();
                    body.setNumber(respone.data.number);
                    body.setPlayers(respone.data.players);
                    body.setLuckyGuy(respone.data.luckyGuy);
                    MqMsgSendHelper.sendResultAdventureMqMsg(body, mMainType, mTopicName);
                }
            }
        });
    }

    /**
     * Closing needs confirmation. On confirm, the lobby is closed, the countdown is stopped and
     * the server round is ended. Declining leaves the lobby and its timer running.
     */
    private void prepareCancel(final Dialog dialog, final Timer timer) {
        DialogHelper.showAdTwoButtonDialog(mContext, "真的要结束这局游戏吗?", new ConfirmListener2() {
            @Override
            public void confirmListener() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (timer != null) {
                    timer.cancel();
                }
                finishGame();
            }
        }, null).show();
    }

    /**
     * The list is refreshed only when the server reports strictly more players. For example,
     * holding 2 and receiving 2 changes nothing, while receiving 3 replaces the list. Once more
     * than one player is listed the start button is enabled, and nothing here disables it again.
     */
    private void whenRequestPlayerOk(AdRespone respone, PrepareAdapter mAdapter, GridView gridview, Button start) {
        if (respone != null && respone.code == ResponseCode.NYX_CODE_SUCCESS && respone.data != null && respone.data.players != null) {
            //防止当人数少也进行刷新操作
            if (respone.data.players.size() <= mPreaparePlayers.size()) {
                return;
            }
            mPreaparePlayers.clear();
            mPreaparePlayers.addAll(respone.data.players);
            mAdapter.notifyDataSetChanged();
            if (gridview.getVisibility() == View.GONE) {
                gridview.setVisibility(View.VISIBLE);
            }
            if (mPreaparePlayers.size() > 1) {
                start.setEnabled(true);
            }

        }

    }

    /**
     * Reads the shared lobby list directly, so clear, addAll and notify in whenRequestPlayerOk are
     * enough to redraw the grid. Each cell shows only the player's avatar.
     */
    private class PrepareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPreaparePlayers.size();
        }

        @Override
        public AdRespone.Player getItem(int i) {
            return mPreaparePlayers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_with_adventure_arver, null);
            SimpleDraweeView iamageview = (SimpleDraweeView) v.findViewById(R.id.iamgeview);
            ImageLoader.displayServerImage(iamageview, mPreaparePlayers.get(i).photo_path);
            return v;
        }
    }

    /**
     * Opens when a result message is received. It hides the banner, returns early if a wheel is
     * already counting down, and returns if the current user is not among the players. Otherwise
     * it fills the wheel with names and default avatars, loads real avatars asynchronously, counts
     * down from 3 and then spins.
     */
    public void createAdventureWheelDialog(ChatMsgExt chatMsg) {
        if (mAdventureView != null) {
            mAdventureView.setVisibility(View.GONE);
        }
        //限定倒计时还在进行中的Dialog只能弹出一个
        if (mWheelViewCount > 0) {
            return;
        }
        // Trace: tick 1 takes 3 to 2 and shows 2; tick 2 takes 2 to 1 and shows 1; tick 3 sees 1,
        // cancels the timer, posts the spin, then takes 1 to 0 and shows 0. The spin therefore
        // starts about three seconds after setup.
        mWheelViewCount = 3;
        final Dialog dialog = new Dialog(mContext, R.style.title_message_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_with_adventure_wheel, null, false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DoveboxApp.screenWidth * 4 / 5;
        dialog.getWindow().setAttributes(lp);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheel);
        final TextView time = (TextView) view.findViewById(com.l99.R.id.time);
        final TextView title = (TextView) view.findViewById(R.id.truth);
        title.setText(mType == 0 ? "真心话" : "大冒险");
        AdResultMessageBody body = (AdResultMessageBody) chatMsg.getBodyInstance();
        //直接判断用户是否可以进入游戏，当用户在玩家列表中才显示
        if (body.getPlayers() != null && DoveboxApp.getInstance().getCurrentUser() != null) {
            long id = DoveboxApp.getInstance().getCurrentUser().account_id;
            int j = 0;
            for (; j < body.getPlayers().size(); j++) {
                AdRespone.Player player = body.getPlayers().get(j);
                if ((player != null) && (id == player.account_id)) {
                    break;
                }
            }
            // The loop ran to the end without a match. Resetting the count releases the
            // single-wheel guard before returning, so a later result message can still open a
            // wheel.
            if (j == body.getPlayers().size()) {
                mWheelViewCount = 0;
                return;
            }
        }
        mLuckGuy = body.getLuckyGuy();
        final int length = body.getPlayers().size();
        mWheelViewPlayerNames = new String[length];
        final Bitmap[] bitmaps = new Bitmap[length];
        // One decoded default avatar fills every slot, so the wheel can draw at once before any
        // real avatar arrives.
        final Bitmap mPlayPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_avatar_big);
        for (int i = 0; i < length; i++) {
            AdRespone.Player player = body.getPlayers().get(i);
            mWheelViewPlayerNames[i] = player.name;
            if (player.account_id == mLuckGuy.account_id) {
                mLuckGuyIndex = i;
            }
            bitmaps[i] = mPlayPhoto;
            String PhotoPath = player.photo_path;
            // Paths without an http prefix are turned into small avatar URLs. http and https URLs
            // are used as they are.
            if (!PhotoPath.startsWith("http")) {
                PhotoPath = AvatarUrlBuilder.getSmallUrl(PhotoPath);
            }
            final int index = i;
            // Each player's avatar is fetched and decoded through Fresco's pipeline. The
            // subscriber runs on TaskExecutor's executor and posts to the main thread, which
            // writes only that player's slot and redraws with the full arrays. A failed load
            // leaves the default avatar in place.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(PhotoPath)).build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
                    .fetchDecodedImage(request, mContext);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    final Bitmap finalBitmap = bitmap;
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            bitmaps[index] = finalBitmap;
                            wheelView.setData(mWheelViewPlayerNames, bitmaps);
                            wheelView.invalidate();

                        }
                    });
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, TaskExecutor.getInstance().getExecutor());

        }
        // This first draw uses the default avatars. Later loads replace slots one at a time.
        wheelView.setData(mWheelViewPlayerNames, bitmaps);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mContext == null) {
                    timer.cancel();
                    return;
                }
                // Stopping at a count below 2 is what makes three ticks the wait before the spin.
                if (mWheelViewCount < 2) {
                    timer.cancel();
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            startAnimal(dialog, wheelView);
                        }
                    });
                }
                mWheelViewCount--;
                //设置时间不能小于0
                time.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWheelViewCount < 0) {
                            time.setText("0");
                        } else {
                            time.setText(mWheelViewCount + "");
                        }
                    }
                });
            }
        }, 1000, 1000);
        // Both the exit button and back go through wheelCancel. Returning true below means back
        // never closes the dialog by itself.
        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelCancel(dialog, timer);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    wheelCancel(dialog, timer);
                }
                return true;
            }
        });
        // The dialog is shown only while the activity is alive. The countdown has already started
        // either way.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Only closes the dialog and stops the countdown after confirmation. mWheelViewCount is reset
     * so later wheel dialogs can open.
     */
    private void wheelCancel(final Dialog dialog, final Timer timer) {
        // Declining the confirmation leaves the countdown running, so the spin and the result
        // dialog still follow.
        DialogHelper.showAdTwoButtonDialog(mContext, "真的要取消对话框吗?", new ConfirmListener2() {
            @Override
            public void confirmListener() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                //销毁定时器
                if (timer != null) {
                    timer.cancel();
                }
                mWheelViewCount = 0;
            }
        }, null).show();
    }

    /**
     * Spins the wheel about its centre for 2.5 s with an accelerate-decelerate curve, and
     * fillAfter keeps the final angle. The angle is four full turns minus the chosen index times
     * degrees per player, where degrees is 360, or 180 for exactly two players. For example, with
     * 4 players and index 2 the angle is 1440 − 90·2 = 1260; with 2 players and index 1 it is 1440
     * − 90 = 1350.
     */
    private void startAnimal(final Dialog dialog, View view) {
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        float mCurrentDegrees;
        float degrees = 360;
        //当用户为两个人时
        if (mWheelViewPlayerNames.length == 2)
            degrees = 180;
        mCurrentDegrees = 360 * 4 - (degrees / mWheelViewPlayerNames.length) * mLuckGuyIndex;
        /**
         * 初始化转盘角度
         *
         */
        Animation RotateAnimation = new RotateAnimation(0, mCurrentDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation.setDuration(2500);
        RotateAnimation.setFillAfter(true);
        RotateAnimation.setInterpolator(interpolator);
        view.startAnimation(RotateAnimation);
        RotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // View animation callbacks arrive on the UI thread, so this Handler posts the
                // close-and-show step there one second after the wheel stops.
                final Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // removeContext has run, so no dialog work is done.
                        if (mContext == null) {
                            return;
                        }
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            dialog.dismiss();
                        }
                        // The result dialog is built whenever the context is still set. It checks
                        // whether the activity is finishing before showing.
                        createAdventureResultDialog();
                    }
                }, 1000);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Shows the chosen player's avatar and name with a prompt for the game type. Confirm asks the
     * server for the right to set the question. On a success code the tip is toasted, and when
     * op_flag is set the question dialog opens. If the chosen player is the current user, confirm
     * is hidden and a waiting message replaces the prompt.
     */
    public void createAdventureResultDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.title_message_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_with_adventure_result, null, false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DoveboxApp.screenWidth * 4 / 5;
        dialog.getWindow().setAttributes(lp);

        SimpleDraweeView iamgeview = (SimpleDraweeView) view.findViewById(R.id.iamgeview);
        TextView tv1 = (TextView) view.findViewById(R.id.textview);
        TextView tv2 = (TextView) view.findViewById(R.id.textview01);
        View confirm = view.findViewById(R.id.button);
        ImageLoader.displayServerImageB(iamgeview, mLuckGuy.photo_path);
        tv1.setText("*" + mLuckGuy.name + "*悲剧了！");
        tv2.setText((mType == 0) ? "快给TA出一道真心话的题吧~" : "快给TA出一道大冒险的题吧~");
        //当有抽中自己时，显示是否移除掉确定按钮，添加等待其他人出题
        if (DoveboxApp.getInstance().getCurrentUser() != null && mLuckGuy.account_id == DoveboxApp.getInstance().getCurrentUser().account_id) {
            confirm.setVisibility(View.GONE);
            tv2.setText("我被转盘抽中了！等待其他人给我出题~");
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.trackEvent("yaochuti");
                dialog.dismiss();
                ApiClient.getInstance().truthChuti(mTopicName, mIsAnonymous).enqueue(new BaseApiCallback<AdRespone>() {
                    @Override
                    public void onResponse(Call<AdRespone> call, Response<AdRespone> response) {
                        AdRespone respone = response.body();
                        if (respone != null && respone.code == ResponseCode.NYX_CODE_SUCCESS && respone.data != null) {
                            ToastUtil.showToast(respone.data.tip);
                            if (respone.data.op_flag) {
                                //请求成功，进入出题环节
                                createAdventureQuestionDialog();

                            }
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultCancel(dialog);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    resultCancel(dialog);
                }
                return true;
            }
        });

        if (mContext != null && !((Activity) mContext).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The chosen player can close the result at once, since there is nothing for them to do.
     * Everyone else must confirm before it closes.
     */
    private void resultCancel(final Dialog dialog) {
        //当有抽中自己时，显示直接消失，否则提示是否移除掉
        if (DoveboxApp.getInstance().getCurrentUser() != null && mLuckGuy.account_id == DoveboxApp.getInstance().getCurrentUser().account_id) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            DialogHelper.showAdTwoButtonDialog(mContext, "真的要取消对话框吗?", new ConfirmListener2() {
                @Override
                public void confirmListener() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, null).show();
        }
    }

    /**
     * Resets the cursor and page, then builds two ViewPager pages: a server-fed question list and
     * a text field. Tapping a list item sends it straight away. The bottom button either loads
     * another page of questions or sends the typed text. The first page is requested before the
     * dialog shows, and the list fills when the response arrives.
     */
    public void createAdventureQuestionDialog() {
        mStartId = null;
        mQuestionType = 0;
        final Dialog dialog = new Dialog(mContext, R.style.title_message_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_with_adventure_question, null, false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DoveboxApp.screenWidth * 4 / 5;
        dialog.getWindow().setAttributes(lp);
        final Button mQuestionBtn = (Button) view.findViewById(R.id.button);
        TextView name = (TextView) view.findViewById(R.id.name);
        View question01View = view.findViewById(R.id.question01);
        View question02View = view.findViewById(R.id.question02);
        final View panel01 = view.findViewById(R.id.view01);
        final View panel02 = view.findViewById(R.id.view02);
        name.setText("给‘" + mLuckGuy.name + "’出题");
        //准备好两个页面,一个是问题列表,另一个是自己写问题
        View[] mViews = new View[2];
        ListView mQuestionListview = new ListView(mContext);
        mQuestionListview.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mQuestionListview.setDividerHeight(17);
        final List<String> questions = new ArrayList<>();
        final QuestionAdapter mQuestionAdapter = new QuestionAdapter(questions);
        mQuestionListview.setAdapter(mQuestionAdapter);
        View editTextView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_with_adventure_question_editview, null);
        final EditText editText = (EditText) editTextView.findViewById(R.id.edittext);
        mViews[0] = mQuestionListview;
        mViews[1] = editTextView;
        final ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ViewAdapter(mViews));
        // Page 0 labels the button "another batch" and page 1 labels it "confirm". Each page also
        // shows its own indicator panel.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                mQuestionType = i;
                if (mQuestionType == 0) {
                    mQuestionBtn.setText("换一批");
                    panel01.setVisibility(View.VISIBLE);
                    panel02.setVisibility(View.GONE);
                } else if (mQuestionType == 1) {
                    mQuestionBtn.setText("确定");
                    panel01.setVisibility(View.GONE);
                    panel02.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        question01View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(0);
            }
        });
        question02View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.trackEvent("zijixieyidao");
                mViewPager.setCurrentItem(1);
            }
        });

        mQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the list page the button requests the next page from the current cursor. On
                // the text page it sends the typed question.
                if (mQuestionType == 0) {
                    requestAdventure(questions, mQuestionAdapter);
                } else if (mQuestionType == 1) {
                    String string = editText.getText().toString();
                    // Text that is empty or only whitespace is refused. Otherwise the untrimmed
                    // text is sent.
                    if (string.trim().equals("")) {
                        ToastUtil.showToast("问题不能为空哦~");
                    } else {
                        dialog.dismiss();
                        sendQuestionAdventureMsg(string);
                    }
                }
            }
        });
        mQuestionListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item text is read from the shared list rather than from the adapter's
                // getItem.
                dialog.dismiss();
                sendQuestionAdventureMsg(questions.get(i));
            }
        });

        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.trackEvent("chutiguanbi");
                questionCancel(dialog);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    questionCancel(dialog);
                }
                // Returning true consumes back, so it never closes the dialog directly; other keys
                // still reach the question field.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
        // The first load runs with a null cursor because mStartId was reset at the top of this
        // method.
        requestAdventure(questions, mQuestionAdapter);
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Fetches a question page for the current type from the cursor. The response is handled by
     * whenRequestAdventureOk, which fills the shared list.
     */
    private void requestAdventure(final List<String> questions, final QuestionAdapter mQuestionAdapter) {
        ApiClient.getInstance().fetchQuestionList(mStartId, mType).enqueue(new BaseApiCallback<AdRespone>() {
            @Override
            public void onResponse(Call<AdRespone> call, Response<AdRespone> response) {
                whenRequestAdventureOk(response.body(), questions, mQuestionAdapter);
            }
        });

    }

    /**
     * A confirmed close only dismisses the dialog. No server call or message is sent, so no
     * question reaches the chosen player.
     */
    private void questionCancel(final Dialog dialog) {
        DialogHelper.showAdTwoButtonDialog(mContext, "真的要放过TA吗?", new ConfirmListener2() {
            @Override
            public void confirmListener() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        }, null).show();
    }

    /**
     * Broadcasts the game type, the question text and the chosen player to the topic. This step
     * makes no server request.
     */
    private void sendQuestionAdventureMsg(String question) {
        AdQuestionMessageBody body = new AdQuestionMessageBody();
        body.setType(mType);
        body.setQuestion(question);
        body.setPlayer(mLuckGuy);
        MqMsgSendHelper.sendQuestionAdventureMqMsg(body, mMainType, mTopicName);
    }

    //清除房间
    private void finishGame() {
        // The server's reply is ignored, so a failed end request is not reported.
        ApiClient.getInstance().endTruth(mTopicName).enqueue(new BaseApiCallback<AdRespone>() {
            @Override
            public void onResponse(Call<AdRespone> call, Response<AdRespone> response) {

            }
        });
    }

    /**
     * A non-empty page advances the cursor to the returned startId and replaces the shown list. An
     * empty or null page keeps the current list and cursor and toasts that the end was reached and
     * the user should write their own question. Error codes change nothing.
     */
    private void whenRequestAdventureOk(AdRespone respone, List<String> questions, QuestionAdapter mQuestionAdapter) {
        if (respone != null && respone.code == ResponseCode.NYX_CODE_SUCCESS && respone.data != null) {
            if (respone.data.questions != null && respone.data.questions.size() != 0) {
                mStartId = respone.data.startId;
                questions.clear();
                for (AdRespone.Question q : respone.data.questions) {
                    questions.add(q.question);
                }
                mQuestionAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast("已经到底了哦~自己写问题吧");
            }
        }
    }

    /**
     * Holds the same list instance the dialog fills, so notifyDataSetChanged is enough to refresh
     * it. Rows are numbered from 1, for example "1、 question".
     */
    class QuestionAdapter extends BaseAdapter {
        List<String> mQuestions;

        public QuestionAdapter(List<String> questions) {
            mQuestions = questions;
        }

        @Override
        public int getCount() {
            return mQuestions.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView mQuestionTV = new TextView(mContext);
            mQuestionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            String string = mQuestions.get(i);
            mQuestionTV.setText((i + 1) + "、 " + string);
            return mQuestionTV;
        }
    }

    /**
     * Serves a fixed array of pre-built page views. instantiateItem attaches a view and
     * destroyItem detaches it. Pages are matched by identity, because the returned key is the view
     * itself.
     */
    class ViewAdapter extends PagerAdapter {
        View[] mView;

        public ViewAdapter(View[] view) {
            mView = view;
        }

        @Override
        public int getCount() {
            return mView.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mView[position];
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mView[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
