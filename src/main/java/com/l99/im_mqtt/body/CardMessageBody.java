package com.l99.im_mqtt.body;

/**
 * Personal card body: the card's nickname and picture, its id and its owner's id.
 */
public class CardMessageBody extends MessageBody {
    private String nickname;
    private String pic_url;
    private long nature_id;
    private long owner_id;

    public CardMessageBody(String nickname, String picUrl, long natureId, long ownerId) {
        this.nickname = nickname;
        this.pic_url = picUrl;
        this.nature_id = natureId;
        this.owner_id = ownerId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPic_url() {
        return pic_url;
    }

    public long getNature_id() {
        return nature_id;
    }

    public long getOwner_id() {
        return owner_id;
    }
}
