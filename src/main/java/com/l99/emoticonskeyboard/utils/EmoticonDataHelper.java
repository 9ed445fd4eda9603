/*
 * Converts emoticon sources into keyboard data. A string array of "icon,name" pairs becomes a list
 * of EmoticonEntity. One server sticker set becomes a page set whose entities each carry the set's
 * shared fields plus one gif's own name, preview and gif.
 */
package com.l99.emoticonskeyboard.utils;

import android.text.TextUtils;

import com.l99.api.javabean.BeanImStickerList;
import com.l99.emoticonskeyboard.data.EmoticonEntity;
import com.l99.emoticonskeyboard.data.EmoticonPageSetEntity;
import com.l99.emoticonskeyboard.utils.imageloader.ImageBase;

import java.util.ArrayList;

/**
 * 将实体转换成自己应用需要的数据类型
 */
public class EmoticonDataHelper {
    /**
     * 字符串数组变为Emoticon类型
     * 字符串数组中的格式为：地址，名称
     *
     * @param emoticonArray string数组
     * @param scheme        Scheme地址类型
     */
    public static ArrayList<EmoticonEntity> toEmoticonList(String[] emoticonArray, ImageBase.Scheme scheme) {
        ArrayList<EmoticonEntity> emoticonList = null;
        // Any exception, such as a null array, discards the partial list and yields null instead
        // of an empty list.
        try {
            emoticonList = new ArrayList<EmoticonEntity>();
            for (int i = 0; i < emoticonArray.length; i++) {
                if (TextUtils.isEmpty(emoticonArray[i])) {
                    continue;
                }
                // Split drops trailing empty parts, and only exactly two parts are kept: " a,b "
                // gives [a, b] and is kept, while "a," gives [a] and "a,b,c" gives three parts, so
                // both are skipped.
                String[] emoticon = emoticonArray[i].trim().toString().split(",");
                if (emoticon != null && emoticon.length == 2) {
                    // Drawable names are stored as given; every other scheme turns the first part
                    // into a URI with that scheme.
                    String eventType = scheme == ImageBase.Scheme.DRAWABLE ? emoticon[0] : scheme.toUri(emoticon[0]);
                    String content = emoticon[1];
                    emoticonList.add(new EmoticonEntity(eventType, content));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return emoticonList;
    }

    /**
     * net实体转本地实体
     *
     * @param bean
     * @return
     */
    public static EmoticonPageSetEntity<EmoticonEntity> toPageSetEntity(BeanImStickerList.DataBean.ExpressionGifsBean bean) {
        EmoticonPageSetEntity.Builder<EmoticonEntity> builder = new EmoticonPageSetEntity.Builder<EmoticonEntity>();
        ArrayList<EmoticonEntity> emoticonList = new ArrayList<>();
        // The list is attached before filling, so a null or empty bean still yields a page set
        // with an empty list rather than null.
        builder.setEmoticonList(emoticonList);
        if (bean != null && bean.gifs != null && bean.gifs.size() > 0) {
            for (BeanImStickerList.DataBean.ExpressionGifsBean.GifsBean gifBean : bean.gifs) {
                EmoticonEntity emoticonEntity = new EmoticonEntity();
                emoticonEntity.setDesc(bean.b_desc);
                emoticonEntity.setTitle(bean.title);
                emoticonEntity.setBackurl(bean.back_url);
                emoticonEntity.setID(bean.id);
                emoticonEntity.setLable(bean.lable);
                emoticonEntity.setName(gifBean.name);
                emoticonEntity.setEventType(2L);
                emoticonEntity.setIconUri(gifBean.png);// png
                emoticonEntity.setmGif(gifBean.gif);
                emoticonList.add(emoticonEntity);
            }
            builder.setIconUri(bean.icon_url);
            //用来生成文件路径
            builder.setLable(bean.lable);
        }
        return new EmoticonPageSetEntity<>(builder);
    }

}
