/*
 * Builds an emoticon panel by inflating a pager, a page indicator and a toolbar into itself, then
 * registers itself as listener so toolbar taps switch page sets and pager changes drive the
 * indicator and the toolbar highlight. After construction, callers must call init with an activity
 * and an edit text; that fills the toolbar and pager from an adapter whose click handler edits the
 * text or passes big stickers to an outside listener. While attached to a window it listens on the
 * default EventBus, and every add, delete or sort event it acts on rebuilds the toolbar and
 * adapter from scratch.
 */
package com.l99.emoticonskeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.api.javabean.BeanImStickerList;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.emoticonskeyboard.adpater.PageSetAdapter;
import com.l99.emoticonskeyboard.data.EmoticonEntity;
import com.l99.emoticonskeyboard.data.PageSetEntity;
import com.l99.emoticonskeyboard.emoji.EmojiBean;
import com.l99.emoticonskeyboard.utils.SimpleCommonUtils;
import com.l99.emoticonskeyboard.widget.EmoticonsEditText;
import com.l99.emoticonskeyboard.widget.EmoticonsFuncView;
import com.l99.emoticonskeyboard.widget.EmoticonsIndicatorView;
import com.l99.emoticonskeyboard.widget.EmoticonsToolBarView;
import com.l99.im_mqtt.event.UpdateEmojiBoardEvent;
import com.l99.im_mqtt.sticker.ImStickerPathHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 1.大表情的点击需要自己实现并实现接口。
 * 2.需要使用的地方调用init();
 */
public class OnlyEmojiBoard extends RelativeLayout implements EmoticonsEditText.OnBackKeyClickListener, EmoticonsFuncView.OnIndicatorListener, EmoticonsToolBarView.OnToolBarItemClickListener {
    /**
     * Raised by onBackKeyClick just before reset runs.
     */
    protected boolean mDispatchKeyEventPreImeLock = false;
    /**
     * Target of emoji insertion and delete clicks, supplied by init; while it is null, text clicks
     * are dropped.
     */
    private EmoticonsEditText etchat;

    /**
     * Receives big sticker sends; while it is null, onSendImage sends nothing and records no
     * tracking event.
     */
    private OnBigEmojiClickListener onBigEmojiClickListener;

    public void setOnBigEmojiClickListener(OnBigEmojiClickListener onBigEmojiClickListener) {
        this.onBigEmojiClickListener = onBigEmojiClickListener;
    }

    protected EmoticonsFuncView mEmoticonsFuncView;
    private EmoticonsIndicatorView mEmoticonsIndicatorView;
    protected EmoticonsToolBarView mEmoticonsToolBarView;
    protected LayoutInflater mInflater;

    /**
     * Every constructor ends in init(context), so the three child views exist whether the board is
     * built in code or inflated from XML.
     */
    public OnlyEmojiBoard(Context context) {
        super(context);
        init(context);
    }

