/*
 * Holds one process-wide instance of this FreshDatabaseHelper subclass and exposes many alias
 * methods. Each alias forwards its arguments unchanged to a single inherited helper method, so
 * several names lead to the same query, insert, update or delete. Nothing here caches or changes
 * results. init must run before any getter is used, and transactions go through the writable
 * database the helper returns.
 */
package database;

import android.content.Context;
import android.database.Cursor;

import com.drasatro.moji.fresh.FreshDatabaseHelper;
import com.drasatro.moji.fresh.FreshQueryBuilder;

import java.util.List;

/**
 * The app's one database, opened by init at start-up. getInstance, getHelper and getDatabase all
 * return it; the other methods are the names the callers use for the helper's own.
 */
public class DatabaseManager extends FreshDatabaseHelper {

    /**
     * Set only by init and null until then, so the three getters return null until start-up has
     * run it.
     */
    private static DatabaseManager instance;

    private DatabaseManager(Context context, String name) {
        super(context, name);
    }

    public static synchronized void init(Context context, String name) {
        // Each call builds a new helper and replaces the previous one; passing the application
        // context keeps the helper from holding on to an activity.
        instance = new DatabaseManager(context.getApplicationContext(), name);
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    public static DatabaseManager getHelper() {
        return instance;
    }

    public static DatabaseManager getDatabase() {
        return instance;
    }

    public static void close(Cursor cursor) {
        // Null and already closed cursors are skipped, so a second call on the same cursor does
        // nothing.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }

    // Schema: each of these creates the table if it is missing and adds the columns it lacks.

    public void prepareTable(Class<?> clazz) {
        createTable(clazz);
    }

    public void createTableNamed(String table, Class<?> clazz) {
        // createTableNamed and resetTable both forward the same arguments to migrateTable, so they
        // behave the same; prepareTable uses createTable, which takes no table name.
        migrateTable(table, clazz);
    }

    public void resetTable(String table, Class<?> clazz) {
        migrateTable(table, clazz);
    }

    // Reads through a query builder.

    public <T> List<T> queryList(FreshQueryBuilder<T> q) {
        // The builder can't match this class's queryAll(Class), so Java binds this call to the
        // inherited builder overload rather than recursing.
        return queryAll(q);
    }

    public <T> List<T> query(FreshQueryBuilder<T> q) {
        return queryAll(q);
    }

    public <T> List<T> findAll(FreshQueryBuilder<T> q) {
        return queryAll(q);
    }

    public <T> T queryOne(FreshQueryBuilder<T> q) {
        return queryUnique(q);
    }

    public <T> T queryFirst(FreshQueryBuilder<T> q) {
        return queryUnique(q);
    }

    // Reads by model class.

    public <T> List<T> queryAll(Class<T> clazz) {
        // A Class can't match findAll(FreshQueryBuilder) here, so this goes to the inherited
        // one-argument findAll, not back into this class.
        return findAll(clazz);
    }

    public <T> List<T> queryList(Class<T> clazz, String where) {
        return findWhere(clazz, where);
    }

    public <T> List<T> findAll(Class<T> clazz, String where) {
        return findWhere(clazz, where);
    }

    public <T> List<T> query(Class<T> clazz, String where, String orderBy, String limit) {
        return findWhereOrdered(clazz, where, orderBy, limit);
    }

    public <T> List<T> queryList(Class<T> clazz, String where, String orderBy, String limit) {
        return findWhereOrdered(clazz, where, orderBy, limit);
    }

    public <T> T queryOne(Class<T> clazz, String where) {
        return findFirst(clazz, where);
    }

    public <T> T queryFirst(Class<T> clazz, String where) {
        return findFirst(clazz, where);
    }

    public <T> T queryOneWhere(Class<T> clazz, String where) {
        return findFirst(clazz, where);
    }

    public <T> T findOne(Class<T> clazz, String where) {
        return findFirst(clazz, where);
    }

    /**
     * Shares its name with queryFirst(Class, String) but returns one column's value as a String;
     * the number of arguments picks the overload.
     */
    public String queryFirst(Class<?> clazz, String column, String where, String orderBy, String dir) {
        return findString(clazz, column, where, orderBy, dir);
    }

    public String queryStringValue(Class<?> clazz, String column, String where, String orderBy, String dir) {
        return findString(clazz, column, where, orderBy, dir);
    }

    /**
     * The varargs are passed on as an array; a call with none passes an empty array.
     */
    public long count(Class<?> clazz, String where, String... args) {
        return countWhere(clazz, where, args);
    }

    public boolean rowExists(String table, String where) {
        return exists(table, where);
    }

    // Writes.

    public boolean save(Object value) {
        return insert(value);
    }

    public <T> boolean insertList(List<T> values, String table) {
        return insertAll(values, table);
    }

    public boolean update(Object value, String where, String... args) {
        return updateObject(value, where, args);
    }

    public boolean updateRecord(Object value, String where, String... args) {
        return updateObject(value, where, args);
    }

    public boolean update(String table, String[] columns, Object[] values, String where) {
        return updateTableValues(table, columns, values, where);
    }

    public boolean updateField(Class<?> clazz, String column, Object value, String where) {
        // The Class argument can't match this class's updateColumn(String, ...), so this reaches
        // the inherited Class overload.
        return updateColumn(clazz, column, value, where);
    }

    /**
     * This table-name version goes to updateTable, while updateField's class version goes to the
     * inherited updateColumn.
     */
    public boolean updateColumn(String table, String column, Object value, String where) {
        return updateTable(table, column, value, where);
    }

    public boolean updateTableField(String table, String column, Object value, String where) {
        return updateTable(table, column, value, where);
    }

    public boolean updateTwoFields(Class<?> clazz, String col1, Object val1, String col2, Object val2, String where) {
        return updateWhereTwo(clazz, col1, val1, col2, val2, where);
    }

    public boolean updateFields(Class<?> clazz, String col1, Object val1, String col2, Object val2, String where) {
        return updateWhereTwo(clazz, col1, val1, col2, val2, where);
    }

    /**
     * The two updateFields overloads differ only in a Class or String first argument, so a literal
     * null there fails to compile as ambiguous.
     */
    public boolean updateFields(String table, String col1, Object val1, String col2, Object val2, String where) {
        return updateTableWhere(table, col1, val1, col2, val2, where);
    }

    public boolean updateTableFields(String table, String col1, Object val1, String col2, Object val2, String where) {
        return updateTableWhere(table, col1, val1, col2, val2, where);
    }

    public boolean updateThreeFields(Class<?> clazz, String col1, Object val1, String col2, Object val2, String col3, Object val3, String where) {
        return updateWhereThree(clazz, col1, val1, col2, val2, col3, val3, where);
    }

    public boolean delete(Class<?> clazz, String where, String... args) {
        return deleteRows(clazz, where, args);
    }

    // Transactions, on the one writable database.

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    /**
     * Commits what ran since beginTransaction and ends the transaction.
     */
    public void endTransaction() {
        // Marking the transaction successful before ending it is what makes the end commit rather
        // than roll back.
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
    }
}
