/*
 * Reads diary rows from the table the helper maps to Diary and copies each row into a Diary
 * object. The where clause, sort column and order, limit and offset come from fields inherited
 * from FreshQueryBuilder. The three query methods each turn those fields into one raw SQL string
 * in the same order: select, where, ORDER BY, then limit and offset. queryList sends list requests
 * either to a summary query that selects only named columns or to a SELECT * query, as chosen by
 * the flag fixed at construction, while queryOne keeps only the first matching row. Each query
 * method returns null when the table name is empty or an exception is thrown.
 */
package app.category;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drasatro.moji.fresh.FreshDatabaseHelper;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Diary;

import java.util.ArrayList;
import java.util.List;

public class DiaryListQuery extends FreshQueryBuilder<Diary> {

    // Every column except the full content
    private static final String[] columnNames = new String[]{"diaryId", "localDiaryId", "userGuid", "preImg", "contentQuery", "summary", "weekday", "fontFamily", "isDelete", "categoryId", "backgroundId", "backgroundType", "createDate", "updateDate", "deleteDate", "syncTimestamp", "text", "fromType", "isShare", "status", "mediaListJson", "mediaCount", "mediaDiskSpace", "writeDate", "isTop"};
    /**
     * Fixed at construction. True makes queryList select only the columns in columnNames, so list
     * entries come back without content or contentQuery; false reads every column.
     */
    private final boolean summaryOnly;

    public DiaryListQuery(boolean summaryOnly) {
        this.summaryOnly = summaryOnly;
    }

    @Override
    protected List<Diary> queryList(FreshDatabaseHelper fdh) {
        String tableName = fdh.getTableName(Diary.class);
        if (this.summaryOnly) {
            return querySummaries(tableName, fdh);
        }
        return queryFull(tableName, fdh);
    }

    @Override
    protected Diary queryOne(FreshDatabaseHelper fdh) {
        // The table name comes from the helper, so a helper that has no name for Diary makes this
        // return null before the database is opened.
        return queryOneWhere(fdh.getTableName(Diary.class), fdh);
    }

