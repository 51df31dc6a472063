/*
 * Connects SearchActivity's annotated fields and click handler to its inflated layout. The
 * constructor looks up each view by id, assigns it to the activity, and sends taps on the clear
 * and back buttons to SearchActivity.onClick through debouncing listeners. unbind undoes this
 * once, nulling fields and listeners; a second call throws.
 */
package com.drasatro.moji.view.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

import com.drasatro.moji.widget.group.GroupRecyclerView;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    private View viewClear;
    private View viewBack;

    /**
     * Each required lookup throws if the layout lacks the id, with the quoted field or method text
     * in the message.
     */
    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'",
            GroupRecyclerView.class);
        target.mEditSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'mEditSearch'",
            AppCompatEditText.class);
        target.mLinearEmpty = Utils.findRequiredViewAsType(source, R.id.linear_empty, "field 'mLinearEmpty'",
            LinearLayout.class);
        // The clear icon is looked up once as a View so it can take a click listener, then cast to
        // ImageView for the activity's field.
        viewClear = Utils.findRequiredView(source, R.id.iv_clear, "field 'mImageClear' and method 'onClick'");
        target.mImageClear = Utils.castView(viewClear, R.id.iv_clear, "field 'mImageClear'", ImageView.class);
        viewClear.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mLinearSearch = Utils.findRequiredViewAsType(source, R.id.linear_search, "field 'mLinearSearch'",
            LinearLayout.class);
        // The back button has no field in the activity; it is kept here only so unbind can detach
        // its listener.
        viewBack = Utils.findRequiredView(source, R.id.imageview_back, "method 'onClick'");
        viewBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so a repeat call hits the guard above instead of touching
        // views again.
        this.target = null;

        target.mRecyclerView = null;
        target.mEditSearch = null;
        target.mLinearEmpty = null;
        target.mImageClear = null;
        target.mLinearSearch = null;

        viewClear.setOnClickListener(null);
        viewClear = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
