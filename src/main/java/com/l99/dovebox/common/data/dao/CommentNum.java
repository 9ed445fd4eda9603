/*
 * Holds three public counters, set together by the three-argument constructor or left at zero by
 * the no-argument one.
 */
package com.l99.dovebox.common.data.dao;

public class CommentNum{
	
	private static final long serialVersionUID = -2997129627636125720L;
	
	public int likeNum;
	public int reblogNum;
	public int replyNum;
	
	public CommentNum(){}
	
	public CommentNum(int likeNum,int reblogNum,int replyNum){
		this.likeNum=likeNum;
		this.reblogNum=reblogNum;
		this.replyNum=replyNum;
	}

}