    @Override
    protected Diary queryOneWhere(String tableName, FreshDatabaseHelper fdh) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        Diary t = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = fdh.getReadableDatabase();
            // SELECT * is used here, unlike the summary list, so the single row includes the full
            // content.
            String cmd = String.format("SELECT * from %s", new Object[]{tableName});
            String searchs = this.condition;
            // The text in this.condition becomes the where clause as given; nothing binds or escapes
            // it, so it must already be valid SQL.
            searchs = TextUtils.isEmpty(searchs) ? null : " where " + searchs;
            String order = this.sortColumn;
            // The text in this.sortColumn is the sort column and this.sortOrder follows it, e.g.
            // "updateDate" and "DESC" give " ORDER BY updateDate DESC". With an empty this.sortColumn
            // there is no ORDER BY, even if this.sortOrder is set.
            order = TextUtils.isEmpty(order) ? null : String.format(" ORDER BY %s %s", new Object[]{order, this.sortOrder});
            // A limit of 0 means no paging at all, and the offset is then dropped too: limit 0
            // with offset 40 adds nothing, while limit 20 with offset 40 adds " limit 20 offset
            // 40".
            String limit = this.limit == 0 ? null : String.format(" limit %s offset %s", new Object[]{Integer.valueOf(this.limit), Integer.valueOf(this.offset)});
            // Pieces left null become empty strings. With condition "isDelete = 0", no sort column
            // and limit 1 offset 0, the table select is followed by " where isDelete = 0 limit 1
            // offset 0".
            String query = String.format("%s%s%s%s", new Object[]{cmd, TextUtils.isEmpty(searchs) ? "" : searchs, TextUtils.isEmpty(order) ? "" : order, TextUtils.isEmpty(limit) ? "" : limit});
            cursor = db.rawQuery(query, null);
            // Only the first row is read and any further matches are ignored; with no match t
            // stays null. The limit is not forced to 1, so without one the query may match more
            // rows than the one used.
            if (cursor.moveToNext()) {
                t = new Diary();
                // getColumnIndex gives -1 for a column the result lacks, and reading index -1
                // throws, which ends in the catch below with a null result. Every column read here
                // must therefore exist in the table.
                t.setDiaryId(cursor.getString(cursor.getColumnIndex("diaryId")));
                t.setLocalDiaryId(cursor.getString(cursor.getColumnIndex("localDiaryId")));
                t.setUserGuid(cursor.getString(cursor.getColumnIndex("userGuid")));
                t.setContent(cursor.getString(cursor.getColumnIndex("content")));
                t.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                t.setWeekday(cursor.getInt(cursor.getColumnIndex("weekday")));
                t.setFontFamily(cursor.getString(cursor.getColumnIndex("fontFamily")));
                t.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                t.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryId")));
                t.setBackgroundId(cursor.getInt(cursor.getColumnIndex("backgroundId")));
                t.setBackgroundType(cursor.getInt(cursor.getColumnIndex("backgroundType")));
                t.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
                t.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
                t.setDeleteDate(cursor.getString(cursor.getColumnIndex("deleteDate")));
                t.setSyncTimestamp(cursor.getString(cursor.getColumnIndex("syncTimestamp")));
                t.setText(cursor.getString(cursor.getColumnIndex("text")));
                t.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                t.setMediaListJson(cursor.getString(cursor.getColumnIndex("mediaListJson")));
                t.setMediaCount(cursor.getInt(cursor.getColumnIndex("mediaCount")));
                t.setMediaDiskSpace(cursor.getInt(cursor.getColumnIndex("mediaDiskSpace")));
                t.setWriteDate(cursor.getString(cursor.getColumnIndex("writeDate")));
                t.setPreImg(cursor.getString(cursor.getColumnIndex("preImg")));
                t.setContentQuery(cursor.getString(cursor.getColumnIndex("contentQuery")));
                t.setIsTop(cursor.getInt(cursor.getColumnIndex("isTop")));
                t.setFromType(cursor.getInt(cursor.getColumnIndex("fromType")));
                t.setIsShare(cursor.getInt(cursor.getColumnIndex("isShare")));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, from opening the database to malformed SQL in the condition, is logged
            // and turned into null, so a caller cannot tell an error from "no matching row" by the
            // return value.
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
                // Set to null after closing so the finally block does not close it a second time.
                cursor = null;
            }
            return null;
        } catch (OutOfMemoryError e2) {
            // An OutOfMemoryError also yields null. The cursor may still be open on this path, and
            // the finally block closes it.
            e2.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return t;
    }

    /**
     * Selects only the columns in columnNames instead of *, so the large content column is never
     * loaded for list views.
     */
    private List<Diary> querySummaries(String tableName, FreshDatabaseHelper fdh) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        List<Diary> list = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = fdh.getReadableDatabase();
            StringBuilder columns = new StringBuilder();
            // Joins the names with ", " and no trailing separator, giving "diaryId, localDiaryId,
            // ..., isTop".
            for (int i = 0; i < columnNames.length; i++) {
                columns.append(columnNames[i]);
                if (i < columnNames.length - 1) {
                    columns.append(", ");
                }
            }
            String cmd = String.format("SELECT %s from %s", new Object[]{columns, tableName});
            String searchs = this.condition;
            // The condition and the sort column may name any table column, even one left out of
            // the selection such as content, because SQLite evaluates WHERE and ORDER BY against
            // the table row.
            searchs = TextUtils.isEmpty(searchs) ? null : " where " + searchs;
            String order = this.sortColumn;
            order = TextUtils.isEmpty(order) ? null : String.format(" ORDER BY %s %s", new Object[]{order, this.sortOrder});
            // Paging follows the same rule as in queryOneWhere; limit 20 with offset 20 returns
            // the second page of twenty rows.
            String limit = this.limit == 0 ? null : String.format(" limit %s offset %s", new Object[]{Integer.valueOf(this.limit), Integer.valueOf(this.offset)});
            String query = String.format("%s%s%s%s", new Object[]{cmd, TextUtils.isEmpty(searchs) ? "" : searchs, TextUtils.isEmpty(order) ? "" : order, TextUtils.isEmpty(limit) ? "" : limit});
            cursor = db.rawQuery(query, null);
            // One Diary is added per row in cursor order, so the list follows the ORDER BY when a
            // sort column is set. With no matching rows the list is returned empty, not null.
            while (cursor.moveToNext()) {
                Diary t = new Diary();
                // Every column read in this loop must be one of columnNames. A name outside the
                // selection gets index -1 and the read throws, which turns the whole result into
                // null. Adding a field here means adding its column to columnNames too.
                t.setDiaryId(cursor.getString(cursor.getColumnIndex("diaryId")));
                t.setLocalDiaryId(cursor.getString(cursor.getColumnIndex("localDiaryId")));
                t.setUserGuid(cursor.getString(cursor.getColumnIndex("userGuid")));
                t.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                t.setWeekday(cursor.getInt(cursor.getColumnIndex("weekday")));
                t.setFontFamily(cursor.getString(cursor.getColumnIndex("fontFamily")));
                t.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                t.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryId")));
                t.setBackgroundId(cursor.getInt(cursor.getColumnIndex("backgroundId")));
                t.setBackgroundType(cursor.getInt(cursor.getColumnIndex("backgroundType")));
                t.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
                t.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
                t.setDeleteDate(cursor.getString(cursor.getColumnIndex("deleteDate")));
                t.setSyncTimestamp(cursor.getString(cursor.getColumnIndex("syncTimestamp")));
                t.setText(cursor.getString(cursor.getColumnIndex("text")));
                t.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                t.setMediaListJson(cursor.getString(cursor.getColumnIndex("mediaListJson")));
                t.setMediaCount(cursor.getInt(cursor.getColumnIndex("mediaCount")));
                t.setMediaDiskSpace(cursor.getInt(cursor.getColumnIndex("mediaDiskSpace")));
                t.setWriteDate(cursor.getString(cursor.getColumnIndex("writeDate")));
                t.setPreImg(cursor.getString(cursor.getColumnIndex("preImg")));
                t.setIsTop(cursor.getInt(cursor.getColumnIndex("isTop")));
                t.setFromType(cursor.getInt(cursor.getColumnIndex("fromType")));
                t.setIsShare(cursor.getInt(cursor.getColumnIndex("isShare")));
                list.add(t);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // An exception discards the rows already collected and returns null, so callers must
            // check for null as well as for an empty list.
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return null;
        } catch (OutOfMemoryError e2) {
            // After an OutOfMemoryError is logged, execution falls through to return the rows
            // collected so far, so the list can be shorter than the number of matching rows.
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds its SQL the same way as querySummaries but with SELECT *, so each Diary also gets
     * content and contentQuery, for callers that need the full text.
     */
    private List<Diary> queryFull(String tableName, FreshDatabaseHelper fdh) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        List<Diary> list = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = fdh.getReadableDatabase();
            String cmd = String.format("SELECT * from %s", new Object[]{tableName});
            String searchs = this.condition;
            searchs = TextUtils.isEmpty(searchs) ? null : " where " + searchs;
            String order = this.sortColumn;
            order = TextUtils.isEmpty(order) ? null : String.format(" ORDER BY %s %s", new Object[]{order, this.sortOrder});
            String limit = this.limit == 0 ? null : String.format(" limit %s offset %s", new Object[]{Integer.valueOf(this.limit), Integer.valueOf(this.offset)});
            String query = String.format("%s%s%s%s", new Object[]{cmd, TextUtils.isEmpty(searchs) ? "" : searchs, TextUtils.isEmpty(order) ? "" : order, TextUtils.isEmpty(limit) ? "" : limit});
            cursor = db.rawQuery(query, null);
            // Rows are added in cursor order, so a set sort column orders the list; no match gives
            // an empty list.
            while (cursor.moveToNext()) {
                Diary t = new Diary();
                t.setDiaryId(cursor.getString(cursor.getColumnIndex("diaryId")));
                t.setLocalDiaryId(cursor.getString(cursor.getColumnIndex("localDiaryId")));
                t.setUserGuid(cursor.getString(cursor.getColumnIndex("userGuid")));
                t.setContent(cursor.getString(cursor.getColumnIndex("content")));
                t.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                t.setWeekday(cursor.getInt(cursor.getColumnIndex("weekday")));
                t.setFontFamily(cursor.getString(cursor.getColumnIndex("fontFamily")));
                t.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                t.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryId")));
                t.setBackgroundId(cursor.getInt(cursor.getColumnIndex("backgroundId")));
                t.setBackgroundType(cursor.getInt(cursor.getColumnIndex("backgroundType")));
                t.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
                t.setUpdateDate(cursor.getString(cursor.getColumnIndex("updateDate")));
                t.setDeleteDate(cursor.getString(cursor.getColumnIndex("deleteDate")));
                t.setSyncTimestamp(cursor.getString(cursor.getColumnIndex("syncTimestamp")));
                t.setText(cursor.getString(cursor.getColumnIndex("text")));
                t.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                t.setMediaListJson(cursor.getString(cursor.getColumnIndex("mediaListJson")));
                t.setMediaCount(cursor.getInt(cursor.getColumnIndex("mediaCount")));
                t.setMediaDiskSpace(cursor.getInt(cursor.getColumnIndex("mediaDiskSpace")));
                t.setWriteDate(cursor.getString(cursor.getColumnIndex("writeDate")));
                t.setPreImg(cursor.getString(cursor.getColumnIndex("preImg")));
                t.setContentQuery(cursor.getString(cursor.getColumnIndex("contentQuery")));
                t.setIsTop(cursor.getInt(cursor.getColumnIndex("isTop")));
                t.setFromType(cursor.getInt(cursor.getColumnIndex("fromType")));
                t.setIsShare(cursor.getInt(cursor.getColumnIndex("isShare")));
                list.add(t);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // As in the summary query, any exception drops the rows collected so far and yields
            // null.
            return null;
        } catch (OutOfMemoryError e2) {
            // An OutOfMemoryError falls through to return the partial list built before it.
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
