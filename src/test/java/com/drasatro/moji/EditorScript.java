/*
 * Runs the editor page's script in Rhino so tests can drive the native editor without a browser
 * engine. The constructor builds one scope: it exposes the view's JavaScript interface as bridge,
 * evaluates PAGE to give the script minimal document and window objects whose nativeEditor is that
 * bridge, and then loads mj.js from the app's files directory, so the app must have written that
 * file before construction. Each run enters a new Rhino context on the same scope, so page state
 * persists between calls. It then idles the main looper so that callbacks the bridge posts there
 * reach the app.
 */
package com.drasatro.moji;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.drasatro.moji.widget.h5.RichWebView;
import com.google.gson.Gson;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The editor page's script as the app writes it (files/exe/mj.js), run in Rhino in place of the
 * web view (Robolectric's runs no script), answering through the view's nativeEditor. The page
 * holds only what the script reads of it: the editor's HTML and its text.
 */
public class EditorScript {
    /**
     * getElementById creates and caches one Node per id, so the script's lookups always succeed
     * and repeated lookups share state. innerText strips tags with a regex, so <b>hi</b> reads as
     * hi.
     */
    private static final String PAGE = "function Node() { this.innerHTML = ''; this.style = {}; this.dataset = {}; }\n"
            + "Node.prototype = { scrollHeight: 0, get innerText() { return this.innerHTML.replace(/<[^>]*>/g, ''); },\n"
            + "    querySelectorAll: function () { return []; }, addEventListener: function () {},\n"
            + "    cloneNode: function () { var copy = new Node(); copy.innerHTML = this.innerHTML; return copy; } };\n"
            + "var nodes = {}, document = { body: new Node(), addEventListener: function () {},\n"
            + "    getElementById: function (id) { return nodes[id] || (nodes[id] = new Node()); } };\n"
            + "var window = { nativeEditor: bridge };\n";
    private final RichWebView view;
    private final Scriptable scope;

    public EditorScript(RichWebView view) {
        this.view = view;
        try (Context context = enter()) {
            scope = context.initStandardObjects();
            // Registered before PAGE runs, because PAGE reads bridge when it builds window.
            ScriptableObject.putProperty(scope, "bridge", Context.javaToJS(view.getInterface(), scope));
            context.evaluateString(scope, PAGE, "page", 1, null);
            context.evaluateString(scope, new String(Files.readAllBytes(
                    new File(view.getContext().getFilesDir(), "exe/mj.js").toPath()), "UTF-8"), "mj.js", 1, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a script on the page, as the web view runs what the app evaluates; the page's answers reach the app. */
    public EditorScript run(String script) {
        try (Context context = enter()) {
            // Strips a leading javascript: scheme, as used in URLs handed to a web view, so the
            // same string evaluates as plain script.
            context.evaluateString(scope, script.replaceFirst("^javascript:", ""), "app", 1, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The user has typed: the page holds the HTML, and tells of the change as on input. */
    public EditorScript type(String html) {
        // Gson quotes and escapes the HTML into a JavaScript string literal. ed and changed are
        // names that the loaded script must define.
        return run("ed.innerHTML = " + new Gson().toJson(html) + "; changed();");
    }

    /** Runs the script that the app evaluated last on the view. */
    public EditorScript answer() {
        return run(shadowOf(view).getLastEvaluatedJavascript());
    }

    /** Back pressed on the screen: the page answers the app's draft request; the sheet that opens, if any. */
    public Dialog back(Activity screen) {
        screen.onBackPressed();
        // The back press makes the app evaluate a request on the view. answer runs that request in
        // Rhino, so the page replies through the bridge before the dialog is read.
        answer();
        return ShadowDialog.getLatestDialog();
    }

    private static Context enter() {
        Context context = Context.enter();
        // ES6 is the language level the scripts are parsed at. Interpreted mode runs them without
        // generating classes.
        context.setLanguageVersion(Context.VERSION_ES6);
        context.setInterpretedMode(true);
        return context;
    }
}
