/*
 * Binds the fragment's mRecyclerView field to R.id.recycler_view and clears it on unbind. The
 * fragment reference is nulled on the first unbind, so a second call throws IllegalStateException.
 */
package com.drasatro.moji.view.export.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class PDFListFragment_ViewBinding implements Unbinder {

    private PDFListFragment fragment;

    public PDFListFragment_ViewBinding(PDFListFragment fragment, View view) {
        this.fragment = fragment;
        fragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PDFListFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        fragment.mRecyclerView = null;
    }

}
