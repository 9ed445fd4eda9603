/*
 * Plain record of a recent meet, with its status, present and intent type.
 */
package com.l99.api.nyx.data;

public class LatestMeetsBean {
    public int status;
    public int id;
    public int presentId;
    public int accountId;
    public int presentNum;
    public String intentTypeName;
    public String intentTypeIcon;
}
