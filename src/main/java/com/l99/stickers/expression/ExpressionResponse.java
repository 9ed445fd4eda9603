/*
 * Serializable response pairing a numeric code with one Expression entry. Expression also serves
 * as the element type of GroupDetailResponse's expression list.
 */
package com.l99.stickers.expression;

import java.io.Serializable;

public class ExpressionResponse implements Serializable{
	/**
	 * Only the id, file path, unused and price have getters, and filePath is the only field with a
	 * setter.
	 */
	public static class Expression implements Serializable{
		private int expressionId;
		private String filePath;
		private int groupId;
		private String name;
		private double price;
		private int unused;
		public int getExpressionId() {
			return expressionId;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public int getUnused() {
			return unused;
		}
		public double getPrice() {
			return price;
		}
		
		
		
	}
	private int code;
	private Expression data;
	public int getCode() {
		return code;
	}
	public ExpressionResponse setCode(int code) {
		this.code = code;
		return this;
	}

}
