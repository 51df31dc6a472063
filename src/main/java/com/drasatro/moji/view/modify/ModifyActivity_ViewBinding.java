/*
 * Wires the password screen. The two edit fields are assigned to the activity's fields, and the
 * back, confirm and forgot-password views all send clicks to the activity's single onClick, which
 * tells them apart by id. The clickable views are kept so unbind can remove their listeners.
 */
package com.drasatro.moji.view.modify;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class ModifyActivity_ViewBinding implements Unbinder {
    private ModifyActivity target;

    /**
     * Held only so unbind can clear their listeners; the activity itself never uses these fields.
     */
    private View viewBack;
    private View viewConfirm;
    private View viewForgetPassword;

    public ModifyActivity_ViewBinding(final ModifyActivity target, View source) {
        this.target = target;

        View view;
        target.mEditOldPassword = Utils.findRequiredViewAsType(source, R.id.edit_old_password, "field 'mEditOldPassword'", AppCompatEditText.class);
        target.mEditNewPassword = Utils.findRequiredViewAsType(source, R.id.edit_new_password, "field 'mEditNewPassword'", AppCompatEditText.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        viewBack = view;
        // DebouncingOnClickListener ignores further clicks until its posted re-enable runs on the
        // main thread, so a burst of taps in that window reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'onClick'");
        viewForgetPassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ModifyActivity target = this.target;
        // target is cleared first, so a second unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditOldPassword = null;
        target.mEditNewPassword = null;

        // Removing the listeners drops the anonymous classes, which hold the activity through
        // target.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewForgetPassword.setOnClickListener(null);
        viewForgetPassword = null;
    }
}
