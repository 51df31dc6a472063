/*
 * Gives tests a private server and helpers that step through the app as a user would. start
 * creates a temporary data file, runs Server on a system-chosen port and publishes its address in
 * the moji.server property. As a rule, before clears the cached user and starts the server; after
 * destroys every activity opened through next, stops the server and clears the property. The
 * helpers work on Robolectric's record of started activities: next consumes the last started
 * intent and builds that activity, awaitNext polls for the intent first, and until drives the main
 * looper while replies arrive from network threads.
 */
package com.drasatro.moji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drasatro.moji.view.login.LoginActivity;
import com.drasatro.moji.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.support.UserCache;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's replacement for tests: {@link #start()} runs it on a free loopback port with a new
 * data file and points the app at it (system property moji.server). As a rule
 * ({@code @Rule public TestServer server = new TestServer();}) it starts before and stops after
 * each test.
 */
public class TestServer extends ExternalResource {
    /** Activities started through next(): destroyed once finished or after the test, so none hears later events. */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The running instance for the current test. Tests read its tables directly to check what the
     * app stored.
     */
    public Server server;

    public static Server start() {
        try {
            // A new file on every start, so tests share no accounts. It is deleted when the JVM
            // exits.
            File data = File.createTempFile("moji-server", ".json");
            data.deleteOnExit();
            return start(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server on that data file and points the app at it. */
    public static Server start(File data) {
        try {
            // Port 0 lets the system pick a free port, and getPort reports the one chosen.
            Server server = new Server(0, data.getPath());
            server.start();
            System.setProperty("moji.server", "http://127.0.0.1:" + server.getPort() + "/");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (replies come in on other threads), at most 30 s. */
    public static void until(BooleanSupplier condition) {
        // Uses a wall-clock deadline. Each pass idles 50 ms of looper time and sleeps 20 ms of
        // real time so that other threads can deliver.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checked again after the loop, so a condition still false at 30 s fails the test here
        // rather than in a later step.
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the app from its start (introduction, consent) to the login screen. */
    public static LoginActivity openLogin() {
        Activity intro = StartApp.launch();
        intro.findViewById(R.id.btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        return next(intro, LoginActivity.class);
    }

    /** Starts the activity that the given one started last, as Android would, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The given activity must have started one since the last call; otherwise intent is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Android destroys the activities that finished.
        started.removeIf(done -> done.get().isFinishing() && destroy(done));
        // Tracked so that after, or a later next call, can destroy it.
        started.add(controller);
        return controller.get();
    }

    /** Waits for the activity to start another one, then starts that one. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> type) {
        // peek leaves the intent in place for next to consume.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Taps the view and lets the main looper run (ButterKnife takes one tap per loop). */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the text field. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The WeChat app's part (not on this machine): hands an auth code to the app's WXEntryActivity. */
    public static WXEntryActivity wechatAuth(Activity from, String code) {
        return wechatAuth(from, code, BaseResp.ErrCode.ERR_OK);
    }

    /** The same, with the WeChat app's error code (ERR_USER_CANCEL when the user cancels). */
    public static WXEntryActivity wechatAuth(Activity from, String code, int errCode) {
        // The app must have just started an activity in the com.tencent.mm package. Reading it
        // here consumes that intent.
        assertEquals("com.tencent.mm", shadowOf(from).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = from.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Delivers the response bundle to the app's own package, as the WeChat app would. next
        // then builds WXEntryActivity from the intent this produced.
        MMessageActV2.send(from, args);
        return next(from, WXEntryActivity.class);
    }

    /** The text of the latest toast (the app's toasts have their own layout), or null. */
    public static String toast() {
        // Reads the text view inside the toast's custom view, since getView holds the app's
        // layout.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.minor_tv_layout_toast)).getText().toString();
    }

    private static boolean destroy(ActivityController<?> controller) {
        // Steps the controller through pause, stop and destroy in that order. It returns true so
        // that removeIf drops it.
        controller.pause().stop().destroy();
        return true;
    }

    @Override
    protected void before() {
        // Each test is a new app process: nobody is signed in yet.
        UserCache.clear();
        // Each test gets a new data file, so accounts from one test never reach another.
        server = start();
    }

    @Override
    protected void after() {
        // Empties the static list so that no activity carries over into the next test.
        started.removeIf(TestServer::destroy);
        server.stop();
        System.clearProperty("moji.server");
    }
}
