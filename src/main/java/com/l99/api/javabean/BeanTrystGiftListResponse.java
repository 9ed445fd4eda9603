/*
 * Holds a gift list response whose data carries the presents and a number count. Both are read
 * only through getters; there are no setters.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.Present;

import java.util.List;

public class BeanTrystGiftListResponse extends BaseResponse {

	public static class TrystPresentData {
		private List<Present> presents;
		private int number;

		public List<Present> getPresents() {
			return presents;
		}

		public int getNumber() {
			return number;
		}
	}

	/**
	 * Private with no setter; getData returns null until the field is assigned.
	 */
	private TrystPresentData data;

	public TrystPresentData getData() {
		return data;
	}
}
