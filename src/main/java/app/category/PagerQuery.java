/*
 * Reads Pager records from the table that FreshDatabaseHelper maps to the Pager class, either as a
 * full list or as one record. Both paths look up the table name first and return null if it is
 * empty or the table does not exist. They then build one SELECT from the inherited condition,
 * sortColumn, sortOrder, limit and offset fields, so those fields must be set before a query runs.
 * Each cursor row is copied into a new Pager by column name, and the cursor is closed in a finally
 * block.
 */
package app.category;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drasatro.moji.fresh.FreshDatabaseHelper;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Pager;

import java.util.ArrayList;
import java.util.List;

/**
 * A null result from either query method means one of three things: there was no table name, the
 * table was missing, or the read failed. An empty list means the table had no matching rows.
 */
public class PagerQuery extends FreshQueryBuilder<Pager> {

    /**
     * Gets the table mapped to Pager from the helper and hands it to queryPagers, returning that
     * result unchanged, null included.
     */
    @Override
    protected List<Pager> queryList(FreshDatabaseHelper fresh) {
        String tableName = fresh.getTableName(Pager.class);
        List<Pager> pagerList = queryPagers(tableName, fresh);
        return pagerList;
    }

    /**
     * The Range lint check is suppressed because getColumnIndex returns -1 for a column the table
     * lacks. Every read below assumes each named column is present.
     */
    @SuppressLint("Range")
    protected List<Pager> queryPagers(String tableName, FreshDatabaseHelper fresh) {
        // An empty name or a missing table returns null before any database handle or cursor is
        // opened, so the finally block has nothing to close on these paths.
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        if (!fresh.tableExists(tableName)) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor rawQuery = null;
        // The list starts empty, so a query that matches no rows returns an empty list rather than
        // null.
        List<Pager> pagerList = new ArrayList<>();
        try {
            db = fresh.getReadableDatabase();
            String selectSql = String.format("SELECT * from %s", tableName);

            // The inherited field condition supplies the condition, and null or empty means no where
            // clause.
            String whereClause = condition;
            // The condition text is placed verbatim after " where ", so it must be a complete SQL
            // expression such as isEnabled = 1.
            whereClause = TextUtils.isEmpty(whereClause) ? whereClause : " where " + whereClause;

            // The inherited field sortColumn supplies the sort column, followed by this.sortOrder.
            // When sortColumn is empty, no ORDER BY is added regardless of this.sortOrder.
            String orderBy = sortColumn;
            orderBy = TextUtils.isEmpty(orderBy) ? orderBy : String.format(" ORDER BY %s %s", sortColumn, this.sortOrder);

            // A limit of 0 means no limit, and offset is dropped along with it because offset is
            // only written inside this clause. For example, limit 10 and offset 20 give " limit 10
            // offset 20", which is the third page of ten rows.
            String limitClause = limit == 0 ? null : String.format(" limit %s offset %s", limit, offset);

            // Clauses in SQL order: where, order by, limit
            selectSql = String.format("%s%s%s%s", selectSql,
                    TextUtils.isEmpty(whereClause) ? "" : whereClause,
                    TextUtils.isEmpty(orderBy) ? "" : orderBy,
                    TextUtils.isEmpty(limitClause) ? "" : limitClause);

            // Suppose condition is isEnabled = 1, sortColumn is sort, sortOrder is asc and limit
            // is 0. The statement run is then SELECT * from T where isEnabled = 1 ORDER BY sort
            // asc, with T being the resolved table name. No selection arguments are bound, so
            // every value must already be inside the text.
            rawQuery = db.rawQuery(selectSql, null);

            // Each row becomes a new Pager, and the list keeps the cursor's row order, which
            // follows ORDER BY only when sortColumn is set. Columns are looked up by name, so
            // their position in the table does not matter.
            while (rawQuery.moveToNext()) {
                Pager item = new Pager();
                // Numeric and flag columns are read with getInt. Colors, paths, createDate and
                // syncTimestamp are read as text with getString.
                item.setId(rawQuery.getInt(rawQuery.getColumnIndex("id")));
				item.setFileName(rawQuery.getString(rawQuery.getColumnIndex("fileName")));
				item.setSort(rawQuery.getInt(rawQuery.getColumnIndex("sort")));
				item.setPreviewPath(rawQuery.getString(rawQuery.getColumnIndex("previewPath")));
				item.setTypeName(rawQuery.getString(rawQuery.getColumnIndex("typeName")));
				item.setTypeNameColor(rawQuery.getString(rawQuery.getColumnIndex("typeNameColor")));
				item.setDiaryHeadColor(rawQuery.getString(rawQuery.getColumnIndex("diaryHeadColor")));
				item.setForegroundColor(rawQuery.getString(rawQuery.getColumnIndex("foregroundColor")));
				item.setCreateDate(rawQuery.getString(rawQuery.getColumnIndex("createDate")));
				item.setBackgroundColor(rawQuery.getString(rawQuery.getColumnIndex("backgroundColor")));
				item.setIsEnabled(rawQuery.getInt(rawQuery.getColumnIndex("isEnabled")));
				item.setMode(rawQuery.getInt(rawQuery.getColumnIndex("mode")));
				item.setUsedCount(rawQuery.getInt(rawQuery.getColumnIndex("usedCount")));
				item.setSysBackgroundPath(rawQuery.getString(rawQuery.getColumnIndex("sysBackgroundPath")));
				item.setImgWidth(rawQuery.getInt(rawQuery.getColumnIndex("imgWidth")));
				item.setImgHeight(rawQuery.getInt(rawQuery.getColumnIndex("imgHeight")));
				item.setImgTop(rawQuery.getInt(rawQuery.getColumnIndex("imgTop")));
				item.setImgLeft(rawQuery.getInt(rawQuery.getColumnIndex("imgLeft")));
				item.setImgRight(rawQuery.getInt(rawQuery.getColumnIndex("imgRight")));
				item.setWordTop(rawQuery.getInt(rawQuery.getColumnIndex("wordTop")));
				item.setWordBottom(rawQuery.getInt(rawQuery.getColumnIndex("wordBottom")));
				item.setWordLeft(rawQuery.getInt(rawQuery.getColumnIndex("wordLeft")));
				item.setWordRight(rawQuery.getInt(rawQuery.getColumnIndex("wordRight")));
				item.setIsCharge(rawQuery.getInt(rawQuery.getColumnIndex("isCharge")));
				item.setIsVipExcl(rawQuery.getInt(rawQuery.getColumnIndex("isVipExcl")));
				item.setSysBackgroundPreviewPath(rawQuery.getString(rawQuery.getColumnIndex("sysBackgroundPreviewPath")));
				item.setSyncTimestamp(rawQuery.getString(rawQuery.getColumnIndex("syncTimestamp")));
                pagerList.add(item);
            }

            return pagerList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit after the query, whether the list is returned or an exception was
            // caught.
            if (null != rawQuery && !rawQuery.isClosed()) rawQuery.close();
        }
    }

