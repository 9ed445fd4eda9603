/*
 * Carries the option tables for a tryst form: three maps from an Integer id to display text, for
 * type, gender and pay. Each getter returns the stored map itself, so callers share it and see any
 * changes to it.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

import java.util.Map;

public class BeanTrystSelectedItemResponse extends BaseResponse {
	/**
	 * Inner class, so an instance is tied to an enclosing BeanTrystSelectedItemResponse.
	 */
	public class TrystSelectedItemData {
		private Map<Integer, String> intentType;
		private Map<Integer, String> intentGender;
		private Map<Integer, String> intentPay;

		public Map<Integer, String> getIntentType() {
			return intentType;
		}

		public Map<Integer, String> getIntentGender() {
			return intentGender;
		}

		public Map<Integer, String> getIntentPay() {
			return intentPay;
		}
	}

	private TrystSelectedItemData data;

	public TrystSelectedItemData getData() {
		return data;
	}

}
