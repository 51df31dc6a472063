/*
 * Butter Knife binding for MainFragment: the constructor finds the required empty-state layout and
 * assigns it to the fragment, throwing if it is missing. unbind clears that field and rejects a
 * second call.
 */
package com.drasatro.moji.view.main;

import android.view.View;
import android.widget.LinearLayout;
import com.drasatro.moji.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainFragment_ViewBinding implements Unbinder {
    private MainFragment target;

    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        target.mLinearEmpty = Utils.findRequiredViewAsType(source, R.id.linear_empty, "field 'mLinearEmpty'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLinearEmpty = null;
    }
}
