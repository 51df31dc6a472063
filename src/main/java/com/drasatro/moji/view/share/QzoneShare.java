/*
 * Shares to Qzone with the same Tencent SDK calls and callbacks as QqShare. It sends either a link
 * bundle built from the ShareParams fields, or a saved bitmap passed as a local file path after
 * read access is granted to com.tencent.mobileqq. Both paths go through shareToQQ. They differ
 * from QqShare's bundles only by cflag set to 1, and the SDK instance is created with a different
 * app id string. Callbacks arrive on this object and become toasts.
 */
package com.drasatro.moji.view.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.drasatro.moji.R;

import java.io.File;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import app.util.ToastUtils;

public class QzoneShare extends ShareBase implements IUiListener{

    private Tencent tencentApi;

    QzoneShare(ShareParams builder) {
        super(builder);
        // Each QzoneShare makes its own SDK instance, keyed by its own app id string.
        tencentApi = Tencent.createInstance("YOUR_QZONE_APP_ID", builder.activity.getApplicationContext());
    }
    private Bundle buildParams() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", builder.title);
        params.putString("summary", builder.summary);
        params.putString("targetUrl", builder.targetUrl);
        params.putString("imageUrl", builder.imageUrl);
        params.putInt("imageLocalUrl", R.mipmap.app_icon);
        // With hasAppName set, the title is also sent as appName.
        if (builder.hasAppName) {
            params.putString("appName", builder.title);
            params.putInt("imageLocalUrl", R.mipmap.app_icon);
        }
        return params;
    }

    @Override
    public boolean share() {
        if (builder.preferImage && builder.bitmap != null) {
            shareImage();
        } else{
            Bundle params = buildParams();
            // cflag 1 is the one key this bundle adds over QqShare's link bundle.
            params.putInt("cflag", 1);
            tencentApi.shareToQQ(builder.activity, params, this);
        }
        return true;
    }

    public void shareImage() {
        String filename = saveImage(builder.activity, builder.bitmap);
        // A failed save ends the share without a toast or callback.
        if (TextUtils.isEmpty(filename)) {
            return;
        }
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileUri = Uri.parse(filename);
        } else {
            fileUri = FileProvider.getUriForFile(builder.activity, "com.drasatro.moji.provider", new File(filename));
        }
        builder.activity.grantUriPermission("com.tencent.mobileqq", fileUri, //give permission to frontend app
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Tencent.setIsPermissionGranted(true);
        final Bundle params = new Bundle();
        // Needs a file path. That lookup can return null.
        params.putString("imageLocalUrl", localImagePath(builder.activity, filename));
        params.putString("appName", builder.title);
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        tencentApi.shareToQQ(builder.activity, params,this);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToastTextFallback(builder.activity, "分享取消");
    }

    @Override
    public void onComplete(Object response) {
        ToastUtils.showToastTextFallback(builder.activity, "成功分享");
    }

    @Override
    public void onError(UiError error) {
        ToastUtils.showToastTextFallback(builder.activity, "分享失败");
    }

    @Override
    public void onWarning(int i) {

    }
}
