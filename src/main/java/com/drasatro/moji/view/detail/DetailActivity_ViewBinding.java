/*
 * Binds DetailActivity's four view fields and routes taps on the close, share and img1 views to
 * its onClick, then undoes both in unbind. Each listener is a DebouncingOnClickListener, so a
 * quick run of repeated taps is collapsed into one.
 */
package com.drasatro.moji.view.detail;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.view.detail2.DetailShareScrollView;
import com.drasatro.moji.view.detail2.DetailView;

public class DetailActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private DetailActivity target;

    private View viewClose;
    private View viewShare;
    private View viewImg1;

    public DetailActivity_ViewBinding(DetailActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or wrong view type fails here with a message
        // naming the field.
        target.mDetailView = Utils.findRequiredViewAsType(source, R.id.detail, "field 'mDetailView'", DetailView.class);
        target.mDetailShareView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mDetailShareView'", DetailShareScrollView.class);
        target.mImagePager = Utils.findRequiredViewAsType(source, R.id.detail_image_pager, "field 'mImagePager'", ImageView.class);
        target.mLine = Utils.findRequiredView(source, R.id.device_top_view, "field 'mLine'");
        viewClose = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
        viewClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewShare = Utils.findRequiredView(source, R.id.share, "method 'onClick'");
        viewShare.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewImg1 = Utils.findRequiredView(source, R.id.img1, "method 'onClick'");
        viewImg1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        DetailActivity target = this.target;
        // A second unbind throws rather than clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDetailView = null;
        target.mDetailShareView = null;
        target.mImagePager = null;
        target.mLine = null;

        // Listeners are removed before the views are dropped, so the views no longer hold a
        // reference to the activity.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewImg1.setOnClickListener(null);
        viewImg1 = null;
    }
}
