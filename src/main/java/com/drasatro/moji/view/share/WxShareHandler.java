/*
 * Sends content to WeChat through its open SDK. The constructor creates one IWXAPI for the
 * activity and passes the activity's launching intent to handleIntent with this object as the
 * event handler, so WeChat's callbacks arrive in onReq and onResp. share() chooses between an
 * image message built from the inherited builder's bitmap and a webpage message carrying a bundled
 * thumbnail, the title and the summary. Both paths stamp the request with the current time in
 * milliseconds as its transaction and hand it to api.sendReq. The success and cancel toasts come
 * only later, from onResp.
 */
package com.drasatro.moji.view.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.drasatro.moji.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import app.util.FileUtil;
import app.util.ToastUtils;

public class WxShareHandler extends ShareBase implements IWXAPIEventHandler {

    protected IWXAPI api;

    WxShareHandler(ShareParams parms) {
        super(parms);

        // The same api object serves every later send, so handleIntent runs right after creation
        // to route the launching intent's callbacks to this handler.
        api = WXAPIFactory.createWXAPI(parms.activity, "YOUR_WX_APP_ID", false);
        api.handleIntent(parms.activity.getIntent(), this);
    }

    @Override
    public boolean share() {
        // The image is only tried when preferImage is set and a bitmap exists; every other case
        // falls back to a webpage share to the session scene.
        if (builder.preferImage && builder.bitmap != null) {
            shareImage();
        } else {
            shareWebpage(0);
        }
        // Returns false on every path, whatever sendReq reported.
        return false;
    }

    public void shareImage() {
        try {
            String imagePath = saveImage(builder.activity, builder.bitmap);
            // TextUtils.isEmpty covers both null and "", so either result shows the missing-image
            // toast and sends nothing.
            if (TextUtils.isEmpty(imagePath)) {
                ToastUtils.showToastTextFallback(builder.activity, "图片不存在");
                return;
            }
            // On Android 10 and later the saved path string is parsed as a URI as it is. Earlier
            // releases wrap the file in a FileProvider content URI under this authority. The file
            // must then sit in a directory that provider exposes, or getUriForFile throws and the
            // catch below shows the failure toast.
            Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? Uri.parse(imagePath)
                    : FileProvider.getUriForFile(
                    builder.activity,
                    "com.drasatro.moji.provider",
                    new File(imagePath)
            );
            // Grants the com.tencent.mm package read access to the URI so WeChat can open the
            // image.
            builder.activity.grantUriPermission(
                    "com.tencent.mm", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
            );

            WXImageObject wxImage = new WXImageObject();
            wxImage.setImagePath(imageUri.toString());
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxImage;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Scene 0 is the same session scene that shareWebpage(0) picks.
            req.scene = 0;

            // A true result only means the request was handed over; the outcome arrives later in
            // onResp.
            if (api.sendReq(req)) {

            } else {
                long fileSize = FileUtil.getFileSize(imagePath);
                // The limit is 15 * 1024 * 1024 = 15,728,640 bytes. A failed send with a smaller
                // file shows no toast.
                if (fileSize >= 15 * 1024 * 1024) {
                    ToastUtils.showToastTextFallback(builder.activity, "图片大小超出微信分享限制，请保存相册分享");
                }
            }

        } catch (Exception e) {
            // Any exception on the way, including from saving or building the URI, ends in this
            // one generic toast.
            ToastUtils.showToastTextFallback(builder.activity, "分享失败");
            e.printStackTrace();
        }
    }

    void shareWebpage(int wxScene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = builder.targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The thumbnail is decoded from the bundled mipmap on every call; nothing caches it.
        Bitmap thumb = BitmapFactory.decodeResource(builder.activity.getResources(),
                R.mipmap.share_thumb);
        msg.setThumbImage(thumb);
        msg.title = builder.title;
        msg.description = builder.summary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only 0 maps to the session scene. Any other value, for example 1 or 2, goes to the
        // timeline.
        req.scene = wxScene == 0
                ? SendMessageToWX.Req.WXSceneSession :
                // 0代表分享到微信好友
                SendMessageToWX.Req.WXSceneTimeline; // 1代表分享到微信朋友圈

        // The return value is not read, so a failed send here shows no toast.
        api.sendReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only these three codes produce a toast; any other error code is passed over silently.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtils.showToastTextFallback(builder.activity, "分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.showToastTextFallback(builder.activity, "取消分享");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.showToastTextFallback(builder.activity, "分享失败");
                break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Any request coming in from WeChat answers with a webpage share to the session scene.
        shareWebpage(0);
    }
}
