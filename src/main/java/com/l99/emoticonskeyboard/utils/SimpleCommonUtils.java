/*
 * Assembles the emoticon keyboard's tabs and wires them into the input field. getCommonAdapter
 * fills a PageSetAdapter with the emoji set, the Xhs set and each sticker set stored in the
 * database, in that order. Each set carries a PageViewFactory that builds a page's grid view once
 * and creates its adapter through reflection. Display listeners bind one cell's icon and forward
 * its click, with the delete flag, to the shared EmoticonClickListener. Two EmoticonFilters are
 * registered on the edit text, and delClick sends a backspace key to a field.
 */
package com.l99.emoticonskeyboard.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.bedchat.R;
import com.l99.emoticonskeyboard.Constants;
import com.l99.emoticonskeyboard.interfaces.EmoticonClickListener;
import com.l99.emoticonskeyboard.interfaces.EmoticonDisplayListener;
import com.l99.emoticonskeyboard.interfaces.PageViewFactory;
import com.l99.emoticonskeyboard.adpater.BigEmoticonsAndTitleAdapter;
import com.l99.emoticonskeyboard.adpater.EmoticonsAdapter;
import com.l99.emoticonskeyboard.adpater.PageSetAdapter;
import com.l99.emoticonskeyboard.data.EmoticonEntity;
import com.l99.emoticonskeyboard.data.EmoticonPageEntity;
import com.l99.emoticonskeyboard.data.EmoticonPageSetEntity;
import com.l99.emoticonskeyboard.emoji.DefEmoticons;
import com.l99.emoticonskeyboard.emoji.DefXhsEmoticons;
import com.l99.emoticonskeyboard.emoji.EmojiBean;
import com.l99.emoticonskeyboard.filter.EmojiFilter;
import com.l99.emoticonskeyboard.filter.XhsFilter;
import com.l99.emoticonskeyboard.utils.imageloader.ImageBase;
import com.l99.emoticonskeyboard.widget.EmoticonPageView;
import com.l99.emoticonskeyboard.widget.EmoticonsEditText;
import com.l99.im_mqtt.sticker.ImStickerPathHelper;
import com.l99.im_mqtt.sticker.StickerDownloadHelper;
import com.l99.smallfeature.ImageLoader;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 公用工具类
 */
public class SimpleCommonUtils {

    public static void initEmoticonsEditText(EmoticonsEditText emoticonsEditText) {
        emoticonsEditText.addEmoticonFilter(new EmojiFilter());
        emoticonsEditText.addEmoticonFilter(new XhsFilter());
    }

    /**
     * Shared adapter; when set, getCommonAdapter returns it unchanged and ignores the context and
     * listener passed in.
     */
    public static PageSetAdapter sCommonPageSetAdapter;

    public static PageSetAdapter getCommonAdapter(Context context, EmoticonClickListener emoticonClickListener) {
        if (sCommonPageSetAdapter != null) {
            return sCommonPageSetAdapter;
        }
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        addEmojiPageSetEntity(pageSetAdapter, context, emoticonClickListener);//将emoji表情列表加入到pageSetAdapter中
        // Index 0 means append here, so the Xhs tab lands right after the emoji tab rather than
        // before it.
        addXhsPageSetEntity(pageSetAdapter, context, emoticonClickListener, 0);//将Xhs表情列表加入到pageSetAdapter中
        List<BeanImStickerList.DataBean.ExpressionGifsBean> stickers = StickerDownloadHelper.getInstance().getStickersFromDb();
        if (stickers != null && stickers.size() > 0) {
            // Sticker tabs follow in the order the database returns them.
            for (BeanImStickerList.DataBean.ExpressionGifsBean sticker : stickers) {
                addPageSetEntityFromNet(pageSetAdapter, context, emoticonClickListener, -1, sticker);//将表情小图标加入到pageSetAdapter中 index为-1表示在最后位置加入
            }
        }
        return pageSetAdapter;
    }