    /**
     * Uses the same table lookup as queryList but goes through queryOneWhere, so it yields at most
     * one record.
     */
    @Override
    protected Pager queryOne(FreshDatabaseHelper fresh) {
        String tableName = fresh.getTableName(Pager.class);
        Pager pager = queryOneWhere(tableName, fresh);
        return pager;
    }


    /**
     * Builds exactly the same statement as queryPagers, so the returned row is the first row of
     * that page. For example, with limit 5 and offset 10 it is the eleventh matching row in sort
     * order.
     */
    @SuppressLint("Range")
    @Override
    protected Pager queryOneWhere(String tableName, FreshDatabaseHelper fresh) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        if (!fresh.tableExists(tableName)) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor rawQuery = null;
        try {
            db = fresh.getReadableDatabase();
            String selectSql = String.format("SELECT * from %s", tableName);

            String whereClause = condition;
            whereClause = TextUtils.isEmpty(whereClause) ? whereClause : " where " + whereClause;

            String orderBy = sortColumn;
            orderBy = TextUtils.isEmpty(orderBy) ? orderBy : String.format(" ORDER BY %s %s", sortColumn, this.sortOrder);

            String limitClause = limit == 0 ? null : String.format(" limit %s offset %s", limit, offset);

            // Clauses in SQL order: where, order by, limit
            selectSql = String.format("%s%s%s%s", selectSql,
                    TextUtils.isEmpty(whereClause) ? "" : whereClause,
                    TextUtils.isEmpty(orderBy) ? "" : orderBy,
                    TextUtils.isEmpty(limitClause) ? "" : limitClause);

            rawQuery = db.rawQuery(selectSql, null);
            // Only the first row is mapped and any further rows are ignored. No row at all falls
            // through to null, the same value returned for a missing table or a failure.
            if (rawQuery.moveToNext()) {
                Pager item = new Pager();
                item.setId(rawQuery.getInt(rawQuery.getColumnIndex("id")));
				item.setFileName(rawQuery.getString(rawQuery.getColumnIndex("fileName")));
				item.setSort(rawQuery.getInt(rawQuery.getColumnIndex("sort")));
				item.setPreviewPath(rawQuery.getString(rawQuery.getColumnIndex("previewPath")));
				item.setTypeName(rawQuery.getString(rawQuery.getColumnIndex("typeName")));
				item.setTypeNameColor(rawQuery.getString(rawQuery.getColumnIndex("typeNameColor")));
				item.setDiaryHeadColor(rawQuery.getString(rawQuery.getColumnIndex("diaryHeadColor")));
				item.setForegroundColor(rawQuery.getString(rawQuery.getColumnIndex("foregroundColor")));
				item.setCreateDate(rawQuery.getString(rawQuery.getColumnIndex("createDate")));
				item.setBackgroundColor(rawQuery.getString(rawQuery.getColumnIndex("backgroundColor")));
				item.setIsEnabled(rawQuery.getInt(rawQuery.getColumnIndex("isEnabled")));
				item.setMode(rawQuery.getInt(rawQuery.getColumnIndex("mode")));
				item.setUsedCount(rawQuery.getInt(rawQuery.getColumnIndex("usedCount")));
				item.setSysBackgroundPath(rawQuery.getString(rawQuery.getColumnIndex("sysBackgroundPath")));
				item.setImgWidth(rawQuery.getInt(rawQuery.getColumnIndex("imgWidth")));
				item.setImgHeight(rawQuery.getInt(rawQuery.getColumnIndex("imgHeight")));
				item.setImgTop(rawQuery.getInt(rawQuery.getColumnIndex("imgTop")));
				item.setImgLeft(rawQuery.getInt(rawQuery.getColumnIndex("imgLeft")));
				item.setImgRight(rawQuery.getInt(rawQuery.getColumnIndex("imgRight")));
				item.setWordTop(rawQuery.getInt(rawQuery.getColumnIndex("wordTop")));
				item.setWordBottom(rawQuery.getInt(rawQuery.getColumnIndex("wordBottom")));
				item.setWordLeft(rawQuery.getInt(rawQuery.getColumnIndex("wordLeft")));
				item.setWordRight(rawQuery.getInt(rawQuery.getColumnIndex("wordRight")));
				item.setIsCharge(rawQuery.getInt(rawQuery.getColumnIndex("isCharge")));
				item.setIsVipExcl(rawQuery.getInt(rawQuery.getColumnIndex("isVipExcl")));
				item.setSysBackgroundPreviewPath(rawQuery.getString(rawQuery.getColumnIndex("sysBackgroundPreviewPath")));
				item.setSyncTimestamp(rawQuery.getString(rawQuery.getColumnIndex("syncTimestamp")));
                return item;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != rawQuery && !rawQuery.isClosed()) rawQuery.close();
        }
    }
}
