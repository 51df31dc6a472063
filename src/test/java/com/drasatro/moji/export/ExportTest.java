/*
 * Tests export of diaries to PDF, with PrintingWebView in place of the WebView shadow for every
 * web view here. The app gives the export page each diary through an initDetail script, and the
 * shadow records its content. When the app asks to print, the shadow writes the latest diary as
 * one A5 page with the com.lowagie PDF classes. A test calls loaded() once and then shown() for
 * each diary in turn; the app then builds the book, stores a PDF row and file, and posts
 * ExportProgress events on EventBus.
 */
package com.drasatro.moji.export;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestMedia;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.model.PDF;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.export.ExportActivity;
import com.drasatro.moji.view.export.ExportProgress;
import com.drasatro.moji.view.export.preview.PDFPreviewActivity;
import com.drasatro.moji.view.export.service.EditorJsInterface;
import com.drasatro.moji.view.export.service.ExportWebView;
import com.drasatro.moji.view.sentence.SentenceTest;
import com.drasatro.moji.view.setting.SettingActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.widget.WheelView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.pay.PayHelper;
import database.DatabaseManager;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.toast;
import static com.drasatro.moji.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Export to PDF from the settings row. Robolectric's WebView neither runs the page nor prints, so
 * the test does the device's part: it tells the web view its page has loaded, the page reports
 * each diary shown (window.nativeEditor.onDataFinish), and printing writes one PDF page of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportTest.PrintingWebView.class, qualifiers = "w360dp-h1600dp")
public class ExportTest {
    @Rule
    public SignedIn user = new SignedIn();
    @Rule
    public TestServer server = new TestServer();

    /** The user is one the server knows (for a purchase); the media store takes what is saved. */
    @Before
    public void setUp() throws Exception {
        // The rule's user is replaced with the one the test server returned.
        user.user = SentenceTest.login(server.server, "Ann");
        // TestMedia.files collects what the app saves to the media store, and the first test reads
        // it at the end.
        TestMedia.install();
    }

