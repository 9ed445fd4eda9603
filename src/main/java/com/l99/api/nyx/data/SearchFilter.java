/*
 * Describes one search filter: a key, localized names, selectable options and a VIP-only flag.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class SearchFilter {
    public String key;
    public name names;
    public List<option> options;

    public boolean vip_only;

    //embedded name class
    public class name{
        public String zh_CN;
    }

    //embedded option class
    public class option{
        public name names = new name();
        public String value = "";

    }

    /**
     * name and option are non-static inner classes, so outside code gets options through this
     * method, which binds each new option to this filter.
     */
    public option getOptionInstance () {

            return new option();
    }
}
