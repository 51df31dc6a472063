/*
 * Counts rows and sums a column in a table, returning 0 when the table is missing or the query
 * throws.
 */
package com.drasatro.moji.fresh;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import database.DatabaseManager;

final class QueryHelper {

    static long countRows(FreshDatabaseHelper helper, Class<?> clazz, String whereClause, String... whereArgs) {
        // The table name comes from the class's Table annotation, which throws if it is absent,
        // before the existence check.
        String tableName = helper.getTableName(clazz);
        if (!helper.tableExists(tableName)) return 0L;
        long count = 0L;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            String sql = "select count(*) from %s where %s";
            // whereClause is always written after "where"; its ? placeholders are filled from
            // whereArgs by rawQuery.
            String query = String.format(sql, tableName, whereClause);
            cursor = database.rawQuery(query, whereArgs);
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
        return count;
    }

    static long sumColumn(FreshDatabaseHelper helper, String tableName, String columnName, String whereClause) {
        if (!helper.tableExists(tableName)) return 0L;
        long sum = 0L;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            String sql = String.format("select sum(%s) from %s", columnName, tableName);
            // Example: whereClause "a > 1" gives "select sum(col) from t where a > 1", while a
            // null or empty clause gives just "select sum(col) from t".
            String where = TextUtils.isEmpty(whereClause) ? null : " where " + whereClause;
            String query = String.format("%s%s", sql, TextUtils.isEmpty(where) ? "" : where);
            // The clause is joined into the SQL text with no bound arguments, so values must be
            // written into it.
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            sum = cursor.getLong(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
        return sum;
    }

    static long sumColumnOfClass(FreshDatabaseHelper helper, Class<?> clazz, String columnName, String whereClause) {
        return sumColumn(helper, helper.getTableName(clazz), columnName, whereClause);
    }
}
