/*
 * Finds the grouped recycler view in the fragment's layout and assigns it to mRecyclerView, and
 * unbind clears it again; a second unbind throws.
 */
package com.drasatro.moji.view.sentence;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.group.GroupRecyclerView;

public class SentenceFragment_ViewBinding implements Unbinder {
    private SentenceFragment target;

    public SentenceFragment_ViewBinding(SentenceFragment target, View source) {
        this.target = target;
        // Fails if the layout has no view with this id or that view is not a GroupRecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.sentence_list_group_recyclerview, "field 'mRecyclerView'", GroupRecyclerView.class);
    }

    @Override
    public void unbind() {
        SentenceFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mRecyclerView = null;
    }
}
