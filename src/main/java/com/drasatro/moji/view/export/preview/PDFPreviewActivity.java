/*
 * Displays one exported PDF, passed in the "pdf" extra, from the user's private files, and lets
 * the user save a copy outside the app. Save works only when VipUtil.isVipActive holds; otherwise
 * a dialog offers the VIP screen. checkAndSave saves directly on Android 10 and later, and on
 * earlier versions only once WRITE_EXTERNAL_STORAGE is granted. PdfSavePresenter reports back
 * through the PdfPreviewView callbacks, which show dialogs or toasts and can open the saved file
 * elsewhere. An Order event received over EventBus grants VIP to the presenter's user.
 */
package com.drasatro.moji.view.export.preview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import app.support.UserCache;
import app.support.VipUtil;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.model.PDF;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.vip.VIPActivity;
import com.github.barteksc.pdfviewer.PDFView;

import mvp.base.BasePresenter2;
import pdfcontract.PdfPreviewView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permission.PermissionCallback;
import permission.PermissionUtils;

import app.util.AppResources;
import app.util.ToastUtils;

public class PDFPreviewActivity extends BaseActivity implements View.OnClickListener, PermissionCallback, PdfPreviewView {

    @BindView(R.id.preview)
    PDFView mPDFView;

    @BindView(R.id.tv_index)
    TextView mTextIndex;

    private PdfSavePresenter pdfSaver;

    private void updatePageIndex(int page, int pageCount) {
        // PDFView pages are zero-based, so page 0 of 12 shows "1/12".
        mTextIndex.setText(String.format("%s/%s", page + 1, pageCount));
    }

    /**
     * The meaning of filePath depends on the API level. On Android 10 and later it is parsed as a
     * URI string, such as the MediaStore result. Earlier it is a file path, wrapped through the
     * FileProvider authority "com.drasatro.moji.provider" so that another app can read it. Any
     * exception, such as no app handling application/pdf, ends in a toast.
     */
    private void openPdf(String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = Uri.parse(filePath);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                File file = new File(filePath);
                uri = FileProvider.getUriForFile(this, "com.drasatro.moji.provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastTextFallback(this, "没有可选择操作");
        }
    }

    private void openVip(View view) {
        VIPActivity.launch(this, false, 9);
    }

    private void retry(View view) {
        openAppSettings();
    }

