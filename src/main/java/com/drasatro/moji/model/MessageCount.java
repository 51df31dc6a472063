/*
 * Serializable pair of unread counts, one for comments and one for push notifications. Both are
 * plain ints that read 0 until set and have no bounds checks.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

public class MessageCount implements Serializable{
	private static final long serialVersionUID = -358458792141254L;
	/**评论未读数*/
	private int commentCount;
	/**推送消息未读数*/
	private int notificationCount;
	
	public int getCommentCount() {
		return commentCount;
	}
	public int getNotificationCount() {
		return notificationCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}
	
}
