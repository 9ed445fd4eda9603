/*
 * Groups a user's space info, present log, photos and avatars.
 */
package com.l99.api.nyx.data;

import java.util.List;

/**
 * 用户空间信息包含礼物记录
 */
public class NYXUserSpace {
    public UserSpace spaceInfo;
    public NYXUserPresentLog presentLog;
    public NYXGalleryData accountPhoto;
    public List<UserPhotoAvatar> avatars;
}
