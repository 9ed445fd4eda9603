/*
 * Serializable response listing expression groups: a numeric code plus data whose
 * expression_groups list holds each group's id and name.
 */
package com.l99.stickers.expression;

import java.io.Serializable;
import java.util.List;

public class GroupListResponse implements Serializable{

	public static class GroupListData implements Serializable{
		public static class ExpressionGroup implements Serializable{
			public int getGroupId() {
				return groupId;
			}
			public String getName() {
				return name;
			}
			private int groupId;
			private String name;
		}
		/**
		 * getExpressionGroups returns this list as it is held, which is null if nothing ever set
		 * it.
		 */
		private List<ExpressionGroup> expression_groups;
		public List<ExpressionGroup> getExpressionGroups(){
			return expression_groups;
		}
	}
	
	private int code;
	private GroupListData data;
	public int getCode() {
		return code;
	}
	public GroupListResponse setCode(int code) {
		this.code = code;
		return this;
	}
	public GroupListData getData(){
		return data;
	}

	
	
}
