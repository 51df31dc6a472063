/*
 * Reads PDF records from the table that FreshDatabaseHelper maps to the PDF class, either as a
 * list or as one record, using the same pattern as PagerQuery. Both paths return null for an empty
 * table name, a missing table or an exception. They build one SELECT from the inherited condition,
 * sortColumn, sortOrder, limit and offset fields, copy rows into PDF objects by column name and
 * close the cursor in finally.
 */
package app.category;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drasatro.moji.fresh.FreshDatabaseHelper;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.PDF;

import java.util.ArrayList;
import java.util.List;

public class PdfQuery extends FreshQueryBuilder<PDF> {

    /**
     * Gets the table mapped to PDF from the helper and hands it to queryPdfs, returning that
     * result unchanged.
     */
    @Override
    protected List<PDF> queryList(FreshDatabaseHelper fresh) {
        String tableName = fresh.getTableName(PDF.class);
        List<PDF> pdfList = queryPdfs(tableName, fresh);
        return pdfList;
    }

    /**
     * Returns an empty list when no row matches. It returns null when the table name is empty, the
     * table is missing or the read throws.
     */
    protected List<PDF> queryPdfs(String tableName, FreshDatabaseHelper fresh) {
        // These checks return before a database handle or cursor is opened.
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        if (!fresh.tableExists(tableName)) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor rawQuery = null;
        List<PDF> pdfList = new ArrayList<>();
        try {
            db = fresh.getReadableDatabase();
            String selectSql = String.format("SELECT * from %s", tableName);

            // The inherited field condition holds the condition text. An empty or null value leaves
            // the statement without a where clause.
            String whereClause = condition;
            // The condition is used verbatim after " where ", for example count > 0.
            whereClause = TextUtils.isEmpty(whereClause) ? whereClause : " where " + whereClause;

            // The inherited field sortColumn names the sort column and this.sortOrder follows it as
            // the direction. With sortColumn empty, the statement has no ORDER BY even if
            // this.sortOrder is set.
            String orderBy = sortColumn;
            orderBy = TextUtils.isEmpty(orderBy) ? orderBy : String.format(" ORDER BY %s %s", sortColumn, this.sortOrder);

            // Zero means no limit, and offset is then left out as well. For example, limit 20 and
            // offset 40 select the third page of twenty rows.
            String limitClause = limit == 0 ? null : String.format(" limit %s offset %s", limit, offset);

            // Clauses in SQL order: where, order by, limit
            selectSql = String.format("%s%s%s%s", selectSql,
                    TextUtils.isEmpty(whereClause) ? "" : whereClause,
                    TextUtils.isEmpty(orderBy) ? "" : orderBy,
                    TextUtils.isEmpty(limitClause) ? "" : limitClause);

            // Suppose condition is count > 0, sortColumn is createDate, sortOrder is desc and
            // limit is 20 with offset 0. The statement run is then SELECT * from T where count > 0
            // ORDER BY createDate desc limit 20 offset 0, with T being the resolved table name.
            rawQuery = db.rawQuery(selectSql, null);

            // Each row is mapped into a new PDF by column name, so table column order does not
            // matter. The list keeps the cursor's order.
            while (rawQuery.moveToNext()) {
                PDF item = new PDF();
                item.setId(rawQuery.getInt(rawQuery.getColumnIndex("id")));
				item.setName(rawQuery.getString(rawQuery.getColumnIndex("name")));
				item.setUserGuid(rawQuery.getString(rawQuery.getColumnIndex("userGuid")));
				// size is read as text with getString, while count is read as an integer.
				item.setSize(rawQuery.getString(rawQuery.getColumnIndex("size")));
				item.setCreateDate(rawQuery.getString(rawQuery.getColumnIndex("createDate")));
				item.setCount(rawQuery.getInt(rawQuery.getColumnIndex("count")));
                pdfList.add(item);
            }

            return pdfList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != rawQuery && !rawQuery.isClosed()) rawQuery.close();
        }
    }

    /**
     * Uses the same table lookup as queryList, but returns at most one record through
     * queryOneWhere.
     */
    @Override
    protected PDF queryOne(FreshDatabaseHelper fresh) {
        String tableName = fresh.getTableName(PDF.class);
        PDF pdf = queryOneWhere(tableName, fresh);
        return pdf;
    }


    /**
     * Builds the same statement as queryPdfs, so with a limit and offset set it returns the first
     * row of that page rather than of the whole table.
     */
    @Override
    protected PDF queryOneWhere(String tableName, FreshDatabaseHelper fresh) {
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
            // Only the first row is mapped. An empty result falls through to null, the same value
            // returned for a missing table or an exception.
            if (rawQuery.moveToNext()) {
                PDF item = new PDF();
                item.setId(rawQuery.getInt(rawQuery.getColumnIndex("id")));
				item.setName(rawQuery.getString(rawQuery.getColumnIndex("name")));
				item.setUserGuid(rawQuery.getString(rawQuery.getColumnIndex("userGuid")));
				item.setSize(rawQuery.getString(rawQuery.getColumnIndex("size")));
				item.setCreateDate(rawQuery.getString(rawQuery.getColumnIndex("createDate")));
				item.setCount(rawQuery.getInt(rawQuery.getColumnIndex("count")));
                return item;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the cursor after either return path inside the try.
            if (null != rawQuery && !rawQuery.isClosed()) rawQuery.close();
        }
    }
}
