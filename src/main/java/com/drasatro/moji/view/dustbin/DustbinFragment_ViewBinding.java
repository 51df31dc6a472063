/*
 * Binds DustbinFragment's empty-state layout into its field and clears it again in unbind. unbind
 * works once; a second call throws IllegalStateException.
 */
package com.drasatro.moji.view.dustbin;

import android.view.View;
import android.widget.LinearLayout;
import com.drasatro.moji.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DustbinFragment_ViewBinding implements Unbinder {
  private DustbinFragment target;

  public DustbinFragment_ViewBinding(DustbinFragment target, View source) {
    this.target = target;

    // A required lookup: it throws if the layout has no linear_empty or that view is not a
    // LinearLayout.
    target.mLinearEmpty = Utils.findRequiredViewAsType(source, R.id.linear_empty, "field 'mLinearEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DustbinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearEmpty = null;
  }
}