    /**
     * 添加Emoji表情列表
     *
     * @param pageSetAdapter
     * @param context
     * @param emoticonClickListener
     */
    public static void addEmojiPageSetEntity(PageSetAdapter pageSetAdapter, Context context, EmoticonClickListener emoticonClickListener) {
        ArrayList<EmojiBean> emojiArray = new ArrayList<>();
        Collections.addAll(emojiArray, DefEmoticons.sEmojiArray);
        // Pages hold 3 lines of 7 columns, since the factory passes the row value to
        // setNumColumns, and the last slot of each page is the delete button.
        EmoticonPageSetEntity<EmojiBean> emojiPageSetEntity
                = new EmoticonPageSetEntity.Builder<EmojiBean>()
                .setLine(3)
                .setRow(7)
                .setEmoticonList(emojiArray)
                .setIPageViewInstantiateItem(getDefaultEmoticonPageViewInstantiateItem(new EmoticonDisplayListener<Object>() {

                    @Override
                    public void onBindView(final int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object object, final boolean isDelBtn) {
                        final EmojiBean emojiBean = (EmojiBean) object;
                        // A cell with no emoji that is not the delete slot is left unbound, with
                        // no click listener.
                        if (emojiBean == null && !isDelBtn) {
                            return;
                        }
                        if (isDelBtn) {
                            viewHolder.iv_emoticon.setImageResource(R.drawable.icon_del);
                        } else {
                            viewHolder.iv_emoticon.setImageResource(emojiBean.icon);
                        }
                        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (emoticonClickListener != null) {
                                    // For the delete button emojiBean is null, so receivers must
                                    // check isDelBtn before using the bean.
                                    emoticonClickListener.onEmoticonClick(emojiBean, Constants.EMOTICON_CLICK_TEXT, isDelBtn);
                                }
                            }
                        });
                    }

                }))
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                .setIconUri(ImageBase.Scheme.DRAWABLE.toUri("emoji_small"))
                .build();
        pageSetAdapter.add(emojiPageSetEntity);
    }

    /**
     * 添加Xhs表情列表
     *
     * @param pageSetAdapter
     * @param context
     * @param emoticonClickListener
     */
    public static void addXhsPageSetEntity(PageSetAdapter pageSetAdapter, Context context, EmoticonClickListener emoticonClickListener, int index) {
        EmoticonPageSetEntity emoticonPageSetEntity = new EmoticonPageSetEntity.Builder<>()
                .setLine(3)
                .setRow(7)
                .setEmoticonList(EmoticonDataHelper.toEmoticonList(DefXhsEmoticons.xhsEmoticonArray, ImageBase.Scheme.DRAWABLE))
                .setIPageViewInstantiateItem(getDefaultEmoticonPageViewInstantiateItem(getCommonEmoticonDisplayListener(emoticonClickListener, Constants.EMOTICON_CLICK_TEXT)))
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                .setIconUri(ImageBase.Scheme.DRAWABLE.toUri("smile_small"))
                .build();
        // Unlike addPageSetEntityFromNet, 0 rather than -1 means append; any other value inserts
        // at that position, shifting later tabs.
        if (index == 0) {
            pageSetAdapter.add(emoticonPageSetEntity);
        } else {
            pageSetAdapter.add(index, emoticonPageSetEntity);
        }
    }

    /**
     * 添加从服务端拉取的表情列表
     *
     * @param pageSetAdapter
     * @param context
     * @param emoticonClickListener
     */
    public static void addPageSetEntityFromNet(PageSetAdapter pageSetAdapter, Context context, EmoticonClickListener emoticonClickListener, int index, BeanImStickerList.DataBean.ExpressionGifsBean entity) {
        EmoticonPageSetEntity<EmoticonEntity> pageSetEntity = EmoticonDataHelper.toPageSetEntity(entity);
        if (pageSetEntity == null) {
            return;
        }
        // Sticker pages use a 2-line, 4-column grid of BigEmoticonsAndTitleAdapter cells built
        // with the click listener and no display listener, and set no delete button.
        EmoticonPageSetEntity emoticonPageSetEntity = new EmoticonPageSetEntity.Builder<EmoticonEntity>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(pageSetEntity.getEmoticonList())
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(BigEmoticonsAndTitleAdapter.class, emoticonClickListener))
                .setIconUri(ImageBase.Scheme.FILE.toUri(ImStickerPathHelper.getLocalFullPath(pageSetEntity.getmLable(), pageSetEntity.getIconUri())))
                .setLable(pageSetEntity.getmLable())
                .build();
        if (index == -1) {
            pageSetAdapter.add(emoticonPageSetEntity);
        } else {
            pageSetAdapter.add(index, emoticonPageSetEntity);
        }
    }

    /**
     * 通过反射 构建Adapter实现类
     *
     * @param clazz
     * @param params
     */
    public static Object newInstance(Class clazz, Object... params) throws Exception {
        // Uses the first public constructor.
        return SimpleCommonUtils.newInstance(clazz, 0, params);
    }

    public static Object newInstance(Class clazz, int index, Object... params) throws Exception {
        // getConstructors returns public constructors only; index must be within that array, and
        // params must match the chosen constructor's parameter types in number and order or
        // newInstance throws.
        Constructor c = clazz.getConstructors()[index];
        return c.newInstance(params);
    }

    public static PageViewFactory<EmoticonPageEntity> getDefaultEmoticonPageViewInstantiateItem(final EmoticonDisplayListener<Object> emoticonDisplayListener) {
        // The default grid uses EmoticonsAdapter and no click listener, and leaves cell binding
        // and clicks to the display listener.
        return getEmoticonPageViewInstantiateItem(EmoticonsAdapter.class, null, emoticonDisplayListener);
    }

    public static PageViewFactory<EmoticonPageEntity> getEmoticonPageViewInstantiateItem(final Class clazz, final EmoticonClickListener onEmoticonClickListener) {
        return getEmoticonPageViewInstantiateItem(clazz, onEmoticonClickListener, null);
    }

    public static PageViewFactory<EmoticonPageEntity> getEmoticonPageViewInstantiateItem(final Class clazz, final EmoticonClickListener onEmoticonClickListener, final EmoticonDisplayListener<Object> emoticonDisplayListener) {
        return new PageViewFactory<EmoticonPageEntity>() {

            @Override
            public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {
                // The page entity caches its root view, so the grid and adapter are built only on
                // the first call for each page; later calls return the same view.
                if (pageEntity.getRootView() == null) {
                    EmoticonPageView pageView = new EmoticonPageView(container.getContext());
                    // getRow is the number of columns, so a 3 by 7 set shows 7 columns.
                    pageView.setNumColumns(pageEntity.getRow());
                    pageEntity.setRootView(pageView);
                    try {
                        // The array is passed as the varargs itself, so the adapter class's first
                        // public constructor must take a Context, the page entity and the click
                        // listener in that order.
                        Object o = SimpleCommonUtils.newInstance(clazz, new Object[]{container.getContext(), pageEntity, onEmoticonClickListener});
                        if (emoticonDisplayListener != null) {
                            ((EmoticonsAdapter) o).setOnDisPlayListener(emoticonDisplayListener);
                        }
                        EmoticonsAdapter bigEmoticonsAdapter = (EmoticonsAdapter) o;
                        pageView.getEmoticonsGridView().setAdapter(bigEmoticonsAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pageEntity.getRootView();
            }
        };
    }

    public static EmoticonDisplayListener<Object> getCommonEmoticonDisplayListener(final EmoticonClickListener onEmoticonClickListener, final int type) {
        return new EmoticonDisplayListener<Object>() {

            @Override
            public void onBindView(final int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object object, final boolean isDelBtn) {
                final EmoticonEntity emoticonEntity = (EmoticonEntity) object;

                if (emoticonEntity == null && !isDelBtn) {
                    return;
                }
                // Both loading branches cast iv_emoticon to SimpleDraweeView, so the cell layout
                // must use that view.
                if (isDelBtn) {
                    viewHolder.iv_emoticon.setImageResource(R.drawable.icon_del);
                } else {
                    String iconUri = emoticonEntity.getIconUri();
                    if (!TextUtils.isEmpty(iconUri) && iconUri.contains("R.drawable.")) {
                        String iconResourceUri = iconUri.substring("R.drawable.".length());
                        int resId = parent.getContext().getResources().getIdentifier(iconResourceUri, "drawable", parent.getContext().getPackageName());
                        ImageLoader.displayImage((SimpleDraweeView) viewHolder.iv_emoticon, "res:///" + resId);
                    } else {
                        ImageLoader.displayImage((SimpleDraweeView) viewHolder.iv_emoticon, iconUri);
                    }
                }
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (onEmoticonClickListener != null) {
                            // Every click reports the type fixed when this listener was made, plus
                            // the delete flag.
                            onEmoticonClickListener.onEmoticonClick(emoticonEntity, type, isDelBtn);
                        }
                    }
                });
            }

        };
    }

    public static void delClick(EditText editText) {
        // Only a key-down is sent, with no key-up, so deletion goes through the field's own key
        // handling as a backspace.
        KeyEvent keyEventDown = new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
    }
}
