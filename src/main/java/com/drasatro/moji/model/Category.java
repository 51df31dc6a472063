/*
 * Persistable, serializable diary category that the orm annotations map to the category table.
 * Identity rests on the id string, because equals and hashCode both use it, so lookups in
 * hash-based collections match by id. compareTo orders categories by the sort string read as a
 * long. isLocalCategory tests the isLocal flag against LOCAL_CATEGORY.
 */
package com.drasatro.moji.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import orm.AutoIncrement;
import orm.Column;
import orm.Table;

/**
 * 日志分类
 *
 */
@Table(tableName = "category")
public class Category implements Serializable, Comparable<Category> {

	private static final long serialVersionUID = -784584551545665L;
	/** 本机分类*/
	public static final int LOCAL_CATEGORY = 1;
	/** 默认*/
	public static final int STATUS_DEFAULT = 0;
	/** 新增*/
	public static final int STATUS_ADD = 1;
	/** 编辑*/
	public static final int STATUS_EDIT = 2;
	/** 排序*/
	public static final int STATUS_SORT = 3;
	/** 删除*/
	public static final int STATUS_DELETE = 4;
	/**
	 * The primary key is a string column with its autoincrement flag off. equals and hashCode
	 * depend on it, so changing it after the object goes into a hash set or map breaks lookups.
	 */
	@AutoIncrement(column = "id", autoincrement = false)
	private String id;
	/**本机创建的临时id*/
	@Column(column = "localId")
	private String localId;
	@Column(column = "userGuid")
	private String userGuid;
	/**分类名称*/
	@Column(column = "name")
	private String name;
	/**日志数量*/
	@Column(column = "diaryCount")
	private int diaryCount;
	/**排序*/
	@Column(column = "sort")
	private String sort;
	/**颜色值*/
	@Column(column = "colorHex")
	private String colorHex;
	/**创建时间*/
	@Column(column = "createDate")
	private String createDate;
	/**更新时间*/
	@Column(column = "updateDate")
	private String updateDate;
	/**是否删除*/
	@Column(column = "isDelete")
	@Expose(serialize = false, deserialize = false)
	private int isDelete;
	/**是否本机分类*/
	@Column(column = "isLocal")
	private int isLocal;
	
	/**
	 * With both flags false, Expose drops this field from Gson output and input only when Gson is
	 * built to require Expose; the orm mapping still stores the field.
	 */
	@Expose(serialize = false, deserialize = false)
	@Column(column = "status")
	private int status;
	
	/**
	 * 是否是本机分类
	 */
	public boolean isLocalCategory(){
		// Returns true only when isLocal equals 1; any other value, including the default 0,
		// reports a category that is not local.
		return LOCAL_CATEGORY == isLocal;
	}

	public String getId() {
		return id;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public String getName() {
		return name;
	}
	public int getDiaryCount() {
		return diaryCount;
	}
	public String getSort() {
		return sort;
	}

	public String getColorHex() {
		return colorHex;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public int getIsLocal() {
		return isLocal;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public int getStatus() {
		return status;
	}
	
	public String getUpdateDate() {
		return updateDate;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDiaryCount(int diaryCount) {
		this.diaryCount = diaryCount;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
	

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Two categories are equal when they are the same object or both carry the same non-empty id;
	 * hashCode follows the id.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null){
			return false;
		}
		if(o == this){
			return true;
		}
		if(o instanceof Category){
			Category c = (Category)o;
			// An empty or null id on the argument makes it unequal to any other category.
			return (!TextUtils.isEmpty(c.id) && c.id.equals(this.id));
		}else{
			// An argument that is not a Category falls to Object.equals, which compares identity
			// and so returns false here, since the identical case already returned above.
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Equal categories share one id and so hash the same; a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int compareTo(Category another) {
		try{
			// If either sort is null or empty, the pair counts as equal, whatever the other side
			// holds.
			if(TextUtils.isEmpty(another.sort) || TextUtils.isEmpty(this.getSort())){
				return 0;
			}
			long m1 = Long.parseLong(another.getSort());
			long m2 = Long.parseLong(this.getSort());
			// Larger sort values come first: this "5" against another "3" gives 5 > 3 and returns
			// -1, while this "3" against "5" returns 1.
			return m2 > m1 ? -1 : 1; 
		}catch(Exception e){
			// A sort string that is not a valid long, or a null argument, ends up here; the stack
			// trace is printed and the method returns 0.
			e.printStackTrace();
		}
		return 0;
	}

}
