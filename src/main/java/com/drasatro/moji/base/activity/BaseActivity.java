/*
 * Abstract base for the app's activities, built on SwipeBackActivity. onCreate fixes the
 * orientation, reads the dark-theme preference, sets the theme and a transparent status bar, and
 * inflates getLayoutId. It then binds ButterKnife and calls initViews, applySystemBarColors,
 * initData, handleIntent and restoreState, in that order. onResume runs a session check once per
 * foreground period, guarded by the static sessionChecked flag that MoJiApplication clears when
 * the last activity stops. That check can relock the app, open PrivacyActivity and refresh the
 * user from the server, sending the user to login on a ban or on certain statuses. The class also
 * owns a lazily created loading dialog, a fragment switcher that remembers the shown fragment, and
 * a keyboard detector based on visible window height.
 */
package com.drasatro.moji.base.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.swipe.SwipeBackActivity;
import com.drasatro.moji.base.dialog.LoadingDialog;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.alert.AlarmScheduler;
import com.drasatro.moji.view.login.LoginActivity;
import com.drasatro.moji.view.privacy.PrivacyActivity;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import app.diary.CategoryTracker;
import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.CryptoUtils;
import app.util.DeviceUtils;
import app.util.ToastUtils;

import java.lang.reflect.Method;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base class for all activities.
 *
 * Provides:
 * <ul>
 *   <li>Dark mode support</li>
 *   <li>Status bar handling</li>
 *   <li>Loading dialog</li>
 *   <li>Session checking and timeout enforcement on resume</li>
 *   <li>Fragment navigation helpers</li>
 *   <li>Keyboard visibility listener</li>
 * </ul>
 */
public abstract class BaseActivity extends SwipeBackActivity {

    /** True while the session check has already run for the current foreground period. */
    public static boolean sessionChecked;

    /** Whether MIUI-specific status bar handling is used; the static block leaves it false. */
    public static boolean isMiui = false;

    /**
     * Root of the inflated layout. setKeyboardListener returns early while it is null, so that
     * method only works after onCreate.
     */
    protected View contentView;

    /**
     * Read once in onCreate; applyTheme, applySystemBarColors and setStatusBarDark branch on it.
     */
    protected boolean darkMode;

    /**
     * Fragment most recently passed to switchFragment; the next switch hides it.
     * removeAllFragments leaves this field as it is.
     */
    private Fragment currentFragment;
    /**
     * Created on first use by showLoading or showLoadingWithMessage and reused afterwards;
     * onDestroy releases it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds the last visible display height in pixels, not a keyboard height; 0 means nothing has
     * been measured yet.
     */
    private int lastKeyboardHeight;

    // Reads the MIUI version property; MIUI handling stays disabled either way.
    static {
        try {
            // android.os.SystemProperties is reached by reflection. Any failure, including a null
            // property value, is caught and printed, and isMiui keeps its false initializer.
            final Class<?> sysProps = Class.forName("android.os.SystemProperties");
            final String prop = (String) sysProps.getDeclaredMethod("get", String.class)
                    .invoke(sysProps, "ro.miui.ui.version.name");
            if (prop.compareTo("V9") < 0) {
                prop.compareTo("V6");
            }
            isMiui = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ===================== lifecycle =====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set so the activity does not start inflating in another
        // orientation.
        forcePortrait();

        // darkMode has to be known before applyTheme and applySystemBarColors read it.
        darkMode = AppPrefs.getInstance().shouldUseDarkTheme();

        setTransparentStatusBar();
        // setTheme only affects views inflated after it, so applyTheme must stay ahead of the
        // inflate below.
        applyTheme();

        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);

        // ButterKnife.bind needs setContentView to have run so the bound views exist before
        // initViews uses them.
        ButterKnife.bind(this);

        initViews();
        applySystemBarColors();
        initData();
        handleIntent(getIntent());

        // restoreState runs only when the activity is recreated, after initData and handleIntent,
        // so restored values override the initial ones.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed while the activity still exists, so its window is not leaked.
        // The field is then nulled, and a later show creates a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.stopLoading();
            loadingDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Check-and-set: the first BaseActivity resumed after the flag is cleared runs the block,
        // and every other resume skips it until MoJiApplication clears the flag again.
        if (!sessionChecked) {
            sessionChecked = true;
            User user = UserCache.getUser();
            if (user != null) {
                // Order inside the check: relock if pending, refresh categories, call the
                // onUserLoggedIn hook, open PrivacyActivity when a privacy password is set, then
                // start the asynchronous user refresh.
                lockIfTimedOut();
                CategoryTracker.refresh();
                onUserLoggedIn();

                if (!TextUtils.isEmpty(user.getPrivacyPwd()))
                    PrivacyActivity.launch(BaseActivity.this, true, false);

                // The refresh is asynchronous, and its callback may finish this activity and open
                // login.
                refreshUserInfo(user);
            }
        }
    }

