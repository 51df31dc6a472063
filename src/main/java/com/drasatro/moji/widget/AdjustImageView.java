/*
 * Shows a bitmap loaded by URL at the view's width, with a height that keeps the bitmap's aspect
 * ratio. The size stored by setImageSize drives both onMeasure and the load size in setImagePath.
 * When the bitmap arrives, adjustToBitmap sets the layout height and replaces the stored size with
 * the view width and that height.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.drasatro.moji.app.MoJiApplication;

/**
 * 自适应大小的ImageView
 */


public class AdjustImageView extends AppCompatImageView {

    /**
     * Zero in this field or in imageWidth means no known size, and onMeasure then falls back to
     * the default measuring.
     */
    private int imageHeight;

    private int imageWidth;

    public AdjustImageView(Context context) {
        this(context, null);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void adjustToBitmap(Bitmap b) {
        if (b == null) return;

        int iw;
        final int w = b.getWidth();
        final int h = b.getHeight();

        if (w > 0 && h > 0) {
            iw = getWidth();
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Multiplies before dividing, so only the final step truncates: a 1000x2000 bitmap in
            // a 500-pixel-wide view gives 2000*500/1000 = 1000. Before layout, getWidth() is 0, so
            // 0 is stored and onMeasure goes back to default measuring.
            final int ih = h * iw / w;
            lp.height = ih;

            imageWidth = iw;
            imageHeight = ih;

            setLayoutParams(lp);
            setImageBitmap(b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (imageHeight == 0 || imageWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int sw = MeasureSpec.getSize(widthMeasureSpec);
            // Scales the stored height by the offered width: width 1080 with a stored 540x900
            // gives s = 2.0 and a height of 1800.
            float s = sw / (float) imageWidth;
            int sh = (int) (imageHeight * s);

            setMeasuredDimension(sw, sh);
        }
    }

    /**
     * The known size of the image, height first, for measuring and for the next load.
     */
    public void setImageSize(int height, int width) {
        imageHeight = height;
        imageWidth = width;
        requestLayout();
    }

    public void setImagePath(String url) {
        int w = imageWidth;
        int h = imageHeight;

        // 高度超过16000像素时按比例缩小加载尺寸
        if (h > 16000) {
            // Example: 1000x32000 gives s = 2.0, so the load asks for 500x16000.
            float s = h / 16000.0F;
            h = (int) (h / s);
            w = (int) (imageWidth / s);
        }

        MoJiApplication.appHelper.asBitmap()
                .load(url)
                .apply(new RequestOptions().fitCenter())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // submit delivers on the loader's thread; the view changes on the main
                        // thread.
                        post(() -> adjustToBitmap(resource));
                        return false;
                    }
                })
                .submit(w, h);
    }
}
