/*
 * Serializable result of one paged diary sync step: lists of diaries to update and to delete, plus
 * an int isGetNext flag that callers read to decide on another request. Each field is null or 0
 * until set.
 */
package com.drasatro.moji.model;

import java.io.Serializable;
import java.util.List;

/**
 * 翻页后会根据服务器返回的是否还需要下一次请求(isGetNext)
 */
public class ChangeDiary implements Serializable{
	/**更新的日志*/
	private List<Diary> updateList;
	/**删除的日志*/
	private List<Diary> deleteList;
	/**是否需要请求下一次的日志*/
	private int isGetNext;
	
	public List<Diary> getUpdateList() {
		return updateList;
	}
	public List<Diary> getDeleteList() {
		return deleteList;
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
	
}
