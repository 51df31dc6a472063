/*
 * Shares to QQ friends through the Tencent SDK, with this object as the listener that turns the
 * SDK's cancel, complete and error callbacks into toasts. share() sends either the saved bitmap or
 * a link bundle built from the ShareParams title, summary, target URL and image URL. For the
 * image, the bitmap is saved through ShareBase.saveImage and read access is granted to
 * com.tencent.mobileqq. The bundle then carries a local file path from localImagePath, not a uri.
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

public class QqShare extends ShareBase implements IUiListener {

    private Tencent tencentApi;

    QqShare(ShareParams builder) {
        super(builder);
        // A new SDK instance is made for every QqShare, and ShareDialog builds one QqShare per
        // tap.
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", builder.activity.getApplicationContext());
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
        } else {
            tencentApi.shareToQQ(builder.activity, buildParams(), this);
        }
        return true;
    }

    public void shareImage() {
        String filename = saveImage(builder.activity, builder.bitmap);
        // A null or empty save result ends the share quietly, with no toast and no listener
        // callback.
        if (TextUtils.isEmpty(filename)) {
            return;
        }
        // fileUri only feeds the permission grant below; the bundle carries a file path instead.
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
        // req_type 5 sets this bundle apart from the 1 that buildParams uses for the link share.
        params.putInt("req_type", 5);
        tencentApi.shareToQQ(builder.activity, params, this);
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