    /** The device's WebView: keeps each script the app runs and prints the diary last given to the page. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        /**
         * The content of each diary given to the page, in order; shown() counts it and printing
         * takes the last one.
         */
        final List<String> diaries = new ArrayList<>();
        /**
         * Set by a test so that each write reports failure until it is cleared.
         */
        boolean failing;

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // super keeps the script, so getLastEvaluatedJavascript still works.
            super.evaluateJavascript(script, callback);
            if (script.startsWith("javascript:initDetail(")) {
                // Strips the prefix and the two trailing characters, leaving the JSON argument:
                // javascript:initDetail({"content":"x"}); gives {"content":"x"}.
                String content = script.substring("javascript:initDetail(".length(), script.length() - 2);
                diaries.add(JsonParser.parseString(content).getAsJsonObject().get("content").getAsString());
            }
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter() {
            // Taken when the adapter is made, so it prints the diary last given before the app
            // asked; with none given, get(-1) throws.
            String diary = diaries.get(diaries.size() - 1);
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes old, PrintAttributes attributes, CancellationSignal signal,
                                     LayoutResultCallback callback, Bundle extras) {
                    // One layout pass, with changed set to true; no page count is given.
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder("page").build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor file, CancellationSignal signal,
                                    WriteResultCallback callback) {
                    // A failing write reports failure without touching the file.
                    if (failing) {
                        callback.onWriteFailed("no printer");
                        return;
                    }
                    // Writes a real PDF into the given descriptor: one A5 page holding the diary's
                    // content, then reports every requested page as written.
                    Document document = new Document(PageSize.A5);
                    PdfWriter.getInstance(document, new FileOutputStream(file.getFileDescriptor()));
                    document.open();
                    document.add(new Paragraph(diary));
                    document.close();
                    callback.onWriteFinished(pages);
                }
            };
        }
    }

    /** Home, the settings, then the export row. */
    private static ExportActivity openExport() {
        // The same route to a settings row as ReminderTest's openReminder, ending at the export
        // row.
        Activity home = StartApp.launch();
        click(home, R.id.llSetting);
        SettingActivity settings = next(home, SettingActivity.class);
        SignedIn.row(settings.findViewById(R.id.recyclerView), "导出日记").performClick();
        return next(settings, ExportActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so a view at any depth of the activity's layout is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The page of the export view has loaded (a device's WebView tells its client). */
    private static PrintingWebView loaded(ExportActivity export) {
        ExportWebView page = export.findViewById(R.id.export_view);
        // Shadow.extract gives this view's PrintingWebView, since the @Config shadow replaces the
        // default one.
        PrintingWebView device = Shadow.extract(page);
        // Reports the URL the app actually loaded, as a device does when loading ends.
        device.getWebViewClient().onPageFinished(page, device.getLastLoadedUrl());
        return device;
    }

    /** Once given its n-th diary, the page reports it shown, as pdf_mj.js does. */
    private static void shown(PrintingWebView device, int n) {
        // n counts from 1: shown(device, 2) waits for the second initDetail, then reports that
        // diary shown.
        until(() -> device.diaries.size() == n);
        ((EditorJsInterface) device.getJavascriptInterface("nativeEditor")).onDataFinish();
    }

    /**
     * Positions are zero based: years from 1901, months and days from 1. So 2024-05-31 is
     * positions 123, 4 and 30.
     */
    private static void pickDate(Dialog picker, int year, int month, int day) {
        ((WheelView<?>) picker.findViewById(R.id.wv_select_year)).setSelectedItemPosition(year - 1901, false);
        ((WheelView<?>) picker.findViewById(R.id.wv_select_month)).setSelectedItemPosition(month - 1, false);
        ((WheelView<?>) picker.findViewById(R.id.wv_select_day)).setSelectedItemPosition(day - 1, false);
        // Confirms one date; the same dialog takes the start of the range and then its end, as the
        // first test calls it twice.
        picker.findViewById(R.id.vc_action_ok).performClick();
    }

    private List<PDF> books() {
        // This user's exported books, one PDF row each.
        return DatabaseManager.getInstance().findWhere(PDF.class, "userGuid='" + user.user.getGuid() + "'");
    }

    @Test
    public void aMonthInAllCategoriesBecomesABookThatOpensAndIsDeleted() throws Exception {
        // Three diaries, two of them in May 2024; before any range is set, the count label shows
        // all three.
        user.write("May second", "20240502080000");
        user.write("May ninth", "20240509080000");
        user.write("June first", "20240601080000");
        ExportActivity export = openExport();
        until(() -> text(export, R.id.text_export).equals("共3篇"));

        click(export, R.id.date_option);
        Dialog range = ShadowDialog.getLatestDialog();
        // A range of 1 to 31 May keeps the two May diaries, so the count drops from 3 to 2.
        pickDate(range, 2024, 5, 1);
        pickDate(range, 2024, 5, 31);
        until(() -> text(export, R.id.text_export).equals("共2篇"));
        click(export, R.id.category_option);
        Dialog categories = ShadowDialog.getLatestDialog();
        // found fills once the dialog has listed its entries; the matching text's parent is the
        // clickable entry.
        ArrayList<View> all = new ArrayList<>();
        until(() -> {
            categories.getWindow().getDecorView().findViewsWithText(all, "全部分类", View.FIND_VIEWS_WITH_TEXT);
            return !all.isEmpty();
        });
        ((View) all.get(0).getParent()).performClick();
        until(() -> text(export, R.id.text_category).equals("全部分类"));
        // Choosing a category leaves the count at 2.
        assertEquals("共2篇", text(export, R.id.text_export));

        // Export starts: the page loads, then each diary is reported shown in turn, and a single
        // book row follows.
        click(export, R.id.text_export);
        PrintingWebView device = loaded(export);
        shown(device, 1);
        shown(device, 2);
        until(() -> books().size() == 1);
        ((TabLayout) export.findViewById(R.id.cat_tab_layout)).getTabAt(1).select();
        ViewGroup list = export.findViewById(R.id.recycler_view);
        until(() -> SignedIn.texts(list, R.id.tv_detail).size() == 1);
        // The book's detail line starts with its diary count.
        assertTrue(SignedIn.texts(list, R.id.tv_detail).get(0).startsWith("2篇 "));
        assertEquals(View.GONE, list.findViewById(R.id.tv_empty).getVisibility());

        // Newest first, as the sort shows; each page numbered in Chinese.
        File book = new File(export.getFilesDir(), user.user.getGuid() + "/pdf/" + books().get(0).getName());
        // The book lives under files/<guid>/pdf/ with its row's name. Its two pages hold one
        // printed diary each, May ninth first because it is newer.
        PdfReader reader = new PdfReader(book.getPath());
        assertEquals(2, reader.getNumberOfPages());
        String first = new PdfTextExtractor(reader).getTextFromPage(1);
        // The second check is the page footer the app adds to every page; the message on failure
        // is the page text.
        assertTrue(first, first.contains("May ninth") && first.contains("第 1 页 / 共 2 页"));
        reader.close();

        // The preview opens; saving it is for members only, so the user joins first.
        View row = SignedIn.row(list, books().get(0).getName());
        row.findViewById(R.id.item_view).performClick();
        PDFPreviewActivity preview = next(export, PDFPreviewActivity.class);
        assertFalse(preview.isFinishing());
        click(preview, R.id.save);
        Dialog members = ShadowDialog.getLatestDialog();
        assertEquals("会员专属", text(members.getWindow().getDecorView(), R.id.tv_title));
        // The first price button starts a payment that stays unfinished here, as its toast shows.
        // Only after payLastOrder does the second save get past the members' dialog.
        members.findViewById(R.id.btn_positive).performClick();
        VIPActivity vip = next(preview, VIPActivity.class);
        until(() -> text(vip, R.id.btn_first).startsWith("¥"));
        click(vip, R.id.btn_first);
        until(() -> ShadowToast.getLatestToast() != null && "支付未完成".equals(toast()));
        PayHelper.payLastOrder();
        click(preview, R.id.save);
        // The third file saved to the media store has the book's length.
        until(() -> TestMedia.files.size() == 3 && TestMedia.files.get(2).length() == book.length());

        // The delete removes the row and the file at once, so both are checked without waiting;
        // the list empties later.
        row.findViewById(R.id.delete_button).performClick();
        assertTrue(books().isEmpty());
        assertFalse(book.exists());
        until(() -> SignedIn.texts(list, R.id.tv_detail).isEmpty());
    }

    /**
     * Records the message of every ExportProgress posted while it is registered.
     */
    public static class Progress {
        final List<String> messages = new ArrayList<>();

        @Subscribe
        public void onEvent(ExportProgress progress) {
            messages.add(progress.getMessage());
        }
    }

    @Test
    public void oneExportRunsAtATimeAndAPageThatFailsToPrintEndsIt() {
        user.write("May second", "20240502080000");
        ExportActivity export = openExport();
        until(() -> text(export, R.id.text_export).equals("共1篇"));
        Progress progress = new Progress();
        // Registered before the export starts, so the run's first message is caught.
        EventBus.getDefault().register(progress);

        click(export, R.id.text_export);
        PrintingWebView device = loaded(export);
        // Set after the page loads but before the diary is reported shown, so the print that
        // follows fails.
        device.failing = true;
        until(() -> device.diaries.size() == 1);
        // A second tap while the first export is under way starts nothing.
        click(export, R.id.text_export);
        // Still one diary: the second tap gave the page nothing new.
        shown(device, 1);
        until(() -> ShadowToast.getLatestToast() != null && "导出失败".equals(toast()));
        // The failed run posted just one progress message, closed its dialog and stored no book.
        assertEquals(1, progress.messages.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(books().isEmpty());

        // The failed export let go: the next tap exports.
        device.failing = false;
        // shown(device, 2) is used because the list still holds the failed run's diary; the second
        // entry belongs to this run.
        click(export, R.id.text_export);
        shown(device, 2);
        until(() -> books().size() == 1);
        // EventBus.getDefault() is shared, so unregistering keeps later tests' events out of this
        // list.
        EventBus.getDefault().unregister(progress);
    }
}
