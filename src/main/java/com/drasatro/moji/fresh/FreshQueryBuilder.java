package com.drasatro.moji.fresh;

import java.util.List;

/**
 * 查询构造器
 */
public abstract class FreshQueryBuilder<T> {
	protected String table;
	protected String where;
	protected String orderBy;
	protected int limit;
	protected int offset;		
	public FreshQueryBuilder setTable(String table) {
		this.table = table;
		return this;
	}
	public FreshQueryBuilder setWhere(String where) {
		this.where = where;
		return this;
	}
	public FreshQueryBuilder setOrderBy(String orderBy) {
		this.orderBy = orderBy;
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
	 * Returns the rows that match the stored table, where and orderBy.
	 */
	protected abstract List<T> queryList(FreshDatabaseHelper helper);	
}
