/*
 * Persistable, serializable row for one media file tracked on the device, mapped to the LocalMedia
 * table. It records the file's name and size, the owning user, the diary it belongs to by
 * front-end id and local id, the upload type, the media type, and two check flags. The accessors
 * only copy fields.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

import orm.AutoIncrement;
import orm.Column;
import orm.Table;

@Table(tableName = "LocalMedia")
public class LocalMedia implements Serializable {

	/**
	 * The int key is marked autoincrement, and a newly built instance holds 0 until some code sets
	 * it.
	 */
	@AutoIncrement(column = "id", autoincrement = true)
	private int id;
	/**媒体文件名*/
	@Column(column = "name")
	private String name;
	/**大小*/
	@Column(column = "size")
	private int size;
	/**用户guid**/
	@Column(column = "userGuid")
	private String userGuid;
	/**前端日志id*/
	@Column(column = "diaryId")
	private String diaryId;
	
	/** 1：日志上传媒體 2：评论上传图片*/
	@Column(column = "uploadType")
	private int uploadType;
	/**日志本机id*/
	@Column(column = "localDiaryId")
	private String localDiaryId;
	/**是否检测：0否，1是，默认为1*/
	@Column(column = "isDetect")
	private int isDetect = 1;
	/** 是否检测url：0否，1是，默认为1 */
	@Column(column = "isCheckUrl")
	private int isCheckUrl = 1;
	
	/**
	 * 类型
	 * */
	@Column(column = "type")
	private int type;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Size is an int, so it cannot hold any value above Integer.MAX_VALUE.
	 */
	public int getSize() {
		return size;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public String getDiaryId() {
		return diaryId;
	}

	public int getUploadType() {
		return uploadType;
	}

	public String getLocalDiaryId() {
		return localDiaryId;
	}

	public int getType() {
		return type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public void setDiaryId(String diaryId) {
		this.diaryId = diaryId;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	public void setLocalDiaryId(String localDiaryId) {
		this.localDiaryId = localDiaryId;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * When the object is created through the constructor, this flag starts at 1 because of the
	 * field initializer, unlike the other int fields, which start at 0.
	 */
	public int getIsDetect() {
		return isDetect;
	}

	public void setIsDetect(int isDetect) {
		this.isDetect = isDetect;
	}

	public int getIsCheckUrl() {
		return isCheckUrl;
	}

	public void setIsCheckUrl(int isCheckUrl) {
		this.isCheckUrl = isCheckUrl;
	}

	
}
