/*
 * Shows a bottom sheet with five share buttons and two check rows for date and watermark. A button
 * tap becomes a share, a save to the gallery, or a hand-off to an outside ShareHandler.
 * setShareContent must run before any tap does anything, and setBitmap adds the image to the same
 * ShareParams that each channel object reads. onClick picks the ShareBase subclass for the tapped
 * view; with a ShareHandler set, it passes the choice on and stops, and finishShare offers the
 * same share or save paths. The direct share paths log events, update two AppPrefs values and
 * dismiss, and dismissing recycles the bitmap.
 */
package com.drasatro.moji.view.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import app.util.AppPrefs;
import app.util.EventLogger;
import app.util.FileUtil;
import app.util.IoUtil;
import app.util.ToastUtils;

public class ShareDialog extends BottomDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * onBeforeShare runs on every tap once content is set, before the guard and before any channel
     * is chosen. It therefore also runs for taps the guard then cancels.
     */
    public interface ClickListener {

        void onBeforeShare();
    }

    /**
     * When intercept returns true, onClick dismisses the dialog and shares nothing.
     */
    public interface ShareGuard {

        boolean intercept();
    }

    /**
     * Receives the new selected state after each tap on the date or watermark row. setDateChecked
     * and setWatermarkChecked do not call it.
     */
    public interface SelectionListener {

        void onDateChanged(boolean checked);

        void onWatermarkChanged(boolean checked);
    }

    /**
     * handled is true when no ShareBase was made, which is the case for the save button.
     * finishShare takes the same four arguments and acts on them.
     */
    public interface ShareHandler {

        void handle(ShareBase handler, boolean handled, HashMap<String, String> eventParams,String channelName);
    }

    /**
     * Created by the first setShareContent; each later call replaces the title, summary and URL.
     */
    private ShareBase.ShareParams builder;
    /**
     * When false, shares send the diary events and raise the sstc count; when true, they send only
     * a passage_share event with the channel name.
     */
    private boolean passage;

    @SuppressLint("InflateParams")
    public ShareDialog(@NonNull Context context) {
        super(context);
        // Inflated without a parent, hence the InflateParams suppression; setContentView attaches
        // it below.
        View contentView  = getLayoutInflater().inflate(R.layout.dialog_share_layout, null);
        contentView.findViewById(R.id.tv_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.tv_contact).setOnClickListener(this);
        contentView.findViewById(R.id.tv_moment).setOnClickListener(this);
        contentView.findViewById(R.id.tv_qzone).setOnClickListener(this);
        contentView.findViewById(R.id.tv_save_local).setOnClickListener(this);
        // Read once here, so the check icons keep this theme for the dialog's lifetime.
        darkTheme = AppPrefs.getInstance().shouldUseDarkTheme();
        dateRow = contentView.findViewById(R.id.date_container);
        watermarkRow = contentView.findViewById(R.id.watermark_container);
        bottomRow = contentView.findViewById(R.id.bottom_layout);
        dateIcon = contentView.findViewById(R.id.iv_date_share);
        watermarkIcon = contentView.findViewById(R.id.iv_watermark_share);
        if (darkTheme) {
            dateIcon.setImageResource(R.drawable.ic_mcheck_dark);
            watermarkIcon.setImageResource(R.drawable.ic_mcheck_dark);
        } else {
            dateIcon.setImageResource(R.drawable.ic_check_mark);
            watermarkIcon.setImageResource(R.drawable.ic_check_mark);
        }
        dateRow.setOnClickListener(this::toggleDate);
        watermarkRow.setOnClickListener(this::toggleWatermark);
        setContentView(contentView);
        // The dialog is its own dismiss listener so that onDismiss can recycle the bitmap.
        setOnDismissListener(this);
    }

    /**
     * Each call sets the title, summary and URL. Until the first call, onClick ignores every click.
     */
    public void setShareContent(@NonNull Activity activity,
                                @NonNull String title, @NonNull String summary, @NonNull String targetUrl) {
        if (builder == null) {
            builder = new ShareBase.ShareParams(activity);
        }
        builder.setTitle(title)
                .setSummary(summary)
                .setTargetUrl(targetUrl);
    }

    /**
     * Failures while creating the directory are only printed, so setBitmap goes on even when the
     * directory cannot be made.
     */
    private static void createShareDirectory() {
        try {
            FileUtil.createDirectory(Environment.getExternalStorageDirectory().getPath() + "/com.drasatro.moji/share/");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean darkTheme;
    private ClickListener clickListener;
    private SelectionListener selectionListener;
    private ShareHandler handler;
    private ShareGuard guard;

    private LinearLayout dateRow;

    private LinearLayout watermarkRow;

    private LinearLayout bottomRow;

    private ImageView dateIcon;

    private ImageView watermarkIcon;


    /**
     * Flips the selected state, which isDateChecked and the share events read. It then shows the
     * blue icon when selected or the plain mark when not, and reports the new state.
     */
    private void toggleDate(View view) {
        dateIcon.setSelected(!dateIcon.isSelected());
        if (darkTheme) {
            if (dateIcon.isSelected()) {
                dateIcon.setImageResource(R.drawable.ic_mcheck_blue_dark);
            } else {
                dateIcon.setImageResource(R.drawable.ic_check_mark);
            }
        } else {
            if (dateIcon.isSelected()) {
                dateIcon.setImageResource(R.drawable.ic_check_blue_mark);
            } else {
                dateIcon.setImageResource(R.drawable.ic_check_mark);
            }
        }
        if (selectionListener != null) {
            selectionListener.onDateChanged(dateIcon.isSelected());
        }
    }

    /**
     * Only the icon changes. The selected state stays as it was, so isDateChecked, the share
     * events and the next toggle still use the old value, and no listener is called.
     */
    public void setDateChecked(boolean checked) {
        if (darkTheme) {
            if (checked) {
                dateIcon.setImageResource(R.drawable.ic_mcheck_blue_dark);
            } else {
                dateIcon.setImageResource(R.drawable.ic_check_mark);
            }
        } else {
            if (checked) {
                dateIcon.setImageResource(R.drawable.ic_check_blue_mark);
            } else {
                dateIcon.setImageResource(R.drawable.ic_check_mark);
            }
        }
    }

    /**
     * Same as setDateChecked, applied to the watermark icon; isWatermarkChecked is unaffected.
     */
    public void setWatermarkChecked(boolean checked) {
        if (darkTheme) {
            if (checked) {
                watermarkIcon.setImageResource(R.drawable.ic_mcheck_blue_dark);
            } else {
                watermarkIcon.setImageResource(R.drawable.ic_check_mark);
            }
        } else {
            if (checked) {
                watermarkIcon.setImageResource(R.drawable.ic_check_blue_mark);
            } else {
                watermarkIcon.setImageResource(R.drawable.ic_check_mark);
            }
        }
    }

    /**
     * Mirrors toggleDate for the watermark row and reports through onWatermarkChanged.
     */
    private void toggleWatermark(View view) {
        watermarkIcon.setSelected(!watermarkIcon.isSelected());
        if (darkTheme) {
            if (watermarkIcon.isSelected()) {
                watermarkIcon.setImageResource(R.drawable.ic_mcheck_blue_dark);
            } else {
                watermarkIcon.setImageResource(R.drawable.ic_check_mark);
            }
        } else {
            if (watermarkIcon.isSelected()) {
                watermarkIcon.setImageResource(R.drawable.ic_check_blue_mark);
            } else {
                watermarkIcon.setImageResource(R.drawable.ic_check_mark);
            }
        }
        if (selectionListener != null) {
            selectionListener.onWatermarkChanged(watermarkIcon.isSelected());
        }
    }

    /**
     * Writes a quality-100 JPEG to the external storage directory under com.drasatro.moji/save/
     * with a millis name, then asks the media scanner to index it. Returns false when compress
     * reports failure or anything throws. The finally block recycles the bitmap on every path, so
     * the caller's bitmap cannot be drawn or saved again.
     */
    private static boolean saveBitmapToGallery(Bitmap bitmap, Context context) {
        File savedFile = null;
        FileOutputStream out = null;
        String fileName = null;
        try {
            String storePath = Environment.getExternalStorageDirectory()
                    .getPath() + "/com.drasatro.moji/save/";
            File file = new File(storePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            fileName = storePath + System.currentTimeMillis() + ".jpg";
            savedFile = new File(fileName);

            out = new FileOutputStream(fileName);
            boolean isSuccess = bitmap
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if (isSuccess) {
                // let the media scanner pick up the new file
                Uri uri = Uri.fromFile(savedFile);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
           return false;
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            IoUtil.closeQuietly(out);
        }
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setPassage(boolean passage) {
        this.passage = passage;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setShareHandler(ShareHandler shareHandler) {
        this.handler = shareHandler;
    }

    public void hideBottomRow() {
        bottomRow.setVisibility(View.GONE);
    }

    public boolean isDateChecked() {
        return dateIcon.isSelected();
    }

    public boolean isWatermarkChecked() {
        return watermarkIcon.isSelected();
    }

    /**
     * Ignored until setShareContent has created the params, but the share directory is created
     * either way.
     */
    public void setBitmap(Bitmap bitmap) {
        if (builder != null) {
            builder.setBitmap(bitmap);
        }
        createShareDirectory();
    }

    /**
     * With handled true, the tap was the save button: the bitmap is saved according to the SDK
     * level, a toast reports the outcome, and the dialog closes without the prefs updates.
     * Otherwise the given ShareBase shares, followed by the same logging, prefs updates and
     * dismiss as in onClick.
     */
    public void finishShare(ShareBase share, boolean handled,
                            @NonNull HashMap<String, String> eventParams, String channelName) {
        if (handled) {
            EventLogger.logEvent(getContext(), "share_click_count", eventParams);
            boolean saveResult = false;
            // From Q, success means saveImageToMediaStore returned a non-empty location; below Q
            // it is the boolean from saveBitmapToGallery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveResult = !TextUtils.isEmpty(FileUtil.saveImageToMediaStore(getContext(), builder.bitmap,
                        System.currentTimeMillis() + ".jpg", "moji/images/"));
            } else {
                if (saveBitmapToGallery(builder.bitmap, getContext())) {
                    saveResult = true;
                }
            }
            if (!saveResult) {
                ToastUtils.showToastTextFallback(getContext(), "图片过大，生成失败");
                dismiss();
                return;
            }
            ToastUtils.showToastTextFallback(getContext(), "保存成功");
            dismiss();
            return;
        }
        share.share();
        EventLogger.logEvent(getContext(), "share_click_count", eventParams);
        if (!passage) {
            AppPrefs.getInstance().setSstcValue(AppPrefs.getInstance().getSstcValue() + 1);
            // Both rows selected gives a single combined event. Otherwise there is one event per
            // selected row, and none when neither row is selected.
            if (dateIcon.isSelected() && watermarkIcon.isSelected()) {
                EventLogger.logEvent(getContext(), "diary_share_remove", "日期水印");
            } else {
                if (dateIcon.isSelected()) {
                    EventLogger.logEvent(getContext(), "diary_share_remove", "日期");
                }
                if (watermarkIcon.isSelected()) {
                    EventLogger.logEvent(getContext(), "diary_share_remove", "水印");
                }
            }
            EventLogger.logEvent(getContext(), "diary_share_channel", channelName);
        } else {
            EventLogger.logEvent(getContext(), "passage_share", channelName);
        }
        // sstd is set to the current time in millis on every share, diary or passage.
        AppPrefs.getInstance().setSstdValue(System.currentTimeMillis());
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (builder == null) {
            return;
        }
        if (clickListener != null) {
            clickListener.onBeforeShare();
        }
        if (guard != null && guard.intercept()) {
            dismiss();
            return;
        }
        // An id outside the five cases leaves shareHandler null and the name empty. The handler
        // then sees handled true, and the direct path shares nothing but still logs and dismisses.
        ShareBase shareHandler = null;
        HashMap<String, String> eventParams = new HashMap<>();
        String shareChoiceName = "";
        switch (view.getId()) {
            case R.id.tv_wechat:
                shareHandler = new WxShareHandler(builder);
                eventParams.put("type", "微信好友");
                shareChoiceName = "微信";
                break;
            // tv_contact starts the timeline share and tv_moment the QQ friend share.
            case R.id.tv_contact:
                shareHandler = new MomentsShare(builder);
                eventParams.put("type", "朋友圈");
                shareChoiceName = "朋友圈";
                break;
            case R.id.tv_moment:
                shareHandler = new QqShare(builder);
                eventParams.put("type", "QQ好友");
                shareChoiceName = "QQ";
                break;
            case R.id.tv_qzone:
                shareHandler = new QzoneShare(builder);
                eventParams.put("type", "QQ空间");
                shareChoiceName = "Qzone";
                break;
            case R.id.tv_save_local:
                eventParams.put("type", "保存");
                shareChoiceName = "保存相册";
                // Without a ShareHandler the save happens right here. With one, saving waits for
                // handle, which can call finishShare with handled true.
                if (handler == null) {
                    EventLogger.logEvent(getContext(), "share_click_count", eventParams);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        boolean saved = !TextUtils.isEmpty(FileUtil.saveImageToMediaStore(getContext(), builder.bitmap,
                                System.currentTimeMillis() + ".jpg", "moji/images/"));
                        ToastUtils.showToastTextFallback(getContext(), saved ? "保存成功" : "图片过大，生成失败");
                    } else {
                        boolean saved = saveBitmapToGallery(builder.bitmap, getContext());
                        ToastUtils.showToastTextFallback(getContext(), saved ? "保存成功" : "图片过大，生成失败");
                    }
                }
                break;
        }
        if (handler != null) {
            // handled is true exactly when no ShareBase was made. This return skips the logging,
            // prefs updates and dismiss below, which finishShare performs when called.
            handler.handle(shareHandler, shareHandler != null ? false : true, eventParams, shareChoiceName);
            return;
        }
        // For the save button there is no ShareBase, yet the logging, prefs updates and dismiss
        // below still run.
        if (shareHandler != null) {
            shareHandler.share();
        }
        EventLogger.logEvent(getContext(), "share_click_count", eventParams);
        if (!passage) {
            AppPrefs.getInstance().setSstcValue(AppPrefs.getInstance().getSstcValue() + 1);
            if (dateIcon.isSelected() && watermarkIcon.isSelected()) {
                EventLogger.logEvent(getContext(), "diary_share_remove", "日期水印");
            } else {
                if (dateIcon.isSelected()) {
                    EventLogger.logEvent(getContext(), "diary_share_remove", "日期");
                }
                if (watermarkIcon.isSelected()) {
                    EventLogger.logEvent(getContext(), "diary_share_remove", "水印");
                }
            }
            EventLogger.logEvent(getContext(), "diary_share_channel", shareChoiceName);
        } else {
            EventLogger.logEvent(getContext(), "passage_share", shareChoiceName);
        }
        AppPrefs.getInstance().setSstdValue(System.currentTimeMillis());
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Recycles the bitmap and clears it from the shared ShareParams. Any later share then
        // takes the non-image route unless setBitmap supplies a new bitmap.
        if (builder != null && builder.bitmap != null) {
            if (!builder.bitmap.isRecycled()) {
                builder.bitmap.recycle();
                builder.setBitmap(null);
            }
        }
    }
}
