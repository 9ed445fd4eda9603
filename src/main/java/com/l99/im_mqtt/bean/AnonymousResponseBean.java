/*
 * Response for an anonymous identity: a code, plus data holding the avatar and name to display.
 */
package com.l99.im_mqtt.bean;

public class AnonymousResponseBean {

    /**
     * code : 1
     *
     */

    public int                             code;
    public Data                            data;

    public class Data {
        /**
         * name : 匿名游客4
         */

        public String avatar;
        public String name;
    }

}
