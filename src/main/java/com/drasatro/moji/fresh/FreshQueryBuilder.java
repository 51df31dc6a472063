package com.drasatro.moji.fresh;

import java.util.List;

/**
 * 查询构造器
 */
public abstract class FreshQueryBuilder<T> {
	protected String condition;
	protected String sortColumn;
	protected String sortOrder;
	protected int limit;
	protected int offset;		
	public FreshQueryBuilder setCondition(String condition) {
		this.condition = condition;
		return this;
	}
	public FreshQueryBuilder setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
		return this;
	}
	public FreshQueryBuilder setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}
	/**
	 *  获取指定条件的对象 
	 * @return 指定条件的对象
	 */
	protected abstract T queryOne(FreshDatabaseHelper helper);
	
	/**
	 * 获取指定条件的一个对象
	 * @param where 条件语句 
	 * @return 指定条件的对象
	 */
	protected abstract T queryOneWhere(String where,FreshDatabaseHelper helper);	
	
	/**
	 * Returns the rows that match the stored condition, sorted by sortColumn and sortOrder.
	 */
	protected abstract List<T> queryList(FreshDatabaseHelper helper);	
}
