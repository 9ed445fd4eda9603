package com.l99.im_mqtt.body;

import java.util.List;

/**
 * Text with links, also used by praise and system notices: a message, an optional image, title and
 * content, and the links shown inside the message.
 */
public class TextLinkMessageBody extends MessageBody {
    private String msg;
    private String image;
    private String title;
    private String content;
    private List<LinkInfo> links;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<LinkInfo> getLinks() {
        return links;
    }

    public void setLinks(List<LinkInfo> links) {
        this.links = links;
    }

    /**
     * One link: the text shown in the message and the scheme or url it opens.
     */
    public static class LinkInfo {
        private String showContent;
        private String link;

        public String getShowContent() {
            return showContent;
        }

        public void setShowContent(String showContent) {
            this.showContent = showContent;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
