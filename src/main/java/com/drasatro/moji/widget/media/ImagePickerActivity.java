/*
 * Shows the image picker only once the app can read the user's images. When the picker fragment
 * starts loading, it also asks for the camera. Callers store the options in a static field through
 * startPicker, startPickerWithSize or startPickerActivity before the activity starts, and
 * addPickerFragment builds the fragment from them. The fragment is held through setPickerFragment
 * and notified from load, onPermissionGranted and showPermissionDenied. Permission results pass
 * through PermissionUtils back into this activity: request code 4 means image access, and any
 * other code takes the camera path. A refusal ends in a dialog the user can't dismiss, whose
 * buttons either open system settings or finish the activity.
 */
package com.drasatro.moji.widget.media;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;

import permission.PermissionCallback;
import permission.PermissionUtils;
import app.util.AppResources;
import app.util.DeviceUtils;

public class ImagePickerActivity extends BaseActivity implements PermissionCallback, MediaLoader {
    private static ImagePickerOptions pickerOptions;
    /**
     * Null means no fragment is held, so the image-permission paths add one and the camera paths
     * skip notifying it.
     */
    private MediaLoadListener pickerFragment;

    /**
     * replace drops whatever already sits in R.id.container, so a second call swaps in a fresh
     * fragment instead of stacking one. commitAllowingStateLoss lets the commit run even after the
     * state is saved, and any exception is only printed.
     */
    private void addPickerFragment() {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, ImagePickerFragmentFactory.newInstance(pickerOptions))
                    .commitAllowingStateLoss();
        } catch (Exception localObject) {
            localObject.printStackTrace();
        }
    }

    /**
     * Each settings handler opens the system application settings screen so access can be granted
     * there, then finishes, since the picker can't go on without it.
     */
    private void openAppSettingsAfterStorageDeny(View view) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
        finish();
    }

    private void exitOnPermissionDecline(View paramView) {
        finish();
    }

    private void openAppSettingsAfterDialogDeny(View view) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
        finish();
    }

    private void exitOnCameraDecline(View paramView) {
        finish();
    }

    /**
     * Request code 3 is the camera request; the result callbacks treat any code other than 4 this
     * way.
     */
    private void requestCameraPermission(View view) {
        PermissionUtils.requestPermissions(this, 3, "android.permission.CAMERA");
    }

    private void openAppSettingsAfterCameraDeny(View view) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
        finish();
    }

    private void exitOnCameraRefuse(View paramView) {
        finish();
    }

    private void openAppSettingsAfterMediaDeny(View view) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
        finish();
    }

    private void exitOnMediaRefuse(View paramView) {
        finish();
    }

    private void openAppSettingsAfterStorageRetry(View view) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
        finish();
    }

    private void exitOnStorageRefuse(View paramView) {
        finish();
    }

    /**
     * The cast assumes the held listener is a Fragment; a failed cast is caught and printed like
     * any other commit error.
     */
    private void removePickerFragment() {
        if (pickerFragment == null) {
            return;
        }
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove((Fragment) pickerFragment)
                    .commitAllowingStateLoss();
        } catch (Exception localObject) {
            localObject.printStackTrace();
        }
    }

    /**
     * Allows up to size images, with preview on and the camera entry set by the last flag. When
     * single is true both crop sides are three quarters of the screen width, e.g. 1080 / 4 * 3 =
     * 810 (the division comes first, so 1082 also gives 810). Otherwise both sides are 0, and the
     * preview's confirm button returns the picks uncropped.
     */
    public static void startPickerWithSize(Context context, ImagePickerOptions.Callback callback, int size, boolean single, boolean paramBoolean3) {
        ImagePickerActivity.startPickerActivity(
                context,
                new ImagePickerOptions.Builder()
                        .setMaxCount(size)
                        .setShowCamera(paramBoolean3)
                        .setPreviewEnabled(true)
                        .setCropSize(!single ? 0 : DeviceUtils.getScreenWidth(context) / 4 * 3, !single ? 0 : DeviceUtils.getScreenWidth(context) / 4 * 3)
                        .setCallback(callback)
                        .build()
        );
    }

    /**
     * Same options as startPickerWithSize, but the maximum count is fixed at 1 whatever single is.
     */
    public static void startPicker(Context context, ImagePickerOptions.Callback callback, boolean single, boolean boolean2) {
        ImagePickerActivity.startPickerActivity(
                context,
                new ImagePickerOptions.Builder()
                        .setMaxCount(1)
                        .setShowCamera(boolean2)
                        .setPreviewEnabled(true)
                        .setCropSize(!single ? 0 : DeviceUtils.getScreenWidth(context) / 4 * 3, !single ? 0 : DeviceUtils.getScreenWidth(context) / 4 * 3)
                        .setCallback(callback)
                        .build()
        );
    }

    /**
     * The options go into the static field before the start, because the new instance reads them
     * from there and not from the Intent; a later call replaces them.
     */
    public static void startPickerActivity(Context context, ImagePickerOptions option) {
        ImagePickerActivity.pickerOptions = option;
        context.startActivity(new Intent(context, ImagePickerActivity.class));
    }

    /**
     * The first listener goes on the positive button, labelled with R.string.setting, and the
     * second on the negative one. setCancelable(false) makes the user pick one of them.
     */
    private void showOkCancelDialog(int title, int message, View.OnClickListener onCancel, View.OnClickListener onOk) {
        new BaseDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(R.string.setting)
                .setNegativeText(R.string.cancel)
                .setPositiveListener(onCancel)
                .setNegativeListener(onOk)
                .setPositiveTextColor(AppResources.getColor2(R.color.primary_blue_2))
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Explains a permission before the system prompt: the first listener requests it, and the
     * second falls back to the settings dialog.
     */
    private void showPermissionDialog(int title, int message, View.OnClickListener onCancel, View.OnClickListener onOk) {
        new BaseDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(R.string.confirm)
                .setNegativeText(R.string.cancel)
                .setPositiveListener(onCancel)
                .setNegativeListener(onOk)
                .setPositiveTextColor(AppResources.getColor2(R.color.primary_blue_2))
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * For code 4, a fragment is added only if none is held; any other grant, the camera, lets the
     * held fragment start loading.
     */
    @Override
    public void onPermissionGranted(int paramInt) {
        // 4 is the request code of the storage / media images permission
        if (paramInt == 4) {
            if (pickerFragment == null) {
                addPickerFragment();
            }
        } else if (pickerFragment != null) {
            pickerFragment.onLoadStart();
        }
    }

    /**
     * Without image access the picker is removed before the dialog, so it doesn't stay on screen.
     * A camera refusal only ends the fragment's loading and leaves it in place.
     */
    @Override
    public void showPermissionDenied(int paramInt) {
        if (paramInt == 4) {
            removePickerFragment();

            showOkCancelDialog(R.string.tip, R.string.get_storage_permission_description, paramAnonymousView -> openAppSettingsAfterStorageDeny(paramAnonymousView), paramAnonymousView -> exitOnPermissionDecline(paramAnonymousView));
        } else {
            if (pickerFragment != null) {
                pickerFragment.onLoadEnd();
            }
            showOkCancelDialog(R.string.tip, R.string.notify_open_camera, paramAnonymousView -> openAppSettingsAfterDialogDeny(paramAnonymousView), paramAnonymousView -> exitOnCameraDecline(paramAnonymousView));
        }
    }

    @Override
    public void load() {
        BaseActivity.sessionChecked = true;
        // With the camera held, the fragment starts loading at once. Otherwise the explanation
        // dialog either requests it or falls back to the settings dialog, and loading waits for
        // onPermissionGranted.
        if (PermissionUtils.hasPermission(this, "android.permission.CAMERA")) {
            if (pickerFragment != null) {
                pickerFragment.onLoadStart();
            }
        } else {
            showPermissionDialog(R.string.permission_request, R.string.tip_request_camera_permission, paramAnonymousView -> requestCameraPermission(paramAnonymousView), paramAnonymousView -> showCameraPermissionDialog(paramAnonymousView));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_picker;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        // The static options are cleared here, so a later start without startPickerActivity sees
        // null; an instance recreated for a configuration change keeps them.
        if (!isChangingConfigurations()) {
            pickerOptions = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt) {
        // PermissionUtils receives the raw result with this activity as the PermissionCallback
        // that handles the outcome.
        super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
        PermissionUtils.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt, this);
    }

    @Override
    public void setPickerFragment(MediaLoadListener paramBaseFragment) {
        pickerFragment = paramBaseFragment;
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseActivity.sessionChecked = true;
    }

    /**
     * API 33 and later ask for READ_MEDIA_IMAGES; older versions ask for read and write external
     * storage. Both use request code 4, so onPermissionGranted treats them the same.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (PermissionUtils.hasPermission(this, "android.permission.READ_MEDIA_IMAGES")) {
                if (this.pickerFragment == null) {
                    addPickerFragment();
                }
            } else {
                showPermissionDialog(R.string.photos_permission_request, R.string.request_photos_permission, new View.OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        requestMediaImagesPermission(paramAnonymousView);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        showMediaPermissionDialog(paramAnonymousView);
                    }
                });
            }
            return;
        }
        if (PermissionUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            if (pickerFragment == null) {
                addPickerFragment();
            }
        } else {
            showPermissionDialog(R.string.photos_permission_request, R.string.request_photos_permission, new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    requestStoragePermissions(paramAnonymousView);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    showStoragePermissionDialog(paramAnonymousView);
                }
            });
        }
    }

    /**
     * Reached from the camera explanation's cancel button; both of its buttons end the activity,
     * and only one opens settings first.
     */
    private void showCameraPermissionDialog(View view) {
        showOkCancelDialog(R.string.tip, R.string.notify_open_camera, paramAnonymousView -> openAppSettingsAfterCameraDeny(paramAnonymousView), paramAnonymousView -> exitOnCameraRefuse(paramAnonymousView));
    }

    private void showStoragePermissionDialog(View view) {
        showOkCancelDialog(R.string.tip, R.string.get_storage_permission_description, paramAnonymousView -> openAppSettingsAfterStorageRetry(paramAnonymousView), paramAnonymousView -> exitOnStorageRefuse(paramAnonymousView));
    }

    private void requestMediaImagesPermission(View view) {
        PermissionUtils.requestPermissions(this, 4, "android.permission.READ_MEDIA_IMAGES");
    }

    private void showMediaPermissionDialog(View view) {
        showOkCancelDialog(R.string.tip, R.string.get_storage_permission_description, paramAnonymousView -> openAppSettingsAfterMediaDeny(paramAnonymousView), paramAnonymousView -> exitOnMediaRefuse(paramAnonymousView));
    }

    private void requestStoragePermissions(View view) {
        PermissionUtils.requestPermissions(this, 4, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
