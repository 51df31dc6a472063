/*
 * Runs one-time startup work for the app process and tracks activity lifecycle for the rest of the
 * code. onCreate first calls initSdks, which sets up the image loader, preference stores,
 * database, alarms, analytics and several stored flags. It then registers callbacks that count
 * started activities and record whether a HomeActivity currently exists. When the started count
 * falls to zero, the shared BaseActivity.sessionChecked flag is cleared, so the next resumed
 * BaseActivity repeats its session check. The static instance, set at startup, backs getInstance
 * and isHomeVisible.
 */
package com.drasatro.moji.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.alert.AlertReceiver;
import com.drasatro.moji.view.alert.AlarmScheduler;
import com.drasatro.moji.view.main.HomeActivity;
import com.mob.MobSDK;
import com.umeng.commonsdk.UMConfigure;

import app.data.AssetCopier;
import app.data.DiaryCacheRefresher;

import database.DatabaseManager;

import app.support.ApiClient;
import app.support.UserCache;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.PrefsStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class MoJiApplication extends Application {

    /**
     * Assigned at the start of initSdks, so it stays null until Application.onCreate has run.
     */
    private static MoJiApplication instance;

    /**
     * Goes up on each onActivityStarted and down on each onActivityStopped; reaching zero means no
     * activity is started, which is treated as the app moving to the background.
     */
    private int startedActivityCount;
    /**
     * True from creation until destruction of a HomeActivity, not just while it is on screen.
     */
    private boolean homeActivityVisible;

    /**
     * Glide RequestManager bound to the application context, created in initSdks and shared
     * through this static field.
     */
    @SuppressLint("StaticFieldLeak")
    public static RequestManager appHelper;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes from secondary dex
        // files can be loaded by everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initSdks runs before the lifecycle callbacks are registered, so sessionChecked is
        // already true when the first activity resumes.
        initSdks();

        startedActivityCount = 0;
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof HomeActivity) {
                    homeActivityVisible = true;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof HomeActivity) {
                    homeActivityVisible = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // After the last started activity stops, clearing sessionChecked makes the next
                // BaseActivity.onResume run the session check again.
                if (startedActivityCount == 0) {
                    BaseActivity.sessionChecked = false;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private void initSdks() {
        instance = this;

        AlertReceiver.register(this);

        // The first activity skips the session check; it runs again after the app returns from background.
        BaseActivity.sessionChecked = true;

        // Initialize the image loader.
        appHelper = Glide.with(this);

        // Initialize key-value preference storage.
        PrefsStore.init(this, "mo_ji");
        AppPrefs.initStorage(this);
        AppPrefs.getInstance().ensureInitialized();

        AppResources.setApplication(this);

        // Initialize the local database.
        DatabaseManager.init(this, "mo_ji");

        DiaryCacheRefresher.refresh();

        AssetCopier.install();

        // Passes the same 15000L value that BaseActivity.lockApp hands to AlarmScheduler.
        AlarmScheduler.scheduleAlarm(this, 15000L);

        // When isOscFirstUsingV2 is true, only UMConfigure.preInit runs; the full UMConfigure.init
        // and the MobSDK policy grant are skipped.
        if (AppPrefs.getInstance().isOscFirstUsingV2()) {
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "mi_android");
        } else {
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "mi_android",
                    UMConfigure.DEVICE_TYPE_PHONE, null);
            MobSDK.submitPolicyGrantResult(true, null);
        }

        // Runs once after the saved app version differs from the current one.
        if (!ApiClient.version.equals(AppPrefs.getInstance().getSavedAppVersion())) {
            User user = UserCache.getUser();
            // The version is saved only when a cached user exists. Without one, the version
            // mismatch stays and this block runs again on every start.
            if (user != null) {
                AppPrefs.getInstance().setFlag(user.getGuid());
                AppPrefs.getInstance().saveAppVersion();
            }
        }

        // Only when the stored key is absent is the current time written through setAitbTime, so
        // later starts keep the first value.
        if (!AppPrefs.getInstance().hasKey("aes_i_t_b")) {
            AppPrefs.getInstance().setAitbTime(System.currentTimeMillis());
        }

        // Fingerprint support is detected by loading the platform FingerprintManager class. A
        // ClassNotFoundException means the API is absent, and the flag is stored as false.
        if (!AppPrefs.getInstance().hasKey("fingerprint")) {
            try {
                Class.forName("android.hardware.fingerprint.FingerprintManager");
                AppPrefs.getInstance().setFpdEnabled(true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                AppPrefs.getInstance().setFpdEnabled(false);
            }
        }
    }

    /**
     * Reads the flag kept by the lifecycle callbacks through the static instance, which exists
     * only after onCreate.
     */
    public static boolean isHomeVisible() {
        return instance.homeActivityVisible;
    }

    public static MoJiApplication getInstance() {
        return instance;
    }
}
