/*
 * Wraps a list of GIF present entries under data. PresentGifList is an inner class, so building
 * one needs an outer BeanPresentGifList.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.Present;

import java.util.List;

public class BeanPresentGifList extends BaseResponse{

	public PresentGifList data;
	public class PresentGifList{
		public List<Present.GifPresentInfo> presentsGifs;
	}

}
