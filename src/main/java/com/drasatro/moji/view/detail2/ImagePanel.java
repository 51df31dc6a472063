/*
 * Shows one image at the panel's width, with its height kept in proportion to the bitmap.
 * setImagePath loads the file through Glide, and on success applyBitmap sizes the inner ImageView
 * from the measured width and records the displayed width and height. onMeasure uses that recorded
 * size to scale the height to whatever width the parent offers. A later setImagePath also reads
 * the recorded size: if the height is over 16000 px, it decodes at a reduced size and applies the
 * result on the main thread.
 */
package com.drasatro.moji.view.detail2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.ImageSection;

import app.util.DeviceUtils;
import app.util.FileUtils;

public class ImagePanel extends FrameLayout {

    private ImageView imageView;

    /**
     * The displayed size in pixels from the last applyBitmap; both are 0 until a bitmap has been
     * applied, and onMeasure and setImagePath branch on that.
     */
    private int imageWidth, imageHeight;

    /**
     * Once set, this stays true for the life of the panel, so every later load takes the sized
     * submit path whenever the recorded size is non-zero.
     */
    private boolean downscaled;

    public ImagePanel(Context context) {
        this(context, null);
    }

    public ImagePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_image_panel, this, true);
        imageView = findViewById(R.id.image_view);
    }

    private void applyBitmap(Bitmap bitmap) {
        // Null and zero-sized bitmaps are ignored, which also keeps the division below from
        // dividing by zero.
        if (bitmap == null) {
            return;
        }

        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        if(originWidth <= 0 || originHeight <= 0) {
            return;
        }

        int width = getMeasuredWidth();
        // The width is 0 before the first layout pass, so it falls back to the screen width minus
        // 64 dp converted to pixels.
        if(width == 0) {
            width = DeviceUtils.getScreenWidth(getContext()) - DeviceUtils.dp2px(getContext(), 64);
        }

        FrameLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        // The height keeps the bitmap's aspect ratio: at width 1000, an 800x1200 bitmap gives 1000
        // * 1200 / 800 = 1500.
        int height = width * originHeight / originWidth;
        layoutParams.height = height;

        //保存显示宽高
        this.imageWidth = width;
        this.imageHeight = height;

        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //已有图片宽高时，适应父控件宽度，按比例计算高度
        if(imageHeight != 0 && imageWidth != 0) {
            int specSize = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, a recorded 888x1500 in a parent that offers 1000 px gives a scale of
            // about 1.126 and an exact height of 1689.
            float scale = (float) specSize / (float) imageWidth;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (imageHeight * scale), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    void setImagePath(String path) {
        int decodeWidth = imageWidth;
        int decodeHeight = imageHeight;

        // The recorded display height decides this, not the size of the new file: a recorded
        // 888x32000 gives a scale of 2.0 and a decode size of 444x16000.
        if (imageHeight > 16000) {
            float scale = (imageHeight / 16000f);
            // Dividing an int by a float in place truncates the result back to an int.
            decodeHeight /= scale;
            decodeWidth /= scale;

            downscaled = true;
        }

        // The plain into() path is used when no size has been recorded yet, or when the height has
        // never gone over the limit.
        if (decodeWidth == 0 || decodeHeight == 0 || !downscaled) {
            MoJiApplication.appHelper.asBitmap().load(path).apply(new RequestOptions().fitCenter()).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // With into(), Glide calls this on the main thread. Returning false lets the
                    // target set the bitmap too, after applyBitmap has resized the view.
                    applyBitmap(resource);
                    return false;
                }
            }).into(imageView);
        } else {
            MoJiApplication.appHelper.asBitmap().load(path).apply(new RequestOptions().fitCenter()).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // submit delivers on the loader's thread; the views change on the main thread.
                    post(() -> applyBitmap(resource));
                    return false;
                }
            }).submit(decodeWidth, decodeHeight);
        }
    }

    void setImageSection(ImageSection imageSection) {
        this.setImagePath(FileUtils.getImagePath(imageSection));
    }
}
