/*
 * Deletes rows from FreshDatabaseHelper tables and reports the result as a boolean, which is false
 * when the table is missing or the statement throws.
 */
package com.drasatro.moji.fresh;

import android.database.sqlite.SQLiteDatabase;

final class DeleteHelper {

    static boolean clearTable(FreshDatabaseHelper helper, String tableName) {
        if (!helper.tableExists(tableName)) return false;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            // The table name is placed in single quotes in the SQL text rather than bound as a
            // parameter.
            String sql = String.format("DELETE from '%s'", tableName);
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static boolean deleteRows(FreshDatabaseHelper helper, Class<?> clazz, String whereClause, String... whereArgs) {
        // The table name comes from the class's Table annotation, so an unannotated class throws
        // before any check runs.
        return deleteRowsInTable(helper, helper.getTableName(clazz), whereClause, whereArgs);
    }

    static boolean deleteRowsInTable(FreshDatabaseHelper helper, String tableName, String whereClause, String... whereArgs) {
        if (!helper.tableExists(tableName)) return false;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            int count = database.delete(tableName, whereClause, whereArgs);
            // A delete that matches no rows also returns false, so callers cannot tell it apart
            // from a failure.
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
