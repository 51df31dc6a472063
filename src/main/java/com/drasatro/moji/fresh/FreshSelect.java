/*
 * Reads rows from SQLite tables into annotated objects or single column values by building raw SQL
 * from a table name, an optional where clause, ordering and paging. When no table name is given,
 * the select methods get it from the class through the helper, return null if that table does not
 * exist, run the query, and then fill one new instance per row by reflection, using the column
 * names in the Column or AutoIncrement annotations. Exceptions are printed and become null, or
 * false in the two existence checks, and every cursor goes to DatabaseManager.close in a finally
 * block.
 */
package com.drasatro.moji.fresh;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import orm.AutoIncrement;
import orm.Column;
import database.DatabaseManager;

final class FreshSelect {
	
	/**
	 * Builds "SELECT * from T[ where W][ ORDER BY col dir][ limit N offset M]" and maps every row.
	 * A null return means a missing table or a failure, while an empty list means the query
	 * matched nothing.
	 */
	static <T> List<T> selectList(FreshDatabaseHelper helper,String table,Class<T> clazz,String where,String orderBy,String dir,int limit,int offset){
		String tableName="";
		// An empty or null table argument makes the helper derive the table name from the class
		// instead.
		if(TextUtils.isEmpty(table)) tableName=helper.getTableName(clazz);
		else tableName=table;
		if(helper.tableExists(tableName)==false) return null;
		List<T> list=new ArrayList<T>();		
		Cursor cursor=null;
		try {
			SQLiteDatabase db=helper.getReadableDatabase();
			String sql="SELECT * from "+tableName;
			String whereStr="";
			// The where text is spliced into the SQL verbatim and no selection arguments are
			// bound, so any literal values in it must already be quoted.
			if(!TextUtils.isEmpty(where)) whereStr=" where "+where;
			String orderByStr="";
			if(!TextUtils.isEmpty(orderBy)) orderByStr=" ORDER BY "+String.format("%s %s", orderBy,dir);
			String limitStr="";
			// A limit of 0 means no limit, and the offset is applied only together with a limit:
			// limit 20 with offset 40 appends " limit 20 offset 40", which returns rows 41 to 60.
			if(limit!=0) limitStr=" limit "+limit+" offset "+offset;
			sql+=((TextUtils.isEmpty(whereStr)?"":whereStr)+(TextUtils.isEmpty(orderByStr)?"":orderByStr)+(TextUtils.isEmpty(limitStr)?"":limitStr));
			cursor=db.rawQuery(sql, null);
			// getDeclaredFields covers only fields declared on clazz itself, so annotated fields
			// inherited from a superclass are not filled.
			Field[] fields = clazz.getDeclaredFields();
			while(cursor.moveToNext()){
                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exception ends the whole query and the method returns null.
                T t = clazz.newInstance();
                for(Field f : fields)
                {                	
                    f.setAccessible(true);                    
                    String column = "";                   
                    // When a field carries both annotations, the Column name wins over the
                    // AutoIncrement name.
                    if(f.isAnnotationPresent(Column.class))
                    {
                        Column anno = f.getAnnotation(Column.class);
                        column = anno.column();
                    }
                    else if(f.isAnnotationPresent(AutoIncrement.class)){
                    	AutoIncrement anno = f.getAnnotation(AutoIncrement.class);
                        column = anno.column();
                    }
                    // Fields with neither annotation, or with an empty column name, are left at
                    // their default values.
                    if(!TextUtils.isEmpty(column))
                    {
                    	Class<?> type = f.getType();
                    	// Only int, String, long, float and double fields are filled; boxed types
                    	// such as Integer, or a boolean, keep their defaults. A column missing
                    	// from the result makes getColumnIndex return -1.
                    	if(type.equals(int.class)){
                    		f.set(t, cursor.getInt(cursor.getColumnIndex(column)));
                        }
                        else if(type.equals(String.class)){
                        	f.set(t, cursor.getString(cursor.getColumnIndex(column)));
                        }
                        else if(type.equals(long.class)){
                        	f.set(t, cursor.getLong(cursor.getColumnIndex(column)));
                        }
                        else if(type.equals(float.class)){
                        	f.set(t, cursor.getFloat(cursor.getColumnIndex(column)));
                        }
                        else if(type.equals(double.class)){
                        	f.set(t, cursor.getDouble(cursor.getColumnIndex(column)));
                        }
                    }
                }
                list.add(t);
            }           
		} catch (Exception exception) {
			// Rows already mapped are discarded, and the caller gets null rather than a partial
			// list.
			exception.printStackTrace();
			return null;
		}
		finally{
			DatabaseManager.close(cursor);
		}
		return list;
	}
	