    private void requestPermission(View view) {
        // Request code 4 comes back through onRequestPermissionsResult.
        PermissionUtils.requestPermission(this, 4, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void openAppSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        startActivity(intent);
    }

    /**
     * Runs when the permission request is declined. It shows a non-cancelable dialog whose OK
     * button opens the system application settings.
     */
    private void showPermissionRationale(View view) {
        showConfirmDialog(
                R.string.no_permission_of_storage,
                R.string.go_to_settings_message,
                this::openAppSettings,
                null);
    }

    /**
     * Positive action of the save-success dialog shown on the pre-Android-10 route.
     */
    private void openPdfForSuccess(String path, View view) {
        openPdf(path);
    }

    /**
     * Positive action of the prompt shown on the MediaStore route.
     */
    private void openPdfForFailure(String path, View view) {
        openPdf(path);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf_preview;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        // The extra must be present, since it is used without a check. The path has the same
        // layout as in the list fragment.
        PDF pdf = (PDF) getIntent().getSerializableExtra("pdf");
        User user = UserCache.getUser();
        String path = String.format("%s/%s/pdf/%s", MoJiApplication.getInstance().getFilesDir(), user.getGuid(), pdf.getName());
        File file = new File(path);
        // If the file is missing, the activity finishes and returns before the viewer or the
        // presenter is set up.
        if (!file.exists()) {
            ToastUtils.showToastTextFallback(this, "文件不存在");
            finish();
            return;
        }
        // Opens on the first page with 10 spacing between pages, and updates the index text on
        // every page change.
        mPDFView.fromFile(file)
                .defaultPage(0)
                .spacing(10)
                .onPageChange(this::updatePageIndex)
                .load();

        // The presenter reads the user from UserCache itself and calls setPresenter on this
        // activity, which ignores it.
        pdfSaver = new PdfSavePresenter(this, pdf);
    }

    @OnClick({R.id.back, R.id.save})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // The VIP check reads the presenter's user, the same object the Order event
                // updates.
                if (VipUtil.isVipActive(pdfSaver.user)) {
                    checkAndSave();
                } else {
                    // 用户没有权限
                    new BaseDialog.Builder(this)
                            .setTitle(R.string.vip_only_title)
                            .setMessage(R.string.upgrade_to_editor_vip_message)
                            .setPositiveListener(this::openVip)
                            .setPositiveText(R.string.keep_watermark)
                            .setNegativeText(R.string.cancel)
                            .build()
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the PermissionCallback for the result.
        PermissionUtils.handleResult(requestCode, permissions, grantResults, this);
    }

    @Subscribe
    public void onEventMainThread(Order order) {
        // Updates VIP on the presenter's user, so a later tap on save checks the updated object.
        VipUtil.grantVip(pdfSaver.user, order.getVipType());
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // A granted permission goes straight to saving.
        pdfSaver.save();
    }

    @Override
    public void setPresenter(BasePresenter2 presenter) {
    }

    public static void launch(Context context, PDF pdf) {
        Intent intent = new Intent(context, PDFPreviewActivity.class);
        intent.putExtra("pdf", pdf);
        context.startActivity(intent);
    }

    /**
     * A non-cancelable dialog with OK and cancel buttons in the theme color. A null callback
     * passes no listener for that button.
     */
    private void showConfirmDialog(int title, int message,
                                   View.OnClickListener positiveCallback,
                                   View.OnClickListener negativeCallback) {
        new BaseDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(R.string.ok)
                .setNegativeText(R.string.cancel)
                .setPositiveListener(positiveCallback)
                .setNegativeListener(negativeCallback)
                .setButtonTextColor(AppResources.getColor2(R.color.theme_color))
                .setCancelable(false)
                .build()
                .show();
    }

    @Override
    public void showSaveSuccess(int title, String filePath) {
        // Presenter callbacks can arrive after the activity is destroyed, so dialogs are skipped
        // in that case.
        if (isDestroyed()) {
            return;
        }
        new BaseDialog.Builder(this)
                .setTitle(R.string.dialog_title_hand_tip)
                .setMessage(R.string.save_success)
                .setPositiveListener(v -> openPdfForSuccess(filePath, v))
                .setPositiveText(R.string.yes)
                .setNegativeText(R.string.cancel)
                .build()
                .show();
    }

    @Override
    public void showOpenPdfPrompt(String filePath) {
        if (isDestroyed()) {
            return;
        }
        new BaseDialog.Builder(this)
                .setTitle(R.string.dialog_title_hand_tip)
                .setMessage(R.string.save_and_open_pdf_message)
                .setPositiveText(R.string.yes)
                .setNegativeText(R.string.cancel)
                .setPositiveListener(v -> openPdfForFailure(filePath, v))
                .build()
                .show();
    }

    @Override
    public void showToast(int res) {
        // Same guard as the dialogs, for toasts that arrive late.
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, res);
    }

    public void checkAndSave() {
        // Android 10 and later save through MediaStore, with no storage permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 保存
            pdfSaver.save();
            return;
        }
        // Before Android 10, saving to external storage needs WRITE_EXTERNAL_STORAGE. Without it,
        // a dialog offers to request it, and declining leads to the rationale dialog.
        boolean isPermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isPermissionGranted) {
            pdfSaver.save();
        } else {
            showPermissionDialog(
                    R.string.request_permission_of_storage,
                    R.string.request_permission_of_storage_message,
                    this::requestPermission,
                    this::showPermissionRationale
            );
        }
    }

    private void showPermissionDialog(
            int title, int message,
            View.OnClickListener positive, View.OnClickListener negative
    ) {
        new BaseDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(R.string.grant_permission)
                .setNegativeText(R.string.cancel)
                .setPositiveListener(positive)
                .setNegativeListener(negative)
                .setButtonTextColor(AppResources.getColor2(R.color.theme_color))
                .setCancelable(false)
                .build()
                .show();
    }

    @Override
    public void showPermissionDenied(int requestCode) {
        // The retry button leads to the application settings rather than to a new permission
        // request.
        new BaseDialog.Builder(this)
                .setTitle(R.string.permission_denial_hint)
                .setMessage(R.string.permission_settings_message)
                .setPositiveListener(this::retry)
                .setPositiveText(R.string.retry)
                .setNegativeText(R.string.cancel)
                .build()
                .show();
    }
}
