/*
 * Checks two DatabaseManager behaviours the diary code needs, against Robolectric's SQLite:
 * resetTable followed by createTableNamed upgrades an old table in place, and a write between
 * beginTransaction and endTransaction is kept.
 */
package com.drasatro.moji.diary;

import com.drasatro.moji.model.Diary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import database.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the local database that the diary jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final DatabaseManager db = DatabaseManager.getInstance();

    /** The start-up table step on a table of an older install: rows stay, missing columns come. */
    @Test
    public void theTableStepKeepsRowsAndAddsMissingColumns() {
        // The table gets a name of its own, so the plain CREATE TABLE cannot clash with a table
        // the manager made.
        String table = "draft_" + System.nanoTime();
        db.getWritableDatabase().execSQL("CREATE TABLE " + table + " (diaryId text, summary text)");
        db.getWritableDatabase().execSQL("INSERT INTO " + table + " VALUES ('d1', 'kept')");
        // Runs the same two calls, in the same order, as the start-up step; the content column
        // that the two-column table lacks must exist afterwards for the insert below.
        db.resetTable(table, Diary.class);
        db.createTableNamed(table, Diary.class);

        assertTrue(db.exists(table, "diaryId=? and summary=?", "d1", "kept"));
        Diary diary = new Diary();
        diary.setDiaryId("d2");
        diary.setContent("<p>new column</p>");
        db.insertInto(table, diary);
        assertTrue(db.exists(table, "diaryId=? and content=?", "d2", "<p>new column</p>"));
    }

    /** DiarySync merges pulled diaries between beginTransaction and endTransaction. */
    @Test
    public void endTransactionCommits() {
        db.createTable(Diary.class);
        Diary diary = new Diary();
        diary.setDiaryId("t" + System.nanoTime());
        db.beginTransaction();
        db.insert(diary);
        // Nothing marks the transaction successful in between, so the count of 1 shows that
        // endTransaction commits on its own.
        db.endTransaction();
        assertEquals(1, db.count(Diary.class, "diaryId=?", diary.getDiaryId()));
    }
}
