/*
 * Shows a broadcast feed list with a looping banner above it, and switches the list between the
 * live hall and other feed types. Non-hall types and the banner (type 3) are loaded over HTTP
 * through loadBroadcasts and routed by onBroadcastLoaded. Hall messages arrive over MQTT:
 * onMsgArrived reposts each batch as a MessageFeed on EventBus, and the main-thread subscriber
 * either replaces or prepends the list, or queues live items in pendingMsgs. A single-worker
 * executor then drains that queue at a paced rate into MainHandler, which appends items through
 * addNewMessage. The static hallType and the shared endId/latestMsgId cursors decide which of
 * these paths each refresh and feed takes, and onAttach must have set activity before onCreateView
 * binds the views.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.BroadcastInfoData;
import com.l99.api.nyx.data.BroadcastInfoResponse;
import com.l99.api.nyx.data.RedPacketRainRespone;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.image2.Logger;
import com.l99.notify.AtMeSelectedEvent;
import com.l99.notify.RedPacketEvent;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.FeedItem;
import com.l99.notify.feed.MessageFeed;
import com.l99.notify.feed.ShowFilter;
import com.l99.notify.feed.ShowFlags;
import com.l99.notify.feed.TimestampHolder;
import com.l99.chat.group.IntHolder;
import com.l99.chat.text.IndexHolder;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.interfaces.DialogClickListener;
import com.l99.interfaces.OnItemLongClickListener;
import com.l99.ui.index.adapter.MyHallLoopViewPagerAdatper;
import com.l99.ui.index.adapter.BroadcastAdapter;
import com.l99.ui.post.activity.PublishBroadcastActivity;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.DotsLinearLayout;
import com.l99.widget.ToastUtil;
import com.l99.widget.looperviewpagerall.CSLooperViewPager;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.entity.MqBigHallMsg;
import com.calmeto.mqttsdk.entity.AllNotiMsgInfo;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class HallFragment extends Fragment implements XRecyclerView.LoadingListener, MQTTMessageListener {

    /**
     * Receives effect items parsed from live hall batches; cleared in onDestroyView so no
     * callbacks reach a torn-down host.
     */
    OnEffectListener effectListener;

    public void setEffectListener(OnEffectListener effectListener) {
        this.effectListener = effectListener;
    }

    public interface OnEffectListener {
        void onEffectReceived(BroadcastInfoData.Effect effect);
    }

    /**
     * Static, so the static MainHandler can read it and the value survives fragment instances. In
     * this class it is assigned only by the at-me click, and onRefresh and the feed handler branch
     * on it.
     */
    public static int hallType = 0; //0: 大厅 1:系统通知 4:我的消息 5:@我

    private View rootView;
    private View viewPagerContainer;
    private CSLooperViewPager loopViewPager;
    private DotsLinearLayout dotsLayout;
    private MyHallLoopViewPagerAdatper loopAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TextView toBottomText;
    private View noMoreView;
    private View publishButton;
    /**
     * Static flag that the at-me click sets to false.
     */
    public  static boolean showBroadcast=true;

    private LinearLayoutManager layoutManager;
    /**
     * Starts true so the first live messages make the list follow the newest item; checkAtBottom
     * recomputes it when scrolling stops.
     */
    private boolean atBottom = true;
    private XRecyclerView recyclerView;

    private RecyclerView.Adapter listAdapter;
    private Activity activity;
    private FragmentManager fragmentManager;
    private TextView atMeNumView;

    /**
     * Last selected banner page, reused when updateBanner rebuilds the dots so the highlight stays
     * put.
     */
    private int dotPosition;
    /**
     * Number of live messages appended while the user was scrolled up; shown on toBottomText and
     * reset to 0 once checkAtBottom finds the bottom.
     */
    private int newMsgCount;

    /**
     * Set when the banner (type 3) request fails or returns unusable data; the next hall
     * pull-to-refresh then retries loadLatest once.
     */
    private boolean needReload;

    /**
     * Set by onConnect so the following onResumeLoad keeps the current hall list instead of
     * reloading it; consumed (reset) by that call.
     */
    private boolean reconnected;

    /**
     * Prefix joined with the banner background path from the response to build the image URI.
     */
    private static final String imageBaseUrl = AppConfigManager.getPhotoUrl();
    private float touchDx;
    private float touchDy;
    private float touchDownX;
    private float touchDownY;
    /**
     * Set when scrollToPosition targets a row below the visible range; the first onScrolled
     * afterwards aligns pendingScrollPos to the top and clears it.
     */
    private boolean pendingScroll;
    private int pendingScrollPos;


    /**
     * Backing list handed to BroadcastAdapter, ordered oldest first: older pages are inserted at
     * index 0 and live items appended. removeByTimestamp relies on msgId ascending along this
     * order.
     */
    public final List<BroadcastInfoData.BroadcastInfo> messages = new ArrayList<>();
    /**
     * Filled in place by updateBanner so the loop adapter, which holds this same list, sees new
     * contents after notifyDataSetChanged.
     */
    public final List<BroadcastInfoData.BroadcastInfo> bannerList = new ArrayList<>();

    /**
     * Reusable buffer for one parsed hall batch; cleared before each batch, and addBroadcasts
     * copies its elements into messages.
     */
    private final List<BroadcastInfoData.BroadcastInfo> pendingList = new ArrayList<>();
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Shared between the main thread, which appends live items, and the sender task, which removes
     * them; removals also lock the list itself so the empty check and remove(0) happen together.
     */
    private List<BroadcastInfoData.BroadcastInfo> pendingMsgs = Collections.synchronizedList(new LinkedList<BroadcastInfoData.BroadcastInfo>());
    /**
     * One worker thread, so paced delivery tasks run strictly one after another; the queue is
     * unbounded, so tasks are discarded only once the executor has been shut down.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 6, TimeUnit.SECONDS,
            taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Used only as a Runnable submitted to the executor, not started directly; kept so
     * disconnectBigHall can take it back out of the queue.
     */
    private Thread sendThread;
    /**
     * Weak-reference handler; releaseResources nulls it, and onCreateView creates a new one if the
     * instance is reused for a new view.
     */
    private MainHandler handler=new MainHandler(this);
    /**
     * Paging cursors: -1 means no page loaded yet or reset, -2 marks a non-hall type as exhausted;
     * in the hall, endId holds latestMsgId after each feed batch.
     */
    private long startId = -1;
    private long endId = -1;
    /**
     * Type of the last successful list load (0 for hall feeds); onRefresh compares it to the
     * current type to decide whether a type is already fully loaded.
     */
    private int lastLoadType = -1;
    /**
     * Type currently shown, used to skip switching to the type already on screen.
     */
    private int currentType = 0;
    /**
     * Read id of the first item of the oldest hall batch taken so far; passed to
     * fetchBigHallHistory to request messages older than it.
     */
    private long latestMsgId;
    private boolean connected = false;
    /**
     * Lets a top-flagged live message reload the banner at most once per queued batch; reset to
     * false whenever a new live batch is queued.
     */
    private boolean topAdded = true;
    /**
     * Set by switchType; the sender task checks it after every pacing sleep and drops the rest of
     * the queue. Cleared when the next live batch is queued.
     */
    private boolean switchingType;
    /**
     * Read ids already processed on the live path, so a repeated id in a later batch is skipped;
     * never cleared while the fragment lives.
     */
    private final HashSet<Long> seenIds = new HashSet<>();
    private int lastType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The fragment keeps this view as rootView in bindViews for lazily inflating the
        // empty-state stub.
        View v = inflater.inflate(com.l99.bedchat.R.layout.layout_new_hall_frag, null);
        fragmentManager = getFragmentManager();
        // releaseResources sets the handler to null on view destruction, so a reused instance
        // needs a new one before any message is posted.
        if (handler == null) {
            handler = new MainHandler(this);
        }
        // Order matters: bindViews sets recyclerView, loopViewPager and listAdapter, which
        // setupListeners and setupAtMe use, and initMqtt's first load needs the list in place.
        bindViews(v);
        setupListeners();
        setupAtMe();
        initMqtt();
        return v;
    }

    @Override
    public void onRefresh() {
        lastType = hallType;
        if (needReload && hallType == 0) {
            // 上次banner加载失败，重新加载banner
            needReload = false;
            loadLatest();
        }
        // Example: after switching to type 4 the first load succeeds and the response endId of 0
        // becomes -1, so lastLoadType == 4 and the next pull lands here instead of requesting
        // again.
        if (hallType != 0  //不是大厅消息
                && lastLoadType == lastType //当前切换的类型与上次加载的类型一致
                && (endId == -1 || endId == -2)) { //加载完毕
            endId = -2;
            handler.sendEmptyMessageDelayed(2, 50);
            ToastUtil.showToast(activity.getString(com.l99.bedchat.R.string.no_more_history_data));
            return;
        }
        CommonUtils.trackEvent("hallP_refresh_pull");
        if (hallType != 0) {
            loadBroadcasts(startId, endId, hallType);
        }
        if (hallType == 0 && endId != -1) {
            MQTTAgent.getInstance().fetchBigHallHistory(latestMsgId);
            handler.sendEmptyMessageDelayed(2, 500);
        }
        if (hallType == 0 && endId == -1) {
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }


    /**
     * Starts hall messaging by registering for MQTT callbacks, which also triggers the first load.
     */
    private void initMqtt() {
        registerListener();
    }

    /**
     * Registers this fragment for MQTT callbacks before loading, so feed batches answering
     * loginBigHall are delivered here; also called when switching back to the hall.
     */
    public void registerListener (){
        MQTTAgent.getInstance().registerMsgListener(this);
        onResumeLoad();
    }
    /**
     * Type 3 with both cursors at -1 requests the banner set; onBroadcastLoaded sends type 3 to
     * updateBanner, not to the list.
     */
    private void loadLatest() {
        loadBroadcasts(-1, -1, 3);
    }

    /**
     * Requests one page of 20 items between the cursors for the given type, skipped when the
     * activity is gone or finishing. The type is captured so the callback can route the result; a
     * failure only closes the spinner and, for type 3, marks the banner for reload.
     */
    private void loadBroadcasts(long startId, long endId, final int type) {
        if (activity != null && !activity.isFinishing()) {
            ApiClient.getInstance().fetchBroadcastRange(startId, endId, 20, type).enqueue(new BaseApiCallback<BroadcastInfoResponse>() {
                @Override
                public void onResponse(Call<BroadcastInfoResponse> call, Response<BroadcastInfoResponse> response) {
                    super.onResponse(call, response);
                    onBroadcastLoaded(response.body(), type);
                }

                @Override
                public void onFailure(Call<BroadcastInfoResponse> call, Throwable t) {
                    super.onFailure(call, t);
                    finishLoading();
                    if (type == 3) {
                        needReload = true;
                    }
                }
            });
        }
    }

    /**
     * Scrolls so that the given layout position ends up at the top. Above the visible range a
     * plain scrollToPosition suffices; inside it, the row's child index is position - first, so
     * with first 10 and position 12 the third child's top offset is scrolled away; below it,
     * scrollToPosition only brings the row into view at the bottom, so pendingScroll lets
     * onScrolled finish the alignment.
     */
    private void scrollToPosition(int position) {
        pendingScrollPos = position;
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        final int first = layoutManager.findFirstVisibleItemPosition();
        final int last = layoutManager.findLastVisibleItemPosition();

        if (position <= first) {
            recyclerView.scrollToPosition(position);
        } else if (position <= last) {
            int top = recyclerView.getChildAt(position - first).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(position);
            pendingScroll = true;
        }
    }

    private void setupListeners() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView.setLoadingListener(this);
        // Records drag distances on the banner; returning false leaves the touch events to the
        // pager itself.
        loopViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDx = touchDy = 0;
                        touchDownX = ev.getX();
                        touchDownY = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = ev.getX();
                        float moveY = ev.getY();
                        touchDx = Math.abs(moveX - touchDownX);
                        touchDy = Math.abs(moveY - touchDownY);
                        if (touchDx > touchDy) {
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        toBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.trackEvent("hallP_bottom_click");
                // Scrolls to index itemCount - 1 of the list adapter; skipped on an empty list.
                if(listAdapter.getItemCount()!=0){
                    scrollToPosition(listAdapter.getItemCount()-1);
                }
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing is blocked while a video chat service is running.
                if (VideoChatViewService.isRunning()) {
                    ToastUtil.showToast(DoveboxApp.getInstance().getString(com.l99.bedchat.R.string.video_chat_busy));
                    return;
                }
                CommonUtils.trackEvent("hallP_release_click");
                ActivityNav.startActivity(activity, PublishBroadcastActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        });
        //rec detect scroll state, stop and set toBottom visibility
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state recomputes the bottom flag, so it is not recalculated on
                // every frame of a fling.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                checkAtBottom();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // One-shot completion of the third scrollToPosition case: once the target has been
                // laid out, its child index is the target minus the first visible position, and
                // its top offset is scrolled away; the bounds check skips alignment if it still is
                // not on screen.
                if (pendingScroll) {
                    pendingScroll = false;
                    if (layoutManager == null) {
                        layoutManager = (LinearLayoutManager) HallFragment.this.recyclerView.getLayoutManager();
                    }
                    int first = pendingScrollPos - layoutManager.findFirstVisibleItemPosition();
                    if (first >= 0 && first < HallFragment.this.recyclerView.getChildCount()) {
                        int top = HallFragment.this.recyclerView.getChildAt(first).getTop();
                        HallFragment.this.recyclerView.scrollBy(0, top);
                    }
                    checkAtBottom();
                }
            }
        });
        ((BroadcastAdapter) listAdapter).setItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, final int position) {
                //判断是否在@我的消息页面，是的话显示删除弹窗
                if (hallType == 5) {
                    confirmDelete(position);
                }
            }
        });
    }

    /**
     * The long-pressed position is used directly as an index into messages, guarded by the size
     * check. The item is captured before the dialog opens, so on success it is removed by identity
     * even if the list changed meanwhile; a server refusal shows its message.
     */
    private void confirmDelete(final int position) {
        if (messages.size() > 0 && messages.size() > position) {
            final BroadcastInfoData.BroadcastInfo item = messages.get(position);
            CommonTwoBtnTipsDialogFragment dialogFragment = (CommonTwoBtnTipsDialogFragment) DialogFragmentHelper.showFragment(activity.getFragmentManager(), CommonTwoBtnTipsDialogFragment.class);
            dialogFragment.setMessage("是否删除此条消息?");
            dialogFragment.setConfirmText("删除");
            dialogFragment.setListener(new DialogClickListener() {
                @Override
                public void onConfirmClick() {
                    if (item != null) {
                        ApiClient.getInstance().deleteBroadcastAt(item.id).enqueue(new BaseApiCallback<BaseResponse>() {
                            @Override
                            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                super.onResponse(call, response);
                                if(response!=null&&response.body()!=null) {
                                    if (response.body().isSuccess()) {
                                        messages.remove(item);
                                        listAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showToast(response.body().getMessage());
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelClick() {
                }
            });
        }
    }

    /**
     * Treats the list as at the bottom when the last visible layout position is within one of
     * itemCount + 1. Example: 30 items gives size 31, and a last visible position of 30, 31 or 32
     * counts as bottom, which hides the new-message hint and resets its counter.
     */
    private void checkAtBottom() {
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        int last = layoutManager.findLastVisibleItemPosition();
        int size = listAdapter.getItemCount() + 1;

        if (last == size || last + 1 == size || last - 1 == size) {
            atBottom = true;
            toBottomText.setVisibility(View.GONE);
            newMsgCount = 0;
        } else {
            atBottom = false;
        }
    }

    /**
     * Routes a page result by type: type 3 refreshes the banner and its background, any other type
     * merges into the list. For list types, endId is updated only after addBroadcasts has used the
     * old value, and the empty hint and spinner are handled even when the response was null or
     * failed.
     */
    private void onBroadcastLoaded(BroadcastInfoResponse response, final int type) {
        if (type == 3) {
            if (response != null && response.isSuccess() && response.data != null && response.data.broadcast != null) {
                if (!TextUtils.isEmpty(response.data.background)) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageBaseUrl + response.data.background)).build();
                    // The decoded image is requested through the Fresco pipeline, with the path
                    // itself as caller context.
                    DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline().fetchDecodedImage(request, response.data.background);
                    source.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            // The pipeline's bitmap is only valid during this callback, so it is
                            // copied before being wrapped; a null config falls back to ARGB_8888.
                            if (bitmap != null) {
                                Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
                                if (copy == null) return;
                                final Drawable d = new BitmapDrawable(getResources(), copy);
                                // The subscriber runs on the thread that delivers the result, so
                                // the background is set on the main thread through the handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // setBackground exists from API 16; older versions use
                                        // setBackgroundDrawable.
                                        if (Build.VERSION.SDK_INT >= 16)
                                            viewPagerContainer.setBackground(d);
                                        else
                                            viewPagerContainer.setBackgroundDrawable(d);
                                    }
                                });
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                        }
                    }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
                }
                updateBanner(response);
            } else {
                // An unusable banner response is retried on the next hall pull-to-refresh.
                needReload = true;
            }
        } else {
            if (response != null && response.isSuccess() && response.data != null && response.data.broadcast != null) {
                final List<BroadcastInfoData.BroadcastInfo> newBroadcastInfoList = response.data.broadcast;
                lastLoadType = type;
                addBroadcasts(newBroadcastInfoList);
                // A response endId of 0 is stored as -1, which onRefresh treats as nothing further
                // to load.
                endId = response.data.endId == 0 ? -1 : response.data.endId;
            }
            showNoMoreHint(type);
            finishLoading();
        }
    }

    private void hideEmptyView() {
        // Only hides the hint once the list has content; a still-empty list keeps it.
        if (noMoreView != null && messages.size() > 0) {
            noMoreView.setVisibility(View.GONE);
        }
    }

    private void showNoMoreHint(int type) {
        // Only shows when the type has no further pages (endId -1) and the list is empty. Type 5
        // keeps the initial at-me text, types 0, 1 and 4 pick their own, and any other type gets
        // the generic text.
        if (endId == -1 && messages.size() == 0) {
            if (activity != null && !activity.isFinishing()) {
                int emptyStr = com.l99.bedchat.R.string.no_more_msg_atme;
                switch (type) {
                    case 0://大厅消息
                        emptyStr = com.l99.bedchat.R.string.no_more_msg_hall;
                        break;
                    case 1://系统通知
                        emptyStr = com.l99.bedchat.R.string.no_more_msg_system;
                        break;
                    case 4://我的
                        emptyStr = com.l99.bedchat.R.string.no_more_msg_mine;
                        break;
                    case 5:
                        break;
                    default:
                        emptyStr = com.l99.bedchat.R.string.hall_warm_no_more_message;
                        break;
                }
                // ViewStub.inflate replaces the stub in the hierarchy, so it runs once and later
                // calls reuse noMoreView.
                if (noMoreView == null) {
                    ViewStub viewStub = (ViewStub) rootView.findViewById(com.l99.bedchat.R.id.emptyViewStub);
                    noMoreView = viewStub.inflate();
                    viewStub.setVisibility(View.VISIBLE);
                }
                noMoreView.setVisibility(View.VISIBLE);
                TextView textView = (TextView) noMoreView.findViewById(com.l99.bedchat.R.id.nomoredesc);
                textView.setText(emptyStr);
            }
        }
    }

    /**
     * Ends the pull-to-refresh animation; the null check covers delayed handler messages and
     * network callbacks arriving after the view is gone.
     */
    private void finishLoading() {
        if(recyclerView!=null){
            recyclerView.refreshComplete();
        }
    }

    /**
     * Merges a page into messages using endId as it was before this response: -1 means a fresh
     * load, so the list is replaced; otherwise the page is older history and is inserted at the
     * top.
     */
    private void addBroadcasts(List<BroadcastInfoData.BroadcastInfo> infoList) {
        if (endId == -1) {
            messages.clear();
        }
        if(infoList.size()>0)
        messages.addAll(0, infoList);

        hideEmptyView();
        if (listAdapter == null) {
            listAdapter = new BroadcastAdapter(activity, messages);
            recyclerView.setAdapter(listAdapter);
        } else {
            ((BroadcastAdapter) listAdapter).setData(messages);
        }
        recyclerView.requestFocusFromTouch();

        // For every type, a fresh load scrolls to messages.size(), the end of the list; a
        // prepended page of 20 scrolls to 21, keeping the item that was on top before the insert
        // in view.
        int position;
        if (hallType == 0) {
            if (endId != -1) {
                position = infoList.size() + 1;
            } else {
                position = messages.size() + 1 - 1;
            }
        } else {
            if (endId != -1) {
                position = infoList.size() + 1;
            } else {
                position = messages.size() + 1 - 1;
            }

        }
        scrollToPosition(position);
    }

    /**
     * Tapping the at-me count switches the list to type 5, sets the static flags, and announces
     * the selection on EventBus before switching.
     */
    private void setupAtMe() {
        if (atMeNumView != null) {
            atMeNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hallType = 5;
                    showBroadcast=false;
                    EventBus.getDefault().post(new AtMeSelectedEvent());
                    selectAtMe();
                }
            });
            showAtMeNum();

        }
    }

    /**
     * Replaces the banner contents in place and hides the container when empty. On later updates
     * auto-scroll is paused while the pager moves forward by the new size, plus one when the list
     * did not grow: with 3 items before and after, page 100 becomes 104; growing from 2 to 3 gives
     * 103. The page listener is swapped so only one listener updates the dots.
     */
    private void updateBanner(BroadcastInfoResponse response) {
        //初始化viewpager
        int currentListsize = 0;
        needReload = false;
        currentListsize = bannerList.size();
        // This local list is the response's broadcasts, not the pendingList field.
        List<BroadcastInfoData.BroadcastInfo> pendingList = response.data.broadcast;
        bannerList.clear();

        bannerList.addAll(pendingList);
        if (bannerList.size() > 0) {
            viewPagerContainer.setVisibility(View.VISIBLE);
        } else {
            viewPagerContainer.setVisibility(View.GONE);
        }
        if (loopAdapter == null) {
            stopBannerLoop();
            loopAdapter = new MyHallLoopViewPagerAdatper(activity, bannerList);
            loopViewPager.setAdapter(loopAdapter);
            startBannerLoop();
        } else {
            stopBannerLoop();
            this.loopAdapter.notifyDataSetChanged();
            if (bannerList.size() != 0) {
                int currentSize = bannerList.size();
                if (currentListsize >= currentSize) {
                    loopViewPager.setCurrentItem(loopViewPager.getCurrentItem() + bannerList.size() + 1);
                } else {
                    loopViewPager.setCurrentItem(loopViewPager.getCurrentItem() + bannerList.size());
                }
            }
            startBannerLoop();
        }
        //动态调整dot数量
        dotsLayout.createDotsSelected(bannerList.size(), dotPosition);
        if (pageChangeListener != null) {
            loopViewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //设置焦点
                dotsLayout.setCurrentPositionDot(position);
                dotPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        loopViewPager.addOnPageChangeListener(pageChangeListener);
        loopViewPager.setFadingEdgeLength(0);
    }

    /**
     * In the hall, a normal call resets the cursor, drops queued live items and reloads the banner
     * and red packet state; a call right after a reconnect only consumes the reconnected flag and
     * keeps the list. Hall login happens in every case, so feed batches follow.
     */
    private void onResumeLoad() {
        if (hallType == 0) {
            if (!reconnected) {
                endId = -1;
                pendingMsgs.clear(); //clear all pending messages
                loadLatest();
                fetchRedPacketRain();
            } else {
                reconnected = false;
            }
        }
        //登录大厅
        loginBigHall();

    }

    /**
     * Forwards the current red packet rain (id, countdown, receive flag) on EventBus; an
     * unsuccessful body shows its message instead.
     */
    private void fetchRedPacketRain() {
        ApiClient.getInstance().fetchRedPacketRain().enqueue(new BaseApiCallback<RedPacketRainRespone>() {
            @Override
            public void onResponse(Call<RedPacketRainRespone> call, Response<RedPacketRainRespone> response) {
                super.onResponse(call, response);
                if (response != null && response.body() != null) {
                    RedPacketRainRespone body = response.body();
                    AllNotiMsgInfo dataBean = body.getData();
                    if (body.isSuccess() && dataBean != null) {
                        EventBus.getDefault().post(new RedPacketEvent(dataBean.getRainId(), dataBean.getCountDown(), dataBean.getReceiveFlag()));
                    } else {
                        ToastUtil.showToast(body.getMessage());
                    }
                }
            }
        });
    }

    @NonNull
    private void loginBigHall() {
        MqImUserStore userStore = MqImUserStore.getInstance();
        long readid = userStore.getBigHallReadId();
        MQTTAgent.getInstance().loginBigHall(readid);
    }

    /**
     * Needs activity from onAttach for the recycler setup and adapter. Pull-to-refresh is the only
     * loading gesture, since older history is added at the top; the adapter is created once and
     * kept when the view is rebuilt.
     */
    private void bindViews(View v) {
        rootView=v;
        viewPagerContainer = v.findViewById(com.l99.bedchat.R.id.Rl_viewpager);
        loopViewPager = (CSLooperViewPager) v.findViewById(com.l99.bedchat.R.id.viewpager);
        dotsLayout = (DotsLinearLayout) v.findViewById(com.l99.bedchat.R.id.dotsll);
        atMeNumView = (TextView) v.findViewById(com.l99.bedchat.R.id.at_me_num);
        recyclerView = (XRecyclerView) v.findViewById(com.iqcong.qingcongqi.R.id.recyclerView);
        RecyclerViewConfigurator.setupRecyclerView(activity, recyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT,
                RecyclerView.VERTICAL, 1);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        publishButton = v.findViewById(com.l99.bedchat.R.id.publish);
        toBottomText = (TextView) v.findViewById(com.l99.bedchat.R.id.to_bottom);

        if (listAdapter == null) {
            listAdapter = new BroadcastAdapter(activity, messages);
            recyclerView.setAdapter(listAdapter);
        } else {
            ((BroadcastAdapter) listAdapter).setData(messages);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onMsgArrived(EventMsgArrived msg) {
        //on mqtt message arrived
        // a batch of hall messages (live or history) goes to the feed handler below
        if (msg != null && msg.isBigHallMsg() && msg.getMonkeyKinMsg() instanceof MqBigHallMsg) {
            EventBus.getDefault().post(new MessageFeed((MqBigHallMsg) msg.getMonkeyKinMsg()));
        }
    }

    @Override
    public void onMsgSend(EventMsgSend msg) {

    }

    @Override
    public void onCommandSend(EventCommand cmd) {

    }

    @Override
    public void onConnect(EventConnect connect) {
        reconnected = true;
        onResumeLoad();
    }

    @Override
    public void onDisconnect(EventConnectionLos los) {

    }

    @Override
    public void onLoadMore() {

    }

    public void startBannerLoop() {
        if (null != loopViewPager) {
            loopViewPager.startAutoScroll();
        }
    }

    public void stopBannerLoop() {
        if (null != loopViewPager) {
            loopViewPager.stopAutoScroll();

        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().post(new IndexHolder(AppSessionState.getInstance().getBatchOffset()));
        super.onDestroyView();
        effectListener = null;
        releaseResources();
        stopBannerLoop();
        disconnectBigHall();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingMsgs.clear();
        executor.shutdownNow();
    }

    /**
     * Closes every cached image reference before emptying the list. Nulling the handler makes the
     * sender task skip posting and makes onCreateView build a new handler.
     */
    private void releaseResources() {
        AppSessionState.getInstance().getDrawableCache().clear();
        for (CloseableReference imageRef : AppSessionState.getInstance().getImageRequests()) {
            imageRef.close();
        }
        AppSessionState.getInstance().getImageRequests().clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Resets the cursors and empties the list for the new type. Switching to the hall re-registers
     * and reloads; any other type leaves the hall, hides the banner and drops queued handler
     * messages such as pending live items. switchingType also stops an active sender task.
     */
    private void switchType(int newType) {
        lastType = hallType;
        currentType = newType;
        switchingType = true;
        startId = -1;
        endId = -1;
        messages.clear();
        ((BroadcastAdapter) listAdapter).setData(messages);
        if (newType == 0) {
            viewPagerContainer.setVisibility(View.VISIBLE);
            registerListener();
        } else {
            disconnectBigHall();
            viewPagerContainer.setVisibility(View.GONE);
            if (handler!=null)
            handler.removeCallbacksAndMessages(null);
        }
        // recyclerView.refresh() starts a pull-to-refresh, so onRefresh loads the first page using
        // the static hallType.
        finishRefresh();
    }

    /**
     * Programmatically starts pull-to-refresh rather than ending it; the actual load happens in
     * onRefresh.
     */
    private void finishRefresh() {
        if(recyclerView!=null){
            recyclerView.refresh();
        }
    }

    /**
     * Resets the stored read id to 0, so the next loginBigHall logs in with read id 0. endId is
     * reset only while the static hallType is the hall.
     */
    public void disconnectBigHall() {
        // Unregistering first stops further MQTT callbacks into this fragment while it leaves the
        // hall.
        MQTTAgent.getInstance().unRegisterMsgListener(this);
        if (hallType == 0)
            endId = -1;
        MqImUserStore.getInstance().setBigHallReadId(0);
        MQTTAgent.getInstance().logoutBigHall();
        // Removes the sender task from the executor queue if it has not started yet.
        if (sendThread != null) {
            executor.remove(sendThread);
            sendThread.interrupt();
            sendThread = null;
        }
    }

    /**
     * Skips when at-me is already shown; the ShowFilter posted afterwards also reaches this
     * fragment and hides the at-me count.
     */
    private void selectAtMe() {
        if (currentType == 5) return;
        switchType(5);
        //隐藏@我的人数
        EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_BROADCAST));
    }

    private void hideAtMeNum() {
        if (atMeNumView != null)
            atMeNumView.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the count is 0; the link styling is applied only when the view turns
     * visible, while the text is refreshed on each call.
     */
    private void showAtMeNum() {
        if (atMeNumView != null) {
            int atMeCount = AppSessionState.getInstance().getAtMeCount();
            if (atMeCount > 0) {
                //添加下划线
                if (atMeNumView.getVisibility() != View.VISIBLE) {
                    atMeNumView.setVisibility(View.VISIBLE);
                    atMeNumView.getPaint().setColor(ActivityCompat.getColor(activity, com.l99.bedchat.R.color.link_color));
                    atMeNumView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    atMeNumView.getPaint().setAntiAlias(true);
                }
                atMeNumView.setText(String.format(activity.getString(com.l99.bedchat.R.string.at_me_num), "" + atMeCount));
            }
        }
    }

    /**
     * Static with a weak reference, so queued or delayed messages do not keep a destroyed fragment
     * alive. Message codes: 2 ends the spinner, 3 carries one live item, 4 carries an int position
     * to scroll to.
     */
    public static class MainHandler extends Handler {
        private WeakReference<HallFragment> fragmentRef;

        public MainHandler(HallFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HallFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 2:
                    fragment.finishLoading();
                    break;
                case 3://new Message
                    // A live item is appended only in the hall after a feed has set endId, and
                    // only if its id exceeds the last item's: with a last id of 900, 901 is
                    // appended and 899 dropped.
                    if (fragment.endId != -1 && hallType == 0) {
                        BroadcastInfoData.BroadcastInfo info = (BroadcastInfoData.BroadcastInfo) msg.obj;
                        if (info != null && fragment.messages.size() > 0 && info.id > fragment.messages.get(fragment.messages.size() - 1).id)
                            fragment.addNewMessage(info);
                    }
                    break;
                case 4:
                    fragment.scrollToPosition((int) msg.obj);
                    break;
            }
        }
    }

    /**
     * Removes the message whose msgId equals the given value and refreshes the adapter only if one
     * was removed.
     */
    private void removeMessage(long timestamp) {
        if (messages.size() > 0) {
            boolean removed = removeByTimestamp(timestamp);
            if (removed) {
                Logger.info("mqtt", "成功撤销了消息");
                //更新适配器
                ((BroadcastAdapter) listAdapter).setData(messages);
            }
        }
    }

    /**
     * Binary search on msgId, which ascends along messages, capped at messages.size() steps.
     * Example with msgIds 10,20,30,40: looking for 40 tries index 2 (30, so first moves to 2),
     * then index 3 and removes it; 35 never matches and returns false once the steps run out.
     */
    private boolean removeByTimestamp(long timeStamp) {
        int first = 0;
        int last = messages.size();
        boolean removed = false;
        for (int i = 0; i < messages.size(); i++) {
            int index = (last + first) / 2;
            BroadcastInfoData.BroadcastInfo info = messages.get(index);
            if (first < last) {
                if (info.msgId > timeStamp) {
                    last = index;
                } else if (info.msgId < timeStamp) {
                    first = index;
                } else {
                    if (timeStamp == info.msgId) {
                        messages.remove(index);
                        removed = true;
                    }
                    break;
                }
            } else {
                if (timeStamp == info.msgId) {
                    messages.remove(index);
                    removed = true;
                }
                break;
            }
        }
        return removed;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntHolder holder) {
        int hallType = holder.getValue();
        int titleResId = -1;
        switch (hallType) {
            case 0:
                if (currentType == 0) return;
                switchType(0);
                titleResId = com.l99.bedchat.R.string.all_brocast;
                break;
            case 1:
                if (currentType == 1) return;
                switchType(1);
                titleResId = com.l99.bedchat.R.string.system_brocast;
                break;
            case 4:
                if (currentType == 4) return;
                switchType(4);
                titleResId = com.l99.bedchat.R.string.my_brocast;
                break;
            case 5:
                selectAtMe();
                titleResId = com.l99.bedchat.R.string.at_me;
                break;
            default:
                return;
        }
        CommonUtils.trackEventWithParam(getString(titleResId), "hallP_radio_choose");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageFeed feed) {
        if (!feed.isLoaded()) {
            // A batch that did not load marks the hall as disconnected and is otherwise ignored.
            connected = false;
            return;
        }
        connected = true;
        if (feed.getItems() == null) return;
        if (feed.getItems().size() == 0) {
            return;
        }
        boolean prepend;
        lastLoadType = 0;//大厅类型
        finishLoading();
        // A fresh state resets latestMsgId so the first batch is never treated as older history.
        if (endId == -1) {
            latestMsgId = 0;
        }
        prepend = feed.getItems().get(0).getReadId() < latestMsgId;
        if (hallType == 0 && (endId == -1 || prepend)) {
            latestMsgId = feed.getItems().get(0).getReadId();
            pendingList.clear();
            for (FeedItem feedItem : feed.getItems()) {
                if (feedItem != null && feedItem.isBroadcast() && !TextUtils.isEmpty(feedItem.getContent())) {
                    BroadcastInfoData.BroadcastInfo info = null;
                    try {
                        info = JsonUtils.fromJson(feedItem.getContent(), BroadcastInfoData.BroadcastInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (info == null) continue;
                    // The read id becomes msgId, which removeByTimestamp later matches against.
                    info.msgId = feedItem.getReadId();
                    BroadcastInfoData.BroadcastInfo.UserInfo userInfo = info.info;
                    if (userInfo != null) {
                        String remarkName = CommonUtils.getRemarkName(userInfo.name, userInfo.account_id, 0);
                        userInfo.setRemarkName(remarkName);
                    }
                    pendingList.add(info);
                }
            }
            addBroadcasts(pendingList);
        } else {
            if (feed.getItems() != null && feed.getItems().size() > 0) {
                for (FeedItem feedItem : feed.getItems()) {
                    long id = feedItem.getReadId();
                    // Live items are deduplicated by read id; items on the history path are not
                    // recorded here.
                    if (seenIds.contains(id)) continue;
                    seenIds.add(id);
                    if (feedItem.isBroadcast() && !TextUtils.isEmpty(feedItem.getContent())) {
                        BroadcastInfoData.BroadcastInfo info = null;
                        try {
                            info = JsonUtils.fromJson(feedItem.getContent(), BroadcastInfoData.BroadcastInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        info.msgId = id;
                        pendingMsgs.add(info);
                    } else if (feedItem.isEffect() && !TextUtils.isEmpty(feedItem.getContent())) {
                        BroadcastInfoData.Effect effect = null;
                        try {
                            effect = JsonUtils.fromJson(feedItem.getContent(), BroadcastInfoData.Effect.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (effectListener != null) {
                            effectListener.onEffectReceived(effect);
                        }
                    }
                }
            }
            // Clearing the flags lets the new sender task run and lets a top-flagged item in this
            // batch reload the banner once.
            switchingType = false;
            topAdded = false;
            sendMessagesDelayed(pendingMsgs);
        }
        // From now on endId equals latestMsgId, so later batches are judged against it as history
        // or live.
        endId = latestMsgId;
    }

    /**
     * Spreads queued live items over time instead of showing them all at once: the gap is 60000 ms
     * divided by the queue size, capped at 1000 ms, so 30 items come 1 s apart and 600 items 100
     * ms apart. Items added while the loop runs are sent by the same loop.
     */
    private void sendMessagesDelayed(final List<BroadcastInfoData.BroadcastInfo> pendingMsgs) {
        sendThread = new Thread() {
            @Override
            public void run() {
                if (!pendingMsgs.isEmpty()) {
                    int gap = 60000 / pendingMsgs.size();
                    if (gap > 1000) gap = 1000;
                    while (!pendingMsgs.isEmpty()) { // each message is taken off the queue, so the queue itself counts down
                        Message msg = Message.obtain();
                        synchronized (pendingMsgs) {
                            if (pendingMsgs.isEmpty()) break;
                            msg.obj = pendingMsgs.remove(0);
                        }
                        msg.what = 3;
                        // The handler is read once into a local so a concurrent releaseResources
                        // cannot null it between the check and the send.
                        MainHandler h = handler;
                        if (h != null)
                            h.sendMessage(msg);
                        SystemClock.sleep(gap);
                        // A type switch during the sleep drops all remaining items and ends the
                        // task.
                        if (switchingType) {
                            pendingMsgs.clear();
                            return;
                        }
                    }
                }
            }
        };
        executor.execute(sendThread);
    }

    /**
     * Appends one live item at the end. At the bottom the list follows it; otherwise the hint
     * counts it and stays visible. A top-flagged hall item triggers one banner reload per batch.
     */
    private void addNewMessage(BroadcastInfoData.BroadcastInfo msg) {
        messages.add(msg);
        listAdapter.notifyItemInserted(messages.size());
        if (atBottom) {
            atBottom = true;
            recyclerView.requestFocusFromTouch();
            scrollToPosition(messages.size() + 1 - 1);
            toBottomText.setVisibility(View.GONE);
        } else {
            newMsgCount++;
            toBottomText.setText(String.format(getString(com.l99.bedchat.R.string.many_new_msgs), newMsgCount));
            toBottomText.setVisibility(View.VISIBLE);
        }
        if (hallType == 0 && msg.top_flag && !topAdded) {
            topAdded = true;
            loadLatest();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowFilter filter) {
        if (filter.isShowFlags()) {// show filter(指定显示)
            if (filter.getFilter() == ShowFlags.SHOW_ALL || filter.getFilter() == ShowFlags.SHOW_BROADCAST) {
                showAtMeNum();
            }
        } else if (filter.isClearFlags()) {// clear filter(指定隐藏)
            if (filter.getFilter() == ClearFlags.CLEAR_BROADCAST)
                hideAtMeNum();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimestampHolder h) {
        loadLatest();
        removeMessage(h.getTimestamp());
    }
}
