/*
 * Links ImagePreviewActivity to its inflated layout: the image view goes into the activity's
 * field, and both buttons send clicks to its onClick. unbind removes these links and may only run
 * once.
 */
package com.drasatro.moji.widget.media;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class ImagePreviewActivity_ViewBinding implements Unbinder {
    private ImagePreviewActivity target;
    private View cropView;
    private View confirmView;

    public ImagePreviewActivity_ViewBinding(final ImagePreviewActivity target, View view) {
        this.target = target;
        target.mImageView = Utils.findRequiredViewAsType(view, R.id.iv_preview, "field 'mImageView'", ImageView.class);

        this.cropView = Utils.findRequiredView(view, R.id.btn_crop, "method 'onClick'");
        // Once a click passes, any further click on a view bound this way is dropped until a
        // posted reset runs on the main thread, so a quick double tap doesn't run onClick twice.
        this.cropView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View paramAnonymousView) {
                target.onClick(paramAnonymousView);
            }
        });

        this.confirmView = Utils.findRequiredView(view, R.id.btn_confirm, "method 'onClick'");
        this.confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View paramAnonymousView) {
                target.onClick(paramAnonymousView);
            }
        });
    }

    @Override
    public void unbind() {
        ImagePreviewActivity mImagePreviewActivity = this.target;
        if (mImagePreviewActivity == null) {
            // A second call fails here, because the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The listeners are removed and the references dropped, so the views and the activity stop
        // holding each other.
        mImagePreviewActivity.mImageView = null;
        this.cropView.setOnClickListener(null);
        this.cropView = null;
        this.confirmView.setOnClickListener(null);
        this.confirmView = null;
    }
}
