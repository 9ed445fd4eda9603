/*
 * Wraps one sticker pack's detail as data, reusing BeanImStickerList's ExpressionGifsBean so it
 * compares by index and serializes like the list entries.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

public class EmojiDetailBean extends BaseResponse{

    private BeanImStickerList.DataBean.ExpressionGifsBean data;

    public BeanImStickerList.DataBean.ExpressionGifsBean getData() {
        return data;
    }

    public void setData(BeanImStickerList.DataBean.ExpressionGifsBean data) {
        this.data = data;
    }
}
