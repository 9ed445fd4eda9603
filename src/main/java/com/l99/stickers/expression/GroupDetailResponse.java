/*
 * Serializable response for one expression group: a numeric code plus data holding a start id,
 * limit, group id, name and the group's Expression entries.
 */
package com.l99.stickers.expression;

import java.io.Serializable;
import java.util.List;

public class GroupDetailResponse implements Serializable{
	/**
	 * Only startId and the expression list can be read through getters.
	 */
	public static class GroupDetailData implements Serializable{
		public int getStartId() {
			return startId;
		}
		private int startId;
		private int limit;
		private int groupId;
		private String name;
		private List<ExpressionResponse.Expression> expressions;
		
		public List<ExpressionResponse.Expression> getExpressions() {
			return expressions;
		}
	}
	
	private int code;

	private GroupDetailData data;
	public int getCode() {
		return code;
	}
	public GroupDetailResponse setCode(int code) {
		this.code = code;
		return this;
	}
	public GroupDetailData getData(){
		return data;
	}

	
	
}
