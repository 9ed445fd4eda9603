/*
 * Started service that keeps two overlay windows above other apps during a game live: a draggable
 * toolbar and a draggable danmaku strip that renders chat messages arriving over MQTT. onCreate
 * inflates both windows, adds them to the WindowManager, binds their children and installs the
 * drag handlers, in that order. Each start command registers the service as an MQTT listener,
 * reads the orientation extra and toggles the picture stream. onDestroy removes both windows,
 * unregisters and toggles the stream again. Certain system notices for the current live group make
 * the service stop itself, which runs that teardown.
 */
package com.l99.live;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.text.DensityUtils;
import com.l99.live.push.CSLiveShowStreamingActivity;
import com.l99.live.push.LiveStreamHelper;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.entity.GroupChatSystemNotice;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;

import java.io.Serializable;

import master.flame.danmaku.ui.widget.DanmakuView;

public class GameLiveService extends Service implements View.OnClickListener, MQTTMessageListener {
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatParams;
    private View closeButton;
    private View toolbar;
    private View homeButton;
    private View danmuToggle;
    private View buttonGroup;
    private View statusView;
    private DanmakuView danmuRenderer;
    private View danmuView;
    private master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext;
    private WindowManager.LayoutParams danmuParams;
    /**
     * Decides which anchor screen the home button brings back.
     */
    private boolean isLandscape;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MQTTAgent.getInstance().registerMsgListener(this);
        // A null intent, as after the system restarts the service, counts as portrait.
        isLandscape = intent != null && intent.getBooleanExtra("isLandOrientation", false);
        LiveStreamHelper.togglePictureStream();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Both windows were added in onCreate, so they are removed here before the listener and
        // stream are released.
        windowManager.removeView(floatView);
        windowManager.removeView(danmuView);
        MQTTAgent.getInstance().unRegisterMsgListener(this);
        LiveStreamHelper.togglePictureStream();
        super.onDestroy();
    }

    /**
     * The order matters: the windows must be inflated before bindViews looks up their children,
     * and the toolbar and danmaku root must be bound before drag listeners are attached to them.
     */
    private void initViews() {
        createWindows();
        bindViews();
        setupTouchListeners();
    }

    private void bindViews() {
        closeButton = floatView.findViewById(R.id.close);
        homeButton = floatView.findViewById(R.id.home);
        toolbar = floatView.findViewById(R.id.toolbar);
        statusView = floatView.findViewById(R.id.status);
        danmuToggle = floatView.findViewById(R.id.danmu_toggle);
        danmuRenderer = (DanmakuView) danmuView.findViewById(R.id.danmu);
        // The context made from the renderer is kept with it, and onMsgArrived passes both to
        // DanmakuHelper.
        danmakuContext = DanmakuHelper.createDanmakuContext(danmuRenderer, 2);
        buttonGroup = floatView.findViewById(R.id.btn_group);
        closeButton.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        danmuToggle.setOnClickListener(this);
        // Collapsed at first, so only the status view shows until the toolbar is tapped.
        buttonGroup.setVisibility(View.GONE);

    }


    /**
     * The danmaku window is 50dp tall at the top-left origin, and the floating toolbar window
     * starts 58dp down from the top.
     */
    private void createWindows() {
        floatView = LayoutInflater.from(getApplication()).inflate(R.layout.game_float_layout, null, false);
        danmuView = LayoutInflater.from(getApplication()).inflate(R.layout.game_danmu_layout, null, false);
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        danmuParams = createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        danmuParams.height = DensityUtils.dpToPx(50);

        windowManager.addView(danmuView, danmuParams);
        floatParams = createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        floatParams.y = DensityUtils.dpToPx(58);

        windowManager.addView(floatView, floatParams);
    }

    @NonNull
    private WindowManager.LayoutParams createLayoutParams(int w, int h) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // System-alert windows need the overlay permission. Because the window is not focusable,
        // key input still reaches the app underneath.
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.LEFT | Gravity.TOP;//调整悬浮窗口至左上角
        lp.x = 0;
        //以屏幕左上角为原点，设置x、y初始值
        lp.y = 0;
        //设置悬浮窗口长宽数据
        lp.width = w;
        lp.height = h;
        return lp;
    }

    private void setupTouchListeners() {
        toolbar.setOnTouchListener(createDragListener(floatParams, floatView));
        danmuView.setOnTouchListener(createDragListener(danmuParams, danmuView));
    }


    @NonNull
    private View.OnTouchListener createDragListener(final WindowManager.LayoutParams params, final View target) {
        return new View.OnTouchListener() {
            //按下时的坐标
            int downX;
            int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                params.x = (int) event.getRawX() - target.getMeasuredWidth() / 2;
                //设置Y坐标，减去状态栏高度
                params.y = (int) event.getRawY() - target.getMeasuredHeight() / 2 - DoveboxApp.statusBarHeight;
                //刷新
                windowManager.updateViewLayout(target, params);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        int upX = (int) event.getRawX();    //抬起时的X坐标
                        int upY = (int) event.getRawY();    //抬起时的y坐标
                        if (Math.abs(downX - upX) > 10) {
                            //拖拽事件
                            return true;
                        }
                        if (Math.abs(downY - upY) > 10) {
                            return true;
                        }
                        break;
                }
                return false;
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Close collapses the button group back to the status view, and tapping the toolbar
        // expands it.
        if (v == closeButton) {
            buttonGroup.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
        } else if (v == toolbar) {
            buttonGroup.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
        } else if (v == homeButton) {
            // A service context requires NEW_TASK to start an activity; REORDER_TO_FRONT brings an
            // existing anchor screen forward instead of stacking a new one.
            if (isLandscape) {
                Intent intent1 = new Intent(getApplicationContext(), GameLiveAnchorActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            } else {
                Intent intent = new Intent(getApplicationContext(), CSLiveShowStreamingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (v == danmuToggle) {
            // Toggles the danmaku window and swaps the toggle icon to match; isShown is false
            // while the window's root is hidden.
            if (danmuView.isShown()) {
                danmuView.setVisibility(View.GONE);
                danmuToggle.setBackgroundResource(R.drawable.icon_danmu_close);
            } else {
                danmuView.setVisibility(View.VISIBLE);
                danmuToggle.setBackgroundResource(R.drawable.icon_danmu_open);

            }
        }
    }

    @Override
    public void onMsgArrived(EventMsgArrived mea) {
        // Every arriving message is offered to the danmaku renderer before the system-notice
        // check.
        DanmakuHelper.showChatDanmaku(mea, danmuRenderer, danmakuContext, false);
        Serializable monkeyKinMsg = mea.getMonkeyKinMsg();
        if (monkeyKinMsg instanceof GroupChatSystemNotice) {
            GroupChatSystemNotice systemMsg = (GroupChatSystemNotice) monkeyKinMsg;
            // Only notices whose group id equals the current live group id, parsed as an int, are
            // acted on.
            if (systemMsg.getGroupId() == Integer.parseInt(AppSessionState.getInstance().getLiveGroupId())) {
                switch (systemMsg.getType()) {
                    // Notice types 14, 26 and 29 stop the service, and onDestroy then tears down
                    // the overlays.
                    case 14:
                    case 26:
                    case 29:
                        stopSelf();
                        break;
                }
            }
        }
    }

    /**
     * The remaining MQTT callbacks are left empty; only arriving messages matter here.
     */
    @Override
    public void onCommandSend(EventCommand eventCommand) {

    }

    @Override
    public void onMsgSend(EventMsgSend ems) {

    }

    @Override
    public void onConnect(EventConnect ec) {

    }

    @Override
    public void onDisconnect(EventConnectionLos ecl) {

    }
}
