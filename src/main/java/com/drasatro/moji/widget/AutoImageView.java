/*
 * Shows a stored background image read from the app's files directory, under pager/ plus the
 * Pager's file name. The view is always measured to the screen width by the screen height less
 * 88dp. Mode 1 tiles the bitmap as a repeating background; every other mode loads it into the
 * view's image with animation off. loadBlank clears the background to transparent and loads an
 * empty model into the view.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.drasatro.moji.model.Pager;

import com.bumptech.glide.RequestManager;

import app.util.DeviceUtils;

public class AutoImageView extends AppCompatImageView {

    public AutoImageView(Context context) {
        super(context);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling into() on this view replaces any request it still has in flight, so a pending image
     * from loadPager will not land after the blank. A mode 1 request made with submit is not bound
     * to the view, so it is not cancelled this way.
     */
    public void loadBlank(RequestManager imageLoader) {
        // Clears any tiled background left by mode 1.
        setBackgroundColor(Color.TRANSPARENT);
        imageLoader.asBitmap()
                .load("")
                .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate())
                .into(AutoImageView.this);
    }

    public void loadPager(RequestManager imageLoader, Pager pager) {

        // Mode 0 and the final else branch run the same request.
        if (pager.getMode() == 0) {

            imageLoader.asBitmap()
                    .load(getContext().getFilesDir() + "/pager/" + pager.getFileName())
                    .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate())
                    .into(AutoImageView.this);

        } else if (pager.getMode() == 1) {

            // 平铺模式：将图片作为重复的背景
            imageLoader.asBitmap()
                    .load(getContext().getFilesDir() + "/pager/" + pager.getFileName())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            final BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                            // REPEAT on both axes tiles the bitmap at its own size across the
                            // view. The submit below passes Integer.MIN_VALUE, Glide's
                            // original-size value, so the bitmap is not scaled to fit. Only the
                            // background changes, so an image already set on the view stays drawn
                            // over it.
                            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            drawable.setDither(false);
                            // submit delivers on the loader's thread; the view changes on the
                            // main thread.
                            post(() -> setBackground(drawable));
                            // Returning false leaves Glide's normal delivery to the target in
                            // place.
                            return false;
                        }
                    })
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);

        } else {

            imageLoader.asBitmap()
                    .load(getContext().getFilesDir() + "/pager/" + pager.getFileName())
                    .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate())
                    .into(AutoImageView.this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both offered specs. Example: on a 1080x1920 screen where 88dp converts to 264
        // pixels, the view measures 1080x1656.
        super.onMeasure(MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenHeight(getContext()) - DeviceUtils.dp2px(getContext(), 88), MeasureSpec.EXACTLY));
    }
}
