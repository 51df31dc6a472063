/*
 * Binds `CrashActivity`'s crash text field to the view with id `text_crash` under the given root,
 * and nulls both the field and the stored target on unbind.
 */
package com.drasatro.moji.view.crash;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class CrashActivity_ViewBinding implements Unbinder {
  private CrashActivity target;

  public CrashActivity_ViewBinding(CrashActivity target, View source) {
    this.target = target;

    // ButterKnife's `findRequiredViewAsType` throws if no view with that id exists or it is not a
    // `TextView`.
    target.mTextCrash = Utils.findRequiredViewAsType(source, R.id.text_crash, "field 'mTextCrash'", TextView.class);
  }

  @Override
  public void unbind() {
    CrashActivity target = this.target;
    // Because the target is nulled on the first unbind, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextCrash = null;
  }
}
