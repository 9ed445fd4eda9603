/*
 * Mutable event that pairs one sticker ExpressionGifsBean with an int type; both are set by the
 * constructor and can be replaced later through the setters.
 */
package com.l99.im_mqtt.event;

import com.l99.api.javabean.BeanImStickerList;

public class UpdateEmojiBoardEvent {
    /**
     * Values for type: ADD 0, DEL 1, SORT 2. Neither the constructor nor setType checks that type
     * is one of them.
     */
    public static final int ADD = 0;
    public static final int DEL = 1;
    public static final int SORT = 2;

    private BeanImStickerList.DataBean.ExpressionGifsBean bean;
    private int type;

    public BeanImStickerList.DataBean.ExpressionGifsBean getBean() {
        return bean;
    }

    public void setBean(BeanImStickerList.DataBean.ExpressionGifsBean bean) {
        this.bean = bean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UpdateEmojiBoardEvent(BeanImStickerList.DataBean.ExpressionGifsBean bean, int type) {
        this.bean = bean;
        this.type = type;
    }
}
