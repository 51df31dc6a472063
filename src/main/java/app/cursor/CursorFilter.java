/*
 * Adapts a CursorSource to Android's Filter: performFiltering runs the source's query for the
 * constraint on the filter's worker thread and packs the cursor with its row count, or 0 and null
 * when no cursor comes back. publishResults then hands the new cursor to the source on the UI
 * thread.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    CursorFilter.CursorSource source;

    CursorFilter(CursorFilter.CursorSource source) {
        this.source = source;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = this.source.runQuery(constraint);
        Filter.FilterResults results = new Filter.FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        Cursor oldCursor = this.source.getCursor();
        Object values = results.values;
        // A null result keeps the current cursor, and the swap is skipped when the query returned
        // the cursor already in place.
        if (values != null && values != oldCursor) {
            this.source.swapCursor((Cursor) values);
        }

    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return this.source.convertToString((Cursor) resultValue);
    }

    interface CursorSource {
        CharSequence convertToString(Cursor cursor);

        Cursor getCursor();

        Cursor runQuery(CharSequence constraint);

        void swapCursor(Cursor cursor);
    }
}
