/*
 * Reply with keyword settings for four categories: comments, live, content and register. Each
 * category holds three strings, ordinary, severity and common, reached through data.keywordslist.
 */
package com.l99.api.nyx.data;

/**反垃圾返回*/
public class AntiSpamResponse extends BaseResponse {

    public Data data;

    public class Data{
        public KeywordsList keywordslist;
    }

    public class KeywordsList{
        public SpamContent comment;
        public SpamContent live;
        public SpamContent content;
        public SpamContent register;
    }

    public class SpamContent{
        public String ordinary;
        public String severity;
        public String common;
    }

}
