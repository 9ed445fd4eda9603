/*
 * Message payload made only of public fields; the id is a boxed Integer, so it can be null.
 */
package com.l99.im_mqtt.body;

public class StickerGifMessageBody extends MessageBody {

    public String title;
    public String url;
    public String b_desc;
    public String lable;
    public String name;
    public Integer id;
    public String back_url;

}
