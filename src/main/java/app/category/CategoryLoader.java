/*
 * Reads category rows from a SQLite table and maps them to Category objects, either as a full list
 * or as the first matching row. Both query paths check the table name and the table's existence,
 * then build one raw SELECT from inherited builder state: the filter condition, the sort column
 * and direction, and the limit and offset. That state must be set before a query runs, because it
 * is read when the SQL is built. Rows are mapped column by column by name, and the cursor is
 * closed in a finally block whether reading succeeds or fails.
 */
package app.category;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drasatro.moji.fresh.FreshDatabaseHelper;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryLoader extends FreshQueryBuilder<Category> {

    @Override
    protected List<Category> queryList(FreshDatabaseHelper helper) {
        // Resolves the Category table name through the helper and leaves building, running and
        // mapping the query to queryCategories.
        return queryCategories(helper.getTableName(Category.class), helper);
    }

    /**
     * Returns null when the table name is empty, when the table does not exist, or when any
     * exception occurs. It returns an empty list when the query matches no rows, so callers must
     * handle both results.
     */
    protected List<Category> queryCategories(String table, FreshDatabaseHelper databaseHelper) {
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        // Checking existence first turns a missing table into a null result instead of a failed
        // query.
        if (!databaseHelper.tableExists(table)) return null;
        Cursor cursor = null;
        List<Category> categories = new ArrayList<Category>();
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            // The table name, condition and sort column are placed into the SQL text as they are,
            // and rawQuery gets no bind arguments, so each must already be a valid SQL fragment.
            String sql = String.format("SELECT * from %s", table);

            String t = null;
            // The inherited field condition holds the filter text put after WHERE; the parameter
            // table is the table name.
            if (!TextUtils.isEmpty(this.condition)) {
                t = " where " + this.condition;
            }

            String o = null;
            String o2 = null;
            // The inherited field sortColumn names the ORDER BY column, and sortOrder follows it as
            // the direction. When sortColumn is empty, sortOrder is ignored.
            if (!TextUtils.isEmpty(sortColumn))
                o2 = String.format(" ORDER BY %s %s", sortColumn, sortOrder);
            // A limit of zero drops the paging clause entirely, and offset is then ignored. For
            // example, limit 20 with offset 40 gives " limit 20 offset 40", which returns rows 41
            // to 60 of the ordered result.
            o = limit == 0 ? null : String.format(" limit %s offset %s", limit, offset);

            // where, then order by, then limit
            String selector = String.format("%s%s%s%s",
                    sql,
                    TextUtils.isEmpty(t) ? "" : t,
                    TextUtils.isEmpty(o2) ? "" : o2,
                    TextUtils.isEmpty(o) ? "" : o);

            cursor = db.rawQuery(selector, null);
            while (cursor.moveToNext()) {
                Category category = new Category();
                // Each column is looked up by name, so a table lacking one of these columns makes
                // the read fail, and the catch then returns null for the whole call.
                category.setId(cursor.getString(cursor.getColumnIndex("id")));
                category.setLocalId(cursor.getString(cursor.getColumnIndex("localId")));
                category.setSort(cursor.getString(cursor.getColumnIndex("sort")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                category.setColorHex(cursor.getString(cursor.getColumnIndex("colorHex")));
                category.setDiaryCount(cursor.getInt(cursor.getColumnIndex("diaryCount")));

                category.setUserGuid(cursor.getString(cursor.getColumnIndex("userGuid")));
                category.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
                category.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
                category.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                category.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                category.setIsLocal(cursor.getInt(cursor.getColumnIndex("isLocal")));
                categories.add(category);
            }
            return categories;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on success, on the early return and after an exception, so the cursor
            // never stays open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    protected Category queryOne(FreshDatabaseHelper helper) {
        // Uses the same table resolution as queryList, but hands off to queryOneWhere.
        return queryOneWhere(helper.getTableName(Category.class), helper);
    }

    @Override
    protected Category queryOneWhere(String table, FreshDatabaseHelper databaseHelper) {
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        if (!databaseHelper.tableExists(table)) return null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            String sql = String.format("SELECT * from %s", table);

            String t = null;
            if (!TextUtils.isEmpty(this.condition)) {
                t = " where " + this.condition;
            }

            String o = null;
            if (!TextUtils.isEmpty(sortColumn)) {
                o = String.format(" ORDER BY %s %s", sortColumn, sortOrder);
            }

            // With a limit of zero no limit clause is added, so every match is queried even though
            // only the first is mapped.
            String l = limit == 0 ? null : String.format(" limit %s offset %s", limit, offset);

            // where, then order by, then limit
            String selector = String.format("%s%s%s%s",
                    sql,
                    TextUtils.isEmpty(t) ? "" : t,
                    TextUtils.isEmpty(o) ? "" : o,
                    TextUtils.isEmpty(l) ? "" : l);

            cursor = db.rawQuery(selector, null);
            // The body returns on its first pass, so the loop acts as a single moveToNext check.
            // Leaving the loop means the cursor had no rows.
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.setId(cursor.getString(cursor.getColumnIndex("id")));
                category.setLocalId(cursor.getString(cursor.getColumnIndex("localId")));
                category.setSort(cursor.getString(cursor.getColumnIndex("sort")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                category.setColorHex(cursor.getString(cursor.getColumnIndex("colorHex")));
                category.setDiaryCount(cursor.getInt(cursor.getColumnIndex("diaryCount")));

                category.setUserGuid(cursor.getString(cursor.getColumnIndex("userGuid")));
                category.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
                category.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
                category.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                category.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                category.setIsLocal(cursor.getInt(cursor.getColumnIndex("isLocal")));
                return category;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The return inside the try still passes through here, so the cursor is closed before
            // the single Category is handed back.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
