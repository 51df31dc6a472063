/*
 * Connects DiaryDetailActivity to its layout. It assigns the pager, toolbar and share-view fields
 * by id and routes the return, share and edit clicks to the activity's onClick through debouncing
 * listeners. unbind reverses all of this and can run only once.
 */
package com.drasatro.moji.view.detail3;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

import com.drasatro.moji.view.detail2.DetailShareScrollView;

public class DiaryDetailActivity_ViewBinding implements Unbinder {
    private DiaryDetailActivity target;

    /**
     * These hold the three click views so that unbind can remove their listeners.
     */
    private View view2131296359;
    private View view2131296396;
    private View view2131296370;

    @UiThread
    public DiaryDetailActivity_ViewBinding(final DiaryDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when an id is missing or has another view type, and the
        // description string names the field in that error.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_diary, "field 'mViewPager'", ViewPager.class);
        target.mLinearToolBar = Utils.findRequiredViewAsType(source, R.id.linear_tool_bar,"field 'mLinearToolBar'", LinearLayout.class);
        target.mDetailView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mDetailView'", DetailShareScrollView.class);

        view2131296359 = Utils.findRequiredView(source, R.id.toolbar_return, "method 'onClick'");
        // DebouncingOnClickListener drops clicks that arrive too close together, and only then
        // calls doClick.
        view2131296359.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view2131296396 = Utils.findRequiredView(source, R.id.btn_share, "method 'onClick'");
        view2131296396.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view2131296370 = Utils.findRequiredView(source, R.id.btn_edit, "method 'onClick'");
        view2131296370.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DiaryDetailActivity target = this.target;
        // A second unbind throws, because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mLinearToolBar = null;
        target.mDetailView = null;

        // Removing the listeners stops the views from keeping the activity reachable after
        // unbinding.
        view2131296359.setOnClickListener(null);
        view2131296359 = null;

        view2131296396.setOnClickListener(null);
        view2131296396 = null;

        view2131296370.setOnClickListener(null);
        view2131296370 = null;
    }
}
