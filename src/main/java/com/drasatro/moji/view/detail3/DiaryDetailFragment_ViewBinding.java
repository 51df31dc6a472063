/*
 * Assigns the fragment's background image view and diary DetailView from the layout by id. unbind
 * sets both fields to null and throws if it is called a second time.
 */
package com.drasatro.moji.view.detail3;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

import com.drasatro.moji.view.detail2.DetailView;

public class DiaryDetailFragment_ViewBinding implements Unbinder {
    private DiaryDetailFragment target;

    @UiThread
    public DiaryDetailFragment_ViewBinding(DiaryDetailFragment target, View source) {
        this.target = target;

        // Each lookup fails when its id is missing from the layout or the view there has another
        // type.
        target.mImagePager = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'mImagePager'", ImageView.class);
        target.mDetailView = Utils.findRequiredViewAsType(source, R.id.daily_pager, "field 'mDetailView'", DetailView.class);
    }

    @Override
    public void unbind() {
        DiaryDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImagePager = null;
        target.mDetailView = null;
    }
}
