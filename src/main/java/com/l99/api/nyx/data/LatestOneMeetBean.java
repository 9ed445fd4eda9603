/*
 * Plain record of a single latest meet with its intent type.
 */
package com.l99.api.nyx.data;

public class LatestOneMeetBean {
    public int id;
    public int accountId;
    public int status;
    public String intentTypeName;
    public String intentTypeIcon;
}
