/*
 * Creates print-adapter result callbacks that forward each result to an InvocationHandler. Every
 * override passes its own name and arguments to call. call looks up the matching public Method on
 * the callback and hands both to the handler, so one handler can serve both layout and write
 * results.
 */
package android.print;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The result callbacks that PdfPrinter hands to a PrintDocumentAdapter. Their constructors are
 * hidden outside this package, so they are made here; each call goes on to the handler with the
 * method that was called.
 */
public final class PrintCallbacks {

    private PrintCallbacks() {
    }

    public static PrintDocumentAdapter.LayoutResultCallback layout(InvocationHandler handler) {
        return new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                call(handler, this, "onLayoutFinished", info, changed);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                call(handler, this, "onLayoutFailed", error);
            }

            @Override
            public void onLayoutCancelled() {
                call(handler, this, "onLayoutCancelled");
            }
        };
    }

    public static PrintDocumentAdapter.WriteResultCallback write(InvocationHandler handler) {
        return new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                // The cast passes the PageRange array as one argument; uncast, it would become the
                // varargs array itself and the ranges would arrive spread out.
                call(handler, this, "onWriteFinished", (Object) pages);
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                call(handler, this, "onWriteFailed", error);
            }

            @Override
            public void onWriteCancelled() {
                call(handler, this, "onWriteCancelled");
            }
        };
    }

    private static void call(InvocationHandler handler, Object callback, String name, Object... args) {
        try {
            // Matches by name only; the handler receives the first public method with that name.
            for (Method method : callback.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    handler.invoke(callback, method, args);
                    return;
                }
            }
        } catch (Throwable e) {
            // Handler failures are printed and dropped, so the adapter never sees them; when no
            // name matches, the handler is not called.
            e.printStackTrace();
        }
    }
}
