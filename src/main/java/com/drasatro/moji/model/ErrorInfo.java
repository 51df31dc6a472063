/*
 * Serializable error detail attached to an EditDiary. It holds an int table flag and the failed
 * local ids as a single string, whose format this class leaves to its readers.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
	/**开辟新的日志表*/
	private int isOpenNewTable;
	/** 新增失败的日志本机id(新增失败不创建另一个表, 用于清除无效的日志)*/
	private String errorIds;
	private String deleteIds;

	public int getIsOpenNewTable() {
		return isOpenNewTable;
	}

	public void setIsOpenNewTable(int isOpenNewTable) {
		this.isOpenNewTable = isOpenNewTable;
	}

	public String getErrorIds() {
		return errorIds;
	}

	public void setErrorIds(String errorIds) {
		this.errorIds = errorIds;
	}
}