    // ===================== setup helpers =====================

    private void forcePortrait() {
        // Tablets keep free rotation. Any exception from setRequestedOrientation is printed, and
        // the default orientation is left in place.
        if (DeviceUtils.isTablet(this))
            return;
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTransparentStatusBar() {
        Window window = getWindow();
        // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that
        // setStatusBarColor takes effect. The layout flags let content draw under the now
        // transparent status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @SuppressLint("InlinedApi")
    protected void setStatusBarDark(boolean dark) {
        // Here "dark" means dark status bar icons. Trace for the light theme: applySystemBarColors
        // passes true, isMiui is false as the static block leaves it, and trySetStatusBarDark
        // returns false. Mode is therefore 3, and with darkMode false the flags become
        // LIGHT_STATUS_BAR | LAYOUT_FULLSCREEN | LIGHT_NAVIGATION_BAR. Each setSystemUiVisibility
        // call replaces the whole flag set, so LAYOUT_STABLE from setTransparentStatusBar is not
        // kept.
        switch (getStatusBarMode()) {
            case 1:
                setMiuiStatusBarDark(dark);
                break;
            case 2:
                trySetStatusBarDark(getWindow(), dark);
                break;
            case 3:
                if (darkMode) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(
                            dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                    : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                break;
        }
    }

    protected void setNavigationBarColor(int color) {
        try {
            Window window = getWindow();
            if (window == null)
                return;
            // setNavigationBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // set, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("PrivateApi")
    private void setMiuiStatusBarDark(boolean dark) {
        if (!isMiui)
            return;
        // Returns early unless isMiui. setExtraFlags takes a value and a mask; passing
        // darkModeFlag as the mask with either the flag or 0 as the value sets or clears only that
        // one bit.
        Class<?> cls = getWindow().getClass();
        try {
            Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
            Method setExtraFlags = cls.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean trySetStatusBarDark(Window window, boolean dark) {
        // Always reports that this mode is unsupported.
        return false;
    }

    @SuppressLint("InlinedApi")
    private int getStatusBarMode() {
        int mode;
        if (isMiui) {
            mode = 1;
        } else if (trySetStatusBarDark(getWindow(), true)) {
            mode = 2;
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            mode = 3;
        }
        return mode;
    }

    protected boolean isSwipeEnabled() {
        // Decided by DeviceUtils.isDarkMode, not by the darkMode preference field.
        return DeviceUtils.isDarkMode(this);
    }

    protected void applyTheme() {
        if (darkMode)
            setTheme(R.style.Theme_Main_Dark);
        else
            setTheme(R.style.Theme_Main);
    }

    protected void applySystemBarColors() {
        // Dark theme gets the dark navigation bar color and light status icons (false); light
        // theme gets white and dark icons (true).
        if (darkMode) {
            setNavigationBarColor(AppResources.getColor2(R.color.black_321E1E1E));
            setStatusBarDark(false);
        } else {
            setNavigationBarColor(AppResources.getColor2(R.color.white_ffffff));
            setStatusBarDark(true);
        }
    }

    // ===================== loading indicator =====================

    protected void showLoading() {
        // The message and setCancelable(false) set by showLoadingWithMessage stay on the reused
        // dialog, because this method does not reset them.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    protected void showLoadingWithMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    protected void dismissLoading() {
        // Does nothing if no dialog was ever shown; the instance is kept for reuse.
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
    }

    // ===================== session / lock management =====================

    /** Called once per foreground session when a user is confirmed logged in. */
    protected void onUserLoggedIn() {
        // Override in subclasses to react to login.
    }

    protected void lockIfTimedOut() {
        // Re-applies a pending lock: with a non-zero time and the flag already on, lockApp writes
        // back the same time, keeps the flag true and schedules the alarm again.
        long t = AppPrefs.getInstance().getAtsTime();
        // 0 is the no-pending-lock sentinel; a reminder switched off stays off.
        if (t == 0 || !AppPrefs.getInstance().isAatbFlag())
            return;
        lockApp(t);
    }

    protected void lockApp(long startTime) {
        // Stores the start time and raises the flag before scheduling the alarm, so lockIfTimedOut
        // sees a pending lock on the next session check.
        AppPrefs.getInstance().setAtsTime(startTime);
        AppPrefs.getInstance().setAatbFlag(true);
        AlarmScheduler.scheduleAlarm(this, 15000L);
    }

    protected void unlockApp() {
        // Only the flag is cleared and the stored time stays. lockIfTimedOut then returns early on
        // the false flag instead of the 0 sentinel.
        AppPrefs.getInstance().setAatbFlag(false);
    }

    // ===================== network calls =====================

    protected void refreshUserInfo(User user) {
        if (user == null)
            return;

        // The common parameters plus isCheckVersion=1 and lastLoginDate are serialized, encrypted
        // with CryptoUtils and sent with a signature built from the user's guid passed twice.
        JsonObject jsonObject = ApiClient.buildCommonParams();
        jsonObject.addProperty("isCheckVersion", 1);
        jsonObject.addProperty("lastLoginDate", user.getLastLoginDate());
        ApiClient.fetchUserInfo(CryptoUtils.encrypt(jsonObject.toString()),
                RequestSigner.signWithString(user.getGuid(), user.getGuid()), new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> resultBean = response.body();
                // A null body, as for an empty or unparsed response, ends the callback without
                // changes. onFailure is empty, so network errors also leave the cached user as it
                // is.
                if (null == resultBean)
                    return;

                if (resultBean.isSuccess()) {
                    String result = CryptoUtils.decrypt(resultBean.getResult());

                    User userInfo = JsonUtils.fromJsonClass(result, User.class);
                    // If the decrypted result does not parse to a User, nothing changes.
                    if (null != userInfo) {
                        // An isBan of 1 logs out in this order: clear the stored user JSON, show
                        // the server message, start LoginActivity, clear the in-memory cache,
                        // finish this activity.
                        if (userInfo.getIsBan() == 1) {
                            AppPrefs.getInstance().setUserJson("");
                            ToastUtils.showToastTextFallback(BaseActivity.this, resultBean.getMessage());
                            LoginActivity.start(BaseActivity.this);
                            UserCache.clear();
                            finish();
                            return;
                        } else {
                            // Any other parsed user is persisted and then passed to the
                            // onUserRefreshed hook.
                            AppPrefs.getInstance().saveUser(userInfo);
                            onUserRefreshed(userInfo);
                        }
                    }
                } else {
                    // Statuses 404 and 111 clear the stored user JSON and cache and go to
                    // login. Status 42 only forwards the server message.
                    if (resultBean.getStatus() == 404) {
                        AppPrefs.getInstance().setUserJson("");
                        ToastUtils.showToastTextFallback(BaseActivity.this, resultBean.getMessage());
                        LoginActivity.start(BaseActivity.this);
                        UserCache.clear();
                        finish();
                    }
                    if (resultBean.getStatus() == 111) {
                        AppPrefs.getInstance().setUserJson("");
                        ToastUtils.showToastTextFallback(BaseActivity.this, resultBean.getMessage());
                        LoginActivity.start(BaseActivity.this);
                        UserCache.clear();
                        finish();
                    }
                    if (resultBean.getStatus() == 42)
                        onServerMessage(resultBean.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {

            }
        });
    }

    /** Called when {@link #refreshUserInfo} receives an updated user. Override to act. */
    protected void onUserRefreshed(User user) {
        // Override in subclasses.
    }

    protected void onServerMessage(String message) {
        // Override in subclasses.
    }

    // ===================== fragment helpers =====================

    protected void switchFragment(int containerId, Fragment fragment) {
        if (fragment == null)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Four cases: a fragment already added is shown, a new one is added to containerId, and in
        // both cases any current fragment is hidden first. Passing the current fragment again
        // hides and shows it in one transaction, so it stays visible.
        if (fragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment).show(fragment);
            } else {
                transaction.show(fragment);
            }
        } else {
            if (currentFragment != null) {
                transaction.hide(currentFragment).add(containerId, fragment);
            } else {
                transaction.add(containerId, fragment);
            }
        }

        currentFragment = fragment;
        // currentFragment changes before commit, which runs asynchronously; commit throws
        // IllegalStateException if called after the activity has saved its state.
        transaction.commit();
    }

    protected void removeAllFragments() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Returns before committing when the manager lists no fragments.
            if (transaction == null || fragments == null || fragments.size() == 0)
                return;

            boolean needCommit = false;
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    transaction.remove(fragment);
                    needCommit = true;
                }
            }

            // commitNow removes every fragment the manager lists, including ones not added through
            // switchFragment, before returning; any exception is printed.
            if (needCommit)
                transaction.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ===================== misc helpers =====================

    protected String getInputText(EditText editText) {
        Editable editable = editText.getText();
        // Returns "" when the EditText has no Editable.
        return null == editable ? "" : editable.toString();
    }

    protected void openAppSettings() {
        Intent intent = new Intent();
        // Opens this app's details page in system settings, identified by a "package" URI built
        // from getPackageName.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    protected void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=com.drasatro.moji");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no app able to handle the market URI, startActivity throws
            // ActivityNotFoundException, which is caught to show the not_find_app_market toast.
            startActivity(it);
        } catch (Exception e) {
            ToastUtils.showToastRes(this, R.string.not_find_app_market);
        }
    }

    protected void openUrl(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // Any exception, such as no activity handling the URL, is only printed.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setKeyboardListener(OnKeyboardStateListener listener) {
        if (null == contentView)
            return;
        // Each call registers one more global layout listener, and nothing here removes it.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                // Trace: the first layout stores, say, 1800. When the keyboard opens and height
                // drops to 1000, 1800 - 1000 = 800 > 200, so onKeyboardShown fires and the
                // baseline becomes 1000. Returning to 1800 gives a rise of 800 and
                // onKeyboardHidden. Changes of 200 or less are ignored and the baseline is kept.
                if (lastKeyboardHeight == 0) {
                    lastKeyboardHeight = visibleHeight;
                    return;
                }
                if (lastKeyboardHeight == visibleHeight) {
                    return;
                }
                if (lastKeyboardHeight - visibleHeight > 200) {
                    listener.onKeyboardShown();
                    lastKeyboardHeight = visibleHeight;
                    return;
                }
                if (visibleHeight - lastKeyboardHeight > 200) {
                    listener.onKeyboardHidden();
                    lastKeyboardHeight = visibleHeight;
                }
            }
        });
    }

    protected void tintImages(int color, ImageView... views) {
        // Applies the same color filter to every given view; with no views passed it does nothing.
        for (ImageView view : views) {
            view.setColorFilter(color);
        }
    }

    // ===================== abstract / optional hooks =====================

    /** Return the content layout resource id. */
    protected abstract int getLayoutId();

    /** Initialise views. Called after {@link #getLayoutId()} and {@code ButterKnife}. */
    protected abstract void initViews();

    /** Load or restore data. Called after {@link #initViews()}. */
    protected abstract void initData();

    /** Handle the incoming {@link Intent}. Called right after {@link #initData()}. */
    protected void handleIntent(Intent intent) {
    }

    /** Restore state from a saved instance. Called right after {@link #handleIntent}. */
    protected void restoreState(Bundle savedInstanceState) {
    }

    // ===================== keyboard listener interface =====================

    public interface OnKeyboardStateListener {
        /**
         * Called when the visible window height drops by more than 200 pixels from the last
         * baseline.
         */
        void onKeyboardShown();
        /**
         * Called when the visible window height rises by more than 200 pixels from the last
         * baseline.
         */
        void onKeyboardHidden();
    }
}
