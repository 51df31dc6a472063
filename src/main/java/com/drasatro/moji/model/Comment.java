/*
 * Serializable record of one comment: author display data (nickname, avatar, sex, VIP fields),
 * praise and read flags, int ids linking it to an article, a record and a parent, and one nested
 * child comment. The accessors only copy fields. Because children is a single Comment rather than
 * a list, replies form a chain, and serializing a comment also serializes every child down that
 * chain.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

public class Comment implements Serializable{
	private static final long serialVersionUID = -841551454546412312L;
	/**
	 * Ids and flags are plain ints, so an unset value reads as 0 and cannot be told apart from a
	 * real 0.
	 */
	private int isPraise,id,
				praiseCount,articleId,recordId,
				isDelete,sex,isVip,vipId,
				vipLevel,vipType,parentId,isReaded;
	/**
	 * The string fields, including both dates, are kept as received text and are null until set.
	 */
	private String userGuid,exUserGuid,content,
					nickname,avatarUrl,showDate,createDate;
	/**子评论*/
	private Comment children;

	/**
	 * isReaded is an int flag, not a boolean, so whatever value the source sends is kept as it is.
	 */
	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getIsPraise() {
		return isPraise;
	}
	public int getId() {
		return id;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public int getArticleId() {
		return articleId;
	}
	public int getRecordId() {
		return recordId;
	}
	public int getIsDelete() {
		return isDelete;
	}
	public int getSex() {
		return sex;
	}
	public int getIsVip() {
		return isVip;
	}
	public int getVipId() {
		return vipId;
	}
	public int getVipLevel() {
		return vipLevel;
	}
	public int getVipType() {
		return vipType;
	}
	public int getParentId() {
		return parentId;
	}
	public String getUserGuid() {
		return userGuid;
	}
	public String getExUserGuid() {
		return exUserGuid;
	}
	public String getContent() {
		return content;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public String getShowDate() {
		return showDate;
	}
	public String getCreateDate() {
		return createDate;
	}


	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}
	public void setVipId(int vipId) {
		this.vipId = vipId;
	}
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	public void setVipType(int vipType) {
		this.vipType = vipType;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
	public void setExUserGuid(String exUserGuid) {
		this.exUserGuid = exUserGuid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	/**
	 * Returns the one nested comment, or null when none was set; to go further down, call
	 * getChildren on the result.
	 */
	public Comment getChildren() {
		return children;
	}
	public void setChildren(Comment children) {
		this.children = children;
	}
	
	
}
