/*
 * Brings a table's columns up to date with an entity class. For each field marked Column whose
 * column the table lacks, it runs ALTER TABLE ADD using the type from getColumnType. Existing
 * columns and rows are left as they are.
 */
package com.drasatro.moji.fresh;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import orm.Column;
import database.DatabaseManager;

final class SchemaHelper {

    static boolean addMissingColumns(FreshDatabaseHelper helper, String tableName, Class<?> clazz) {
        if (!helper.tableExists(tableName)) return false;
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(Column.class)) {
                String columnName = field.getAnnotation(Column.class).column();
                // The check here and the one again in addColumn each run a query per field.
                if (!columnExists(helper, tableName, columnName))
                    addColumn(helper, tableName, columnName, helper.getColumnType(field));
            }
        }
        // True once the table exists, even if some ALTER failed, since addColumn catches its
        // errors.
        return true;
    }

    static boolean columnExists(FreshDatabaseHelper helper, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            // LIMIT 0 fetches no rows, but the cursor still lists the table's column names, which
            // is all getColumnIndex needs.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1)
                result = true;
        } catch (Exception e) {
            // Any failure, such as a missing table, leaves result false, so the column is treated
            // as absent.
            e.printStackTrace();
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
        return result;
    }

    static boolean syncColumns(FreshDatabaseHelper helper, Class<?> clazz) {
        return addMissingColumns(helper, helper.getTableName(clazz), clazz);
    }

    static void addColumn(FreshDatabaseHelper helper, String tableName, String columnName, String type) {
        if (!helper.tableExists(tableName)) return;
        try {
            if (columnExists(helper, tableName, columnName))
                return;
            SQLiteDatabase db = helper.getWritableDatabase();
            // In SQLite a column added this way holds NULL for rows that already exist.
            String sql = String.format("ALTER TABLE %s ADD %s %s", tableName, columnName, type);
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
