/*
 * Serializable result of adding or editing a diary: the saved diary, lists of diaries to update
 * and delete, a system background path, an ErrorInfo, and an int isGetNext flag. It holds the same
 * lists and flag as ChangeDiary plus the edited entry and the error data, with plain accessors.
 */
package com.drasatro.moji.model;

import java.io.Serializable;
import java.util.List;

/**
 * 添加日志后，根据接口返回来判断是否需要请求下一次(isGetNext)
 */
public class EditDiary implements Serializable{
	/**添加或更新的日志*/
	private Diary editModel;
	/**更新的日志*/
	private List<Diary> updateList;
	/**删除的日志*/
	private List<Diary> deleteList;
	/**
	 * 系统背景路径地址
	 * 由于后台更新了系统背景并且该背景还是系统默认的，需要在图片缓存中做更新操作（！表名有新的系统背景）
	 */
	private String sysBackgroundPath;
	
	/**
	 * Stays null unless a setter stores one, so callers must check it before reading its ids or
	 * its table flag.
	 */
	private ErrorInfo errorInfo;
	/**是否需要请求下一次的日志*/
	private int isGetNext;
	public List<Diary> getUpdateList() {
		return updateList;
	}
	public List<Diary> getDeleteList() {
		return deleteList;
	}

	public Diary getEditModel() {
		return editModel;
	}
	public void setEditModel(Diary editModel) {
		this.editModel = editModel;
	}
	public void setUpdateList(List<Diary> updateList) {
		this.updateList = updateList;
	}
	public void setDeleteList(List<Diary> deleteList) {
		this.deleteList = deleteList;
	}
	public int getIsGetNext() {
		return isGetNext;
	}
	public void setIsGetNext(int isGetNext) {
		this.isGetNext = isGetNext;
	}
	public String getSysBackgroundPath() {
		return sysBackgroundPath;
	}
	public void setSysBackgroundPath(String sysBackgroundPath) {
		this.sysBackgroundPath = sysBackgroundPath;
	}
	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}
	
}
