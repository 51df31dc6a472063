/*
 * Writes changes to SQLite tables, either from an annotated object's fields through ContentValues
 * and SQLiteDatabase.update, or from explicit column and value pairs through UPDATE statements
 * with ? placeholders. Each method first asks the helper whether the table exists and returns
 * false if it does not; exceptions are printed and reported as false. Values are bound as their
 * toString text, and true means the statement ran, whatever number of rows it changed.
 */
package com.drasatro.moji.fresh;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import orm.AutoIncrement;
import orm.Column;
import orm.Ignored;

/**
 * 数据库更新操作
 */
final class FreshUpdate {
	
	/**
	 * 更新某些字段的值
	 */
	static boolean updateAnnotatedFields(FreshDatabaseHelper helper,Object obj,String tbname,String where,String[] args){
		String tableName=tbname;
		// A missing table returns false before any field of the object is read.
		if(helper.tableExists(tableName)==false) return false;
		Class clazz=obj.getClass();
		ContentValues values=new ContentValues();
		Field[] fields = clazz.getDeclaredFields();
        try{
        	SQLiteDatabase db=helper.getWritableDatabase();
        	for(Field f : fields){
                f.setAccessible(true);
                String column = "";
                Object value = null;
                // A Column field marked Ignored is skipped; AutoIncrement fields are written only
                // when autoincrement is false, so generated keys are not overwritten.
                if(f.isAnnotationPresent(Column.class) && !f.isAnnotationPresent(Ignored.class)){
                	Column anno = f.getAnnotation(Column.class);
                    column = anno.column();
                    value = f.get(obj);
                    // Every value is stored as text, and a null becomes an empty string rather
                    // than SQL NULL: an int field holding 5 is put as "5".
                    values.put(column, value==null?"":value.toString());
                }
                else if(f.isAnnotationPresent(AutoIncrement.class)){
                	AutoIncrement auto = f.getAnnotation(AutoIncrement.class);
                	boolean autoincrement=auto.autoincrement();
                	column=auto.column();
                	if(autoincrement==false){
                		value = f.get(obj);
                		values.put(column, value==null?"":value.toString());
                	}                   	
                }           
            }
        	// The where clause uses ? placeholders filled from args. The affected-row count is
        	// ignored, so true is returned even when no row matched.
        	db.update(tableName, values, where, args);
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }		
		return true;
	}
	
	/**
	 * 更新对象的所有字段
	 */
	static boolean updateObject(FreshDatabaseHelper helper,Object obj,String where,String... whereArgs){
		Class<?> claz=obj.getClass();
		// The table name comes from the object's class through the helper, and the where arguments
		// are passed on unchanged.
		String tableName=helper.getTableName(claz);
		return updateAnnotatedFields(helper,obj, tableName, where, whereArgs);
	}
	
	static boolean updateField(FreshDatabaseHelper helper,String tableName,String field,Object value,String where){
		if(helper.tableExists(tableName)==false) return false;
		try {
			// The column name and the where text are spliced into the SQL, and only the new value
			// is bound.
			String sql=String.format("UPDATE %s SET %s=? where %s", tableName,field,where);
			// A null value throws on toString; the exception is caught and the method returns
			// false.
			Object[] bindArgs=new Object[]{value.toString()};
			SQLiteDatabase db=helper.getReadableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
		return true;		
	}
	
	/**
	 * 更新一个字段，只需要提供类名和字段名称
	 */
	static boolean updateFieldByClass(FreshDatabaseHelper helper,Class<?> clazz,String field,Object value,String where){
		// Behaves like updateField, except that the table name is derived from the class.
		String tableName=helper.getTableName(clazz);
		if(helper.tableExists(tableName)==false) return false;
		try {
			String sql=String.format("UPDATE %s SET %s=? where %s", tableName,field,where);
			Object[] bindArgs=new Object[]{value.toString()};
			SQLiteDatabase db=helper.getReadableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 更新某个表二个字段的值
	 */
	static boolean updateTwoFields(FreshDatabaseHelper helper,String table,String field1,Object field1Val,String field2,Object field2Val,String where){
		if(helper.tableExists(table)==false) return false;
		try {
			// For example, table "user", fields "name" and "age" and where "id=3" give "UPDATE
			// user SET name=?, age=? WHERE id=3", with the two values bound in that order.
			String sql=String.format("UPDATE %s SET %s=?, %s=? WHERE %s",table,field1,field2,where);
			Object[] bindArgs=new Object[]{field1Val.toString(),field2Val.toString()};
			SQLiteDatabase db=helper.getWritableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
		return true;
	}
	
	static boolean updateThreeFields(FreshDatabaseHelper helper,String table,String field1,Object field1Val,String field2,Object field2Val,String field3,Object field3Val,String where){
		if(helper.tableExists(table)==false) return false;
		try {
			String sql=String.format("UPDATE %s SET %s=?,%s=?,%s=? where %s", table,field1,field2,field3,where);
			Object[] bindArgs=new Object[]{field1Val.toString(),field2Val.toString(),field3Val.toString()};
			SQLiteDatabase db=helper.getWritableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
		return true;		
	}
	
	/**
	 * fields and vals are parallel arrays: fields {"a","b"} build "a=?,b=?". A vals array shorter
	 * than fields throws and yields false, extra values are ignored, and an empty fields array
	 * leaves SET with nothing after it, so the SQL fails and the method returns false.
	 */
	static boolean updateFields(FreshDatabaseHelper helper,String table,String[] fields,Object[] vals,String where){
		if(helper.tableExists(table)==false) return false;
		try {			
			StringBuilder builder=new StringBuilder();
			Object[] bindArgs=new Object[fields.length];
			for(int i=0;i<fields.length;i++){
				String field=fields[i];
				Object value=vals[i];
				builder.append(String.format("%s=?", field));
				bindArgs[i]=value.toString();
				if(i!=fields.length-1) builder.append(",");
			}
			String sql=String.format("UPDATE %s SET %s where %s", table,builder.toString(),where);
			SQLiteDatabase db=helper.getReadableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
		return true;		
	}
}