	/**
	 * Returns the named column of the first result row as text, for example "3" for an integer
	 * column holding 3, or null when no row matches, the table is missing, or the query fails.
	 */
	static String selectColumn(FreshDatabaseHelper helper,String table,Class<?> clazz,String column,String where,String orderBy,String dir){
		String tableName="";
		if(TextUtils.isEmpty(table)) tableName=helper.getTableName(clazz);
		else tableName=table;
		if(helper.tableExists(tableName)==false) return null;		
		Cursor cursor=null;
		try {
			SQLiteDatabase db=helper.getReadableDatabase();
			String sql=String.format("SELECT %s from %s", column, tableName);
			String whereStr="";
			if(!TextUtils.isEmpty(where)) whereStr=" where "+where;
			String orderByStr="";
			if(!TextUtils.isEmpty(orderBy)) orderByStr=" ORDER BY "+String.format("%s %s", orderBy,dir);
			sql=sql+(TextUtils.isEmpty(whereStr)?"":whereStr)+(TextUtils.isEmpty(orderByStr)?"":orderByStr);
			cursor=db.rawQuery(sql, null);	
			// Only the first row is read; without an ORDER BY, SQLite decides which row that is.
			if(cursor.moveToNext()) return cursor.getString(cursor.getColumnIndex(column));
			else return null;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		finally{
			DatabaseManager.close(cursor);
		}		
	}
	
	/**
	 * 根据类名查询第一条
	 */
	static String selectColumnByClass(FreshDatabaseHelper helper,Class<?> clazz,String column,String where,String orderBy,String dir){
		// Passing a null table makes selectColumn resolve the table from the class.
		return selectColumn(helper,null, clazz, column, where, orderBy, dir);
	}
	
	/**
	 * 查询一个实体对象
	 */
	static <T> T selectOne(FreshDatabaseHelper helper,String table,Class<T> clazz,String where){
		String tableName="";
		if(TextUtils.isEmpty(table)) tableName=helper.getTableName(clazz);
		else tableName=table;
		if(helper.tableExists(tableName)==false) return null;				
		Cursor cursor=null;
		try {
			SQLiteDatabase db=helper.getReadableDatabase();
			String sql="SELECT * from "+tableName;
			String whereStr="";
			if(!TextUtils.isEmpty(where)) whereStr=" where "+where;
			// No ORDER BY or limit is added, so the object returned is simply the first row SQLite
			// yields for the where clause.
			cursor=db.rawQuery(sql+(TextUtils.isEmpty(whereStr)?"":whereStr), null);
			Field[] fields = clazz.getDeclaredFields();
			if(cursor.moveToNext()){
                T t = clazz.newInstance();
                for(Field f : fields)
                {
                    f.setAccessible(true);                    
                    String column = "";                   
                    if(f.isAnnotationPresent(Column.class))
                    {
                        Column anno = f.getAnnotation(Column.class);
                        column = anno.column();
                    }
                    else if(f.isAnnotationPresent(AutoIncrement.class)){
                    	AutoIncrement anno = f.getAnnotation(AutoIncrement.class);
                        column = anno.column();
                    }
                    if(!TextUtils.isEmpty(column))
                    {
                    	Class<?> type = f.getType();
                    	if(type.equals(int.class)){
                    		f.set(t, cursor.getInt(cursor.getColumnIndex(column)));
                        }
                        else if(type.equals(String.class)){
                        	f.set(t, cursor.getString(cursor.getColumnIndex(column)));
                        }
                        else if(type.equals(long.class)){
                        	f.set(t, cursor.getLong(cursor.getColumnIndex(column)));
                        }
                        else if(type.equals(float.class)){
                        	f.set(t, cursor.getFloat(cursor.getColumnIndex(column)));
                        }
                        else if(type.equals(double.class)){
                        	f.set(t, cursor.getDouble(cursor.getColumnIndex(column)));
                        }
                    }
                }                
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed.
                return t;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		finally{
			DatabaseManager.close(cursor);
		}		
		// Reached when the query matched no row.
		return null;
	}
	
	/**
	 * 查询第一条
	 */
	static <T> T selectOneByClass(FreshDatabaseHelper helper,Class<T> clazz,String where){
		return selectOne(helper,null, clazz, where);
	}
	
	/**
	 * Unlike the select methods, this takes the table name as given, skips the table check, and
	 * binds whereArgs to ? placeholders: for example table "user", where "id=?" and argument "5".
	 * Any exception yields false.
	 */
	static boolean exists(FreshDatabaseHelper helper,String table,String where,String... whereArgs){
		SQLiteDatabase db=helper.getWritableDatabase();
		boolean exists=false;
		Cursor cursor=null;
		try{
			String sql=String.format("SELECT * FROM %s where %s", table,where);
			cursor=db.rawQuery(sql, whereArgs);
			if(cursor.moveToNext()) exists=true;
		}
		catch(Exception e){
			e.printStackTrace();
		} finally{
			DatabaseManager.close(cursor);
		}
		return exists;
	}
	/**
	 * Looks the name up in sqlite_master without filtering on type, so any schema object with that
	 * name, not only a table, counts as present. An empty or null name returns false without
	 * querying.
	 */
	static boolean tableExists(FreshDatabaseHelper helper,String tableName) {  
		if(TextUtils.isEmpty(tableName)) return false;
	    boolean result = false;  
	    String sql="select * from sqlite_master where name=?";
	    Cursor cursor = null;  
	    try {
	    	cursor=helper.getReadableDatabase().rawQuery(sql, new String[]{tableName});
	    	if(cursor.getCount() !=0) result=true;
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally{
	    	DatabaseManager.close(cursor);
	    }	          
	    return result;  
	}  	
}
