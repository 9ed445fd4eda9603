/*
 * Response carrying one user photo avatar.
 */
package com.l99.api.nyx.data;

public class PhotoAvatarResponse extends BaseResponse
{
	public UserPhotoAvatar data;
}
