/*
 * Serializable description of one media file within a diary: its type, the diary's local id, its
 * size and its file name, plus shared constants for media type and upload state.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

public class MediaType implements Serializable {
	/**图片*/
	public static final int TYPE_IMAGE = 1;
	/**视频*/
	public static final int TYPE_VIDEO = 2;
	/**是否上传完毕*/
	public static final int TYPE_UPLOAD = 1;
	/**是否没有上传  默认没有上传*/
	public static final int TYPE_NOT_UPLOAD = 0;
	
	/**类型：1图片，2视频*/
	private int type;
	/**日志本机id（一个日志里面包含多个媒体文件）*/
	private String localId;
	/**媒体文件大小*/
	private int size;
	/**文件名*/
	private String filename;
	
	/**
	 * TYPE_IMAGE and TYPE_UPLOAD share the value 1, so compare type only against TYPE_IMAGE or
	 * TYPE_VIDEO; an unset type is 0 and matches neither.
	 */
	public int getType() {
		return type;
	}
	public String getLocalId() {
		return localId;
	}
	public int getSize() {
		return size;
	}
	public String getFilename() {
		return filename;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setLocalId(String localId) {
		this.localId = localId;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
}