    public OnlyEmojiBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnlyEmojiBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnlyEmojiBoard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The inflater must be fetched first because inflateFunc reads mInflater.
     */
    private void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initEmoticonFuncView();
    }

    //表情和扩展部分
    protected void initEmoticonFuncView() {
        // Inflating with this as the root attaches the layout and returns this board, so the
        // findViewById calls below search the board's own subtree.
        View view = inflateFunc();
        mEmoticonsFuncView = (EmoticonsFuncView) view.findViewById(R.id.view_epv);
        mEmoticonsIndicatorView = (EmoticonsIndicatorView) view.findViewById(R.id.view_eiv);
        mEmoticonsToolBarView = (EmoticonsToolBarView) view.findViewById(R.id.view_etv);
        // Wiring both listeners to this board lets toolbar taps and pager changes call back into
        // the overrides below.
        mEmoticonsFuncView.setOnIndicatorListener(this);
        mEmoticonsToolBarView.setOnToolBarItemClickListener(this);
    }

    //显示表情界面内容view
    protected View inflateFunc() {
        return mInflater.inflate(R.layout.view_func_emoticon, this);
    }

    //添加显示数据
    public void setAdapter(PageSetAdapter adapter) {
        // With a null adapter, no toolbar items are added, but the pager is still reset and given
        // the null adapter.
        if (adapter != null) {
            ArrayList<PageSetEntity> pageSetEntities = adapter.getPageSetEntityList();
            if (pageSetEntities != null) {
                for (PageSetEntity pageSetEntity : pageSetEntities) {
                    // One toolbar button is added per page set, in adapter order; a repeat call
                    // without clearing the toolbar first would add the buttons again, which is why
                    // sortEmoji clears it beforehand.
                    mEmoticonsToolBarView.addToolItemView(pageSetEntity);
                }
            }
        }
        // The position is reset before the adapter is attached so the new content opens on its
        // first page.
        mEmoticonsFuncView.setmCurrentPagePosition(0);
        mEmoticonsFuncView.setAdapter(adapter);
    }

    //ToolBar点击触发事件
    @Override
    public void onToolBarItemClick(PageSetEntity pageSetEntity) {
        // Only moves the pager; the pager's callbacks then update the indicator and the toolbar
        // highlight.
        mEmoticonsFuncView.setCurrentPageSet(pageSetEntity);
    }
    //返回键的点击事件
    @Override
    public void onBackKeyClick() {
        mDispatchKeyEventPreImeLock = true;
        reset();
    }
    //返回选中表情
    @Override
    public void emoticonSetChanged(PageSetEntity pageSetEntity) {
        // Keeps the toolbar highlight in step with the pager by matching the page set's uuid.
        mEmoticonsToolBarView.setToolBtnSelect(pageSetEntity.getUuid());
    }
    /**
     * 定位到某页
     *
     * @param position 总的位置
     */
    @Override
    public void playTo(int position, PageSetEntity pageSetEntity) {
        mEmoticonsIndicatorView.playTo(position, pageSetEntity);
    }

    /**
     * 滚到到某页
     *
     * @param position 页数
     * @param total    总页数
     */
    @Override
    public void playBy(int position, int total, PageSetEntity pageSetEntity) {
        mEmoticonsIndicatorView.playBy(position, total, pageSetEntity);
    }

    public EmoticonsToolBarView getEmoticonsToolBarView() {
        return mEmoticonsToolBarView;
    }

    /**
     * Must follow construction before any clicks are handled: it stores the edit text and
     * activity, builds the adapter with the shared click handler, then adds the fixed shop button
     * and finally the settings button.
     */
    public void init(final Activity act, EmoticonsEditText etchat) {
        this.etchat = etchat;
        this.act = act;
        SimpleCommonUtils.initEmoticonsEditText(etchat);
        setAdapter(SimpleCommonUtils.getCommonAdapter(act, emoticonClickListener));
        getEmoticonsToolBarView().addFixedToolItemView(false, R.drawable.icon_emoji_add, null, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fixed button opens the sticker shop and records a tracking event.
                SchemeRouter.openStickerShop(act);
                CommonUtils.trackEvent("chatP_sticker_plus_click");
            }
        });
        // The settings button goes after the page set buttons; sortEmoji calls this again after
        // each rebuild so the button survives a refresh.
        initToolbarView();
    }

    private void initToolbarView() {
        mEmoticonsToolBarView.addToolItemView(R.drawable.icon_setting, new OnClickListener() {
            @Override
            public void onClick(View view) {
                SchemeRouter.openStickerSettings(act);
                CommonUtils.trackEvent("chatP_sticker_setting_click");
            }
        });
    }

    /**
     * Also used by sortEmoji to rebuild the adapter, so it stays null until init has run.
     */
    private Activity act;

    /**
     * Built during field initialization, before any constructor body runs, and passed to every
     * adapter this board builds, so both the first build and each rebuild share one handler.
     */
    com.l99.emoticonskeyboard.listener.EmoticonClickListener emoticonClickListener = new com.l99.emoticonskeyboard.listener.EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            // The delete flag wins over everything else, and the clicked object is ignored in that
            // case.
            if (isDelBtn) {
                SimpleCommonUtils.delClick(etchat);
            } else {
                if (o == null) {
                    return;
                }
                // Big-image clicks act only on EmoticonEntity objects; any other type is silently
                // ignored.
                if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                    if (o instanceof EmoticonEntity) {
                        EmoticonEntity item = (EmoticonEntity) o;
                        onSendImage(item);
                    }
                } else {
                    // EmojiBean supplies its emoji string and EmoticonEntity its name; any other
                    // type leaves content null, which the isEmpty check then drops.
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getName();
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    if (etchat == null) {
                        return;
                    }
                    // Inserts at the selection start without replacing any selection; for example,
                    // text "ab" with the cursor at 1 and content "[x]" becomes "a[x]b".
                    int index = etchat.getSelectionStart();
                    Editable editable = etchat.getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    //点击发送大表情
    private void onSendImage(EmoticonEntity item) {
        // Prefers the gif address and falls back to the icon uri; for example, an empty gif with a
        // non-empty icon sends the icon, while both empty sends nothing.
        String url = "";
        if(TextUtils.isEmpty(item.getmGif())) {
            url = item.getIconUri();
        } else {
            url = item.getmGif();
        }

        if(!TextUtils.isEmpty(url)&&onBigEmojiClickListener!=null) {
            onBigEmojiClickListener.sendBigEmoji(item,url);
            CommonUtils.trackEvent("chatP_sticker_send");
        }
    }

    /**
     * Implemented by the host to actually send the chosen sticker, given the entity and the
     * resolved url.
     */
    public interface OnBigEmojiClickListener {
        void sendBigEmoji(EmoticonEntity item,String url);
    }


    public void testAdd() {
        //获取预置表情中的一个表情。
        ImStickerPathHelper.getTestStickerData(new ImStickerPathHelper.StickerCallBack() {
            @Override
            public void getData(List<BeanImStickerList.DataBean.ExpressionGifsBean> res) {
                // A null or empty result does nothing; otherwise only the first sticker is passed
                // on.
                if(res!=null&&res.size()>0) {
                    BeanImStickerList.DataBean.ExpressionGifsBean testData = res.get(0);
                    addEmoji(testData);
                }


            }
        });
    }
    /**
     *
     * @param bean 需要添加的表情
     */
    protected void addEmoji(BeanImStickerList.DataBean.ExpressionGifsBean bean) {
        //刷新。
        sortEmoji();
    }
   /**处理更新逻辑，和排序需要。**/
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checking first avoids registering twice when the view is re-attached, which EventBus
        // rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from holding a detached view; the next attach
        // registers it again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode is needed because handling rebuilds views, which must happen on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateEmojiBoardEvent event) {
        BeanImStickerList.DataBean.ExpressionGifsBean test = event.getBean();
        // Type 0 adds and type 1 deletes, each skipped when the bean is null; type 2 sorts, and
        // any other type is ignored.
        int type = event.getType();
        switch (type) {
            case 0:
                if(test!=null) {
                    addEmoji(test);
                }

            break;
            case 1:
                if(test!=null) {
                    delEmoji(test);
                }
                break;
            case 2:
                sortEmoji();
             break;
        }
    }

    /**
     * Clears every toolbar item first so that setAdapter does not duplicate buttons, then rebuilds
     * the adapter from act and returns the pager to its first page.
     */
    private void sortEmoji() {
        //需要排序，刷新、先清空再刷新吧。最简单实现顺序统一。
        mEmoticonsToolBarView.removeTooitemView();
        setAdapter(SimpleCommonUtils.getCommonAdapter(act, emoticonClickListener));
        // The settings button is added last so it sits after the page set buttons again.
        initToolbarView();
    }
   //删除一个表情
    private void delEmoji(BeanImStickerList.DataBean.ExpressionGifsBean test) {
    //刷新。
    sortEmoji();
}


    /**
     * Called by onBackKeyClick; its body is empty here, so the back key only raises the lock flag.
     */
    public void reset() {
    }
}
