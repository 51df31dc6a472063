/*
 * ButterKnife binding for WelcomeActivity. The constructor assigns the five ImageView fields from
 * the given root view by id. unbind releases the activity and nulls the same fields.
 */
package com.drasatro.moji.view.splash;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
    private WelcomeActivity target;

    public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not an ImageView. The message
        // names the quoted field.
        target.mImageWelcomeTop = Utils.findRequiredViewAsType(source, R.id.iv_top_welcome, "field 'mImageWelcomeTop'", ImageView.class);
        target.mImageWelcomeBottom = Utils.findRequiredViewAsType(source, R.id.iv_bottom_welcome, "field 'mImageWelcomeBottom'", ImageView.class);
        target.mImageLogoTop = Utils.findRequiredViewAsType(source, R.id.iv_logo_top, "field 'mImageLogoTop'", ImageView.class);
        target.mImageLogoLeft = Utils.findRequiredViewAsType(source, R.id.iv_logo_left, "field 'mImageLogoLeft'", ImageView.class);
        target.mImageLogoRight = Utils.findRequiredViewAsType(source, R.id.iv_logo_right, "field 'mImageLogoRight'", ImageView.class);
    }

    @Override
    public void unbind() {
        WelcomeActivity target = this.target;
        // Bindings can be cleared only once. A repeated unbind finds target null and throws
        // IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The binding's own reference is dropped first, so the activity is released even if a
        // later step fails.
        this.target = null;

        target.mImageWelcomeTop = null;
        target.mImageWelcomeBottom = null;
        target.mImageLogoTop = null;
        target.mImageLogoLeft = null;
        target.mImageLogoRight = null;
    }
}
