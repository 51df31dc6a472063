/*
 * Writes annotated objects as table rows by reflection. Each declared field marked Column, and
 * each AutoIncrement field whose autoincrement flag is false, is stored under its annotated column
 * name as the string form of its value. insertRow writes one object; insertRows writes a list
 * inside a single transaction.
 */
package com.drasatro.moji.fresh;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.List;

import orm.AutoIncrement;
import orm.Column;

final class InsertHelper {

    static boolean insertObject(FreshDatabaseHelper helper, Object object) {
        String tableName = helper.getTableName(object.getClass());
        // The table name comes from the object's class; if that table is missing, this returns
        // false without reading any field.
        return helper.tableExists(tableName) && insertRow(helper, object, tableName);
    }

    static boolean insertRow(FreshDatabaseHelper helper, Object value, String tableName) {
        if (value == null) return false;
        if (!helper.tableExists(tableName)) return false;
        Class<?> valueClass = value.getClass();
        ContentValues values = new ContentValues();
        Field[] fields = valueClass.getDeclaredFields();
        // getDeclaredFields sees only the class's own fields, so a class whose fields are all in a
        // superclass returns false here.
        if (fields.length <= 0) return false;
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Column.class)) {
                    String name = field.getAnnotation(Column.class).column();
                    // A null field is stored as an empty string, not as SQL NULL.
                    String valueOfElem = "";
                    Object fieldValue = field.get(value);
                    if (fieldValue != null)
                        valueOfElem = fieldValue.toString();
                    values.put(name, valueOfElem);
                } else if (field.isAnnotationPresent(AutoIncrement.class)) {
                    boolean autoincrement = field.getAnnotation(AutoIncrement.class).autoincrement();
                    String name = field.getAnnotation(AutoIncrement.class).column();
                    // A field with autoincrement true is left out of the row, so the database
                    // assigns its value.
                    if (!autoincrement) {
                        String valueOfElem = "";
                        Object fieldValue = field.get(value);
                        if (fieldValue != null)
                            valueOfElem = fieldValue.toString();
                        values.put(name, valueOfElem);
                    }
                }
            }
            SQLiteDatabase database = helper.getWritableDatabase();
            // insert 失败时返回 -1
            return database.insert(tableName, "", values) != -1L;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static <T> boolean insertRows(FreshDatabaseHelper helper, List<T> values, String tableName) {
        // A null or empty list returns false, even though nothing failed.
        if (values == null || values.size() == 0)
            return false;
        if (!helper.tableExists(tableName)) return false;
        SQLiteDatabase database = helper.getWritableDatabase();
        // All rows are written in one transaction, so they are committed together when
        // endTransaction runs after setTransactionSuccessful.
        database.beginTransaction();
        try {
            for (Object val : values) {
                // Each element's own class is read, so the list may mix types, but every element
                // goes into the same table.
                Class<?> valueClass = val.getClass();
                ContentValues contentValues = new ContentValues();
                Field[] fields = valueClass.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(Column.class)) {
                        String name = field.getAnnotation(Column.class).column();
                        String valueOfElem = "";
                        Object o = field.get(val);
                        if (o != null)
                            valueOfElem = o.toString();
                        contentValues.put(name, valueOfElem);
                    } else if (field.isAnnotationPresent(AutoIncrement.class)) {
                        boolean autoincrement = field.getAnnotation(AutoIncrement.class).autoincrement();
                        String name = field.getAnnotation(AutoIncrement.class).column();
                        if (!autoincrement) {
                            String valueOfElem = "";
                            Object o = field.get(val);
                            if (o != null)
                                valueOfElem = o.toString();
                            contentValues.put(name, valueOfElem);
                        }
                    }
                }
                // The row id from insert is not checked, so a row rejected with -1 neither ends
                // the loop nor changes the result.
                database.insert(tableName, "", contentValues);
            }
            // Reached only if no exception was thrown; otherwise endTransaction in the finally
            // block rolls back every row already inserted.
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database.isOpen()) {
                database.endTransaction();
            }
        }
        return false;
    }
}
