package com.drasatro.moji.fresh;

import java.lang.reflect.Field;

import orm.AutoIncrement;
import orm.Column;

/**
 * Creates and drops the table of an annotated model class.
 */
final class TableHelper {

    /**
     * Creates the table with one column for each Column or AutoIncrement field, unless a table of
     * that name exists already; an existing table and its rows are left as they are. An
     * AutoIncrement key that the database assigns becomes the integer primary key.
     */
    static void createTable(FreshDatabaseHelper helper, String tableName, Class<?> clazz) {
        StringBuilder columns = new StringBuilder();
        for (Field field : clazz.getDeclaredFields()) {
            String column;
            if (field.isAnnotationPresent(Column.class)) {
                column = field.getAnnotation(Column.class).column() + " " + helper.getColumnType(field);
            } else if (field.isAnnotationPresent(AutoIncrement.class)) {
                AutoIncrement auto = field.getAnnotation(AutoIncrement.class);
                column = auto.column() + (auto.autoincrement() ? " integer primary key autoincrement" : " " + helper.getColumnType(field));
            } else {
                continue;
            }
            if (columns.length() > 0) columns.append(", ");
            columns.append(column);
        }
        try {
            helper.getWritableDatabase().execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", tableName, columns));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void dropTable(FreshDatabaseHelper helper, Class<?> clazz) {
        try {
            helper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + helper.getTableName(clazz));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the named table to the class's columns: creates it if it is missing and adds the
     * columns it lacks, keeping its rows.
     */
    static void migrateTable(FreshDatabaseHelper helper, String tableName, Class<?> clazz) {
        createTable(helper, tableName, clazz);
        SchemaHelper.addMissingColumns(helper, tableName, clazz);
    }
}
