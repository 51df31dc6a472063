/*
 * ButterKnife binding for SplashActivity. The constructor looks up the five ImageView fields by id
 * under the given root view. unbind releases the activity and nulls those fields.
 */
package com.drasatro.moji.view.splash;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not an ImageView. The
        // quoted field name appears in that message.
        target.mImageWelcomeTop = Utils.findRequiredViewAsType(source, R.id.iv_top_welcome, "field 'mImageWelcomeTop'", ImageView.class);
        target.mImageWelcomeBottom = Utils.findRequiredViewAsType(source, R.id.iv_bottom_welcome, "field 'mImageWelcomeBottom'", ImageView.class);
        target.mImageLogoTop = Utils.findRequiredViewAsType(source, R.id.iv_logo_top, "field 'mImageLogoTop'", ImageView.class);
        target.mImageLogoLeft = Utils.findRequiredViewAsType(source, R.id.iv_logo_left, "field 'mImageLogoLeft'", ImageView.class);
        target.mImageLogoRight = Utils.findRequiredViewAsType(source, R.id.iv_logo_right, "field 'mImageLogoRight'", ImageView.class);
    }

    @Override
    public void unbind() {
        SplashActivity target = this.target;
        // unbind may run only once. A second call finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The binding drops its reference to the activity before it clears the view fields.
        this.target = null;

        target.mImageWelcomeTop = null;
        target.mImageWelcomeBottom = null;
        target.mImageLogoTop = null;
        target.mImageLogoLeft = null;
        target.mImageLogoRight = null;
    }
}
