/*
 * Each printToPdf call chains asynchronous steps. It opens the target file, lays out the web view
 * as colour A5 at 240 dpi, and writes the computed page range once layout reports finished. The
 * caller's PrintCallback gets onSuccess only after onWriteFinished. It gets onFailure on any other
 * layout or write callback, or when setup throws.
 */
package com.drasatro.moji.view.export.service;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintCallbacks;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import com.drasatro.moji.app.MoJiApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import app.util.DeviceUtils;

/**
 * Prints a WebView to a PDF file through PrintDocumentAdapter by driving onStart, onLayout and
 * onWrite directly. The result callbacks come from PrintCallbacks.
 */
public class PdfPrinter {
    // 生成回调实例
    private static PrintDocumentAdapter.LayoutResultCallback createLayoutCallback(
            InvocationHandler handler) throws IOException {
        return PrintCallbacks.layout(handler);
    }

    // 生成回调实例
    private static PrintDocumentAdapter.WriteResultCallback createWriteCallback(
            InvocationHandler handler) throws IOException {
        return PrintCallbacks.write(handler);
    }

    private static Object handleLayoutCallback(PrintDocumentAdapter adapter,
                                               PageRange[] ranges,
                                               ParcelFileDescriptor parcelFileDescriptor,
                                               PrintCallback printCallback,
                                               Object proxy,
                                               Method method,
                                               Object[] args) throws IOException {

        // Any other layout callback ends the print without writing, for example a failed or
        // cancelled layout.
        if (method.getName().equals("onLayoutFinished")) {
            writePdf(adapter, ranges, parcelFileDescriptor, printCallback);
        } else {
            printCallback.onFailure();
        }
        return null;
    }

    private static void writePdf(PrintDocumentAdapter adapter,
                                 PageRange[] ranges,
                                 ParcelFileDescriptor parcelFileDescriptor,
                                 PrintCallback printCallback) throws IOException {
        PrintDocumentAdapter.WriteResultCallback writeResultCallback = createWriteCallback(new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only onWriteFinished counts as success; any other write callback is reported as
                // a failure.
                if (method.getName().equals("onWriteFinished")) {
                    printCallback.onSuccess();
                } else {
                    printCallback.onFailure();
                }
                return null;
            }
        });
        // Writes the same page range and file descriptor that the layout step received.
        adapter.onWrite(
                ranges,
                parcelFileDescriptor,
                new CancellationSignal(),
                writeResultCallback
        );
    }

    public static void printToPdf(WebView webView, String path, PrintCallback printCallback) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            // Starts from an empty file each time, so no earlier output remains at this path.
            file.createNewFile();

            ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A5;
            // Only the top and bottom minimum margins are set, each to a 22 dp value converted by
            // DeviceUtils.dp2px.
            PrintAttributes printAttributes = new PrintAttributes.Builder()
                    .setMediaSize(mediaSize)
                    .setResolution(new PrintAttributes.Resolution("id", "print", 240, 240))
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(new PrintAttributes.Margins(0, DeviceUtils.dp2px(MoJiApplication.getInstance(), 22), 0, DeviceUtils.dp2px(MoJiApplication.getInstance(), 22))).build();

            // A5 is 8270 mils tall, so a content height of 2000 gives 2000 × 240 / 8270 = 58 after
            // integer division, and the range becomes pages 0 to 58.
            int realPageHeight = webView.getContentHeight() * 240 / mediaSize.getHeightMils();
            PageRange[] pageRanges = new PageRange[]{new PageRange(0, realPageHeight)};

            PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();
            // onStart comes before onLayout, following the order of a normal print flow; onWrite
            // is called later from the layout callback.
            printDocumentAdapter.onStart();
            printDocumentAdapter.onLayout(printAttributes,
                    printAttributes, new CancellationSignal(), createLayoutCallback(new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
                            return handleLayoutCallback(printDocumentAdapter, pageRanges, parcelFileDescriptor, printCallback, proxy, method, args);
                        }
                    }),
                    new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
            // A setup exception reports failure through the same callback used for print results.
            printCallback.onFailure();
        }
    }

    public interface PrintCallback {
        void onSuccess();

        void onFailure();
    }
}
