/*
 * An SQLite open helper (default name "mo_ji", version 1) whose onCreate and onUpgrade do nothing;
 * tables are made on demand from classes that carry the Table annotation. Fields marked with
 * Column give a table's columns, and getColumnType maps each field's Java type to the SQL type
 * used for it. Most public methods just pass this helper and their arguments to the package's
 * Delete, Insert, Query, Schema, Table, Select and Update helpers. Those helpers call back into
 * getTableName, getColumnType, tableExists and the readable or writable database. Many of them
 * check that the table exists first and return false or zero when it does not.
 */
package com.drasatro.moji.fresh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;

import orm.Table;

/**
 * 数据库操作辅助类
 */
public class FreshDatabaseHelper extends SQLiteOpenHelper {

    public FreshDatabaseHelper(Context context) {
        super(context, "mo_ji", null, 1);
    }

    public FreshDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    /**
     * Left empty, so opening the database creates no tables; callers must call createTable for
     * each entity class before using it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Version 1 is fixed in both constructors, so this is not reached by any version change made
     * through them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Throws IllegalStateException when the class has no declared annotations at all, or when none
     * of them is a Table with a non-empty name. If there are several annotations, the name comes
     * from the Table annotation among them, and the loop keeps the last match.
     */
    public String getTableName(Class<?> clazz) {
        Annotation[] annotations = clazz.getDeclaredAnnotations();
        if (annotations.length == 0) {
            throw new IllegalStateException("you must use Table annotation for bean" + clazz.getName());
        }
        String tableName = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof Table) {
                Table table = (Table) annotation;
                tableName = table.tableName();
            }
        }
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalStateException("you must use Table annotation for bean" + clazz.getName());
        }
        return tableName;
    }

    /**
     * Example: an int field maps to "integer" and a String field to "text". float and double both
     * map to the same string, "feal". Boxed types such as Integer and any other type fall through
     * to "varchar".
     */
    String getColumnType(Field field) {
        Class<?> fieldClass = field.getType();
        if (fieldClass.equals(int.class)) {
            return "integer";
        } else if (fieldClass.equals(String.class)) {
            return "text";
        } else if (fieldClass.equals(long.class)) {
            return "long";
        } else if (fieldClass.equals(float.class)) {
            return "feal";
        } else if (fieldClass.equals(double.class)) {
            return "feal";
        } else {
            return "varchar";
        }
    }

    public <Type> List<Type> queryAll(FreshQueryBuilder<Type> q) {
        return q.queryList(this);
    }

    public <Type> Type queryUnique(FreshQueryBuilder<Type> q) {
        return q.queryOne(this);
    }

    public <Type> Type queryWith(String where, FreshQueryBuilder<Type> q) {
        return q.queryOneWhere(where, this);
    }

    /**
     * 删除给定表里面的请求的参数的记录
     *
     * @param clazz 请求删除表对应的数据实体类
     * @param where 请求删除表的过滤条件
     * @param args  请求删除表的过滤条件的对应的参数值
     * @return true 为删除成功
     */
    public boolean deleteRows(Class<?> clazz, String where, String... args) {
        return DeleteHelper.deleteRows(this, clazz, where, args);
    }

    /**
     * 删除给定表里面的请求的参数的记录
     *
     * @param table 请求删除表对应的数据表名字
     * @param where 请求删除表的过滤条件
     * @param args  请求删除表的过滤条件的对应的参数值
     * @return true 为删除成功
     */
    public boolean deleteFromTable(String table, String where, String... args) {
        return DeleteHelper.deleteRowsInTable(this, table, where, args);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        // Passes a null table, selection, order and limit, with zero count and offset, on to
        // queryPaged; how FreshSelect reads these values decides what comes back.
        return queryPaged(null, clazz, null, null, null, 0, 0);
    }

    public <T> List<T> findWhere(Class<T> clazz, String whereClause) {
        return queryPaged(null, clazz, whereClause, null, null, 0, 0);
    }

    public <T> List<T> findWhereOrdered(Class<T> clazz, String whereClause, String orderBy, String limit) {
        return queryPaged(null, clazz, whereClause, orderBy, limit, 0, 0);
    }

    public <T> List<T> queryPaged(String table, Class<T> clazz, String selection, String sortOrder, String limit, int limitCount, int limitOffset) {
        return FreshSelect.selectList(this, table, clazz, selection, sortOrder, limit, limitCount, limitOffset);
    }

    public String findString(Class<?> clazz, String valueKey, String whereClause, String orderBy, String limit) {
        return FreshSelect.selectColumnByClass(this, clazz, valueKey, whereClause, orderBy, limit);
    }

    public <T> T findFirst(Class<T> clazz, String selection) {
        return FreshSelect.selectOneByClass(this, clazz, selection);
    }

    public boolean insert(Object value) {
        return InsertHelper.insertObject(this, value);
    }

    public boolean insertInto(String table, Object value) {
        return InsertHelper.insertRow(this, value, table);
    }

    public <T> boolean insertAll(List<T> valueList, String table) {
        return InsertHelper.insertRows(this, valueList, table);
    }

    public <T> boolean insertAllChecked(List<T> values, String tableName) {
        // The && stops early, so a missing table returns false without calling insertAll.
        // insertAll also checks the table itself.
        return tableExists(tableName) && insertAll(values, tableName);
    }

    public boolean exists(String table, String whereClause, String... args) {
        return FreshSelect.exists(this, table, whereClause, args);
    }

    public boolean tableExists(String table) {
        return FreshSelect.tableExists(this, table);
    }

    /**
     * Creates the class's table if it is absent and adds the columns it lacks; stored rows stay.
     */
    public boolean createTable(Class<?> clazz) {
        // Any error from creating the table is not passed back here. The result comes from
        // syncColumns, which is false only when the table still does not exist.
        TableHelper.createTable(this, getTableName(clazz), clazz);
        return SchemaHelper.syncColumns(this, clazz);
    }

    public void dropTable(Class<?> clazz) {
        TableHelper.dropTable(this, clazz);
    }

    public boolean ensureColumns(String table, Class<?> clazz) {
        // Unlike createTable, this uses the given table name instead of the class's Table
        // annotation, so a class's fields can be applied to another table.
        return SchemaHelper.addMissingColumns(this, table, clazz);
    }

    public void migrateTable(String oldTable, Class<?> clazz) {
        TableHelper.migrateTable(this, oldTable, clazz);
    }

    public boolean clearTable(String table) {
        return DeleteHelper.clearTable(this, table);
    }

    public long countWhere(Class<?> clazz, String whereClause, String... args) {
        return QueryHelper.countRows(this, clazz, whereClause, args);
    }

    public long sumOf(Class<?> cls, String columnName, String whereClause) {
        return QueryHelper.sumColumnOfClass(this, cls, columnName, whereClause);
    }

    public boolean updateColumn(Class<?> clazz, String columnName, Object newValue, String whereClause) {
        return FreshUpdate.updateFieldByClass(this, clazz, columnName, newValue, whereClause);
    }

    public boolean updateWhereTwo(Class<?> cls, String col1, Object val1, String where1, Object val2, String where2) {
        // Same as updateTableWhere except that the table name is taken from the class's Table
        // annotation.
        return FreshUpdate.updateTwoFields(this, getTableName(cls), col1, val1, where1, val2, where2);
    }

    public boolean updateWhereThree(Class<?> cls, String col1, Object val1, String where1, Object val2, String where2, Object val3, String where3) {
        return FreshUpdate.updateThreeFields(this, getTableName(cls), col1, val1, where1, val2, where2, val3, where3);
    }

    public boolean updateObject(Object object, String whereClause, String... whereArgs) {
        return FreshUpdate.updateObject(this, object, whereClause, whereArgs);
    }

    public boolean updateTable(String tableName, String columnName, Object newValue, String whereClause) {
        return FreshUpdate.updateField(this, tableName, columnName, newValue, whereClause);
    }

    public boolean updateTableWhere(String tableName, String col1, Object val1, String where1, Object val2, String where2) {
        return FreshUpdate.updateTwoFields(this, tableName, col1, val1, where1, val2, where2);
    }

    public boolean updateTableValues(String tableName, String[] cols, Object[] vals, String whereClause) {
        return FreshUpdate.updateFields(this, tableName, cols, vals, whereClause);
    }
}
