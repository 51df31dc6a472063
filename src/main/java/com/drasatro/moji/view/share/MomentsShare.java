/*
 * Shares to the WeChat timeline. share() takes the image path only when a bitmap is set and
 * preferImage holds; otherwise it calls the inherited shareWebpage with the timeline scene.
 * shareImage stores the bitmap through ShareBase.saveImage and turns the result into a Uri. It
 * then grants com.tencent.mm read access to that Uri and sends a SendMessageToWX.Req whose image
 * path is the Uri string.
 */
package com.drasatro.moji.view.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;

import app.util.ToastUtils;

public class MomentsShare extends WxShareHandler {

    @Override
    public boolean share() {
        // preferImage starts true in ShareParams, so only a missing bitmap leads to the webpage
        // share.
        if (builder.preferImage && builder.bitmap != null) {
            shareImage();
        } else{
            shareWebpage(SendMessageToWX.Req.WXSceneTimeline);
        }
        return true;
    }

    @Override
    public void shareImage() {
        try {
            String filename = saveImage(builder.activity, builder.bitmap);
            if (TextUtils.isEmpty(filename)) {
                ToastUtils.showToastTextFallback(builder.activity, "图片不存在");
                return;
            }
            Uri fileUri = null;
            // From Q the saved string is a MediaStore uri and is parsed as is. Below Q it is a
            // file path, wrapped as a content uri under the app's FileProvider authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fileUri = Uri.parse(filename);
            } else {
                fileUri = FileProvider.getUriForFile(builder.activity, "com.drasatro.moji.provider", new File(filename));
            }
            builder.activity.grantUriPermission("com.tencent.mm", fileUri, //give permission to frontend app
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(fileUri.toString());
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } catch (Exception e) {
            ToastUtils.showToastTextFallback(builder.activity, "分享失败");
            e.printStackTrace();
        }
    }

    MomentsShare(ShareParams builder) {
        super(builder);
    }
}
