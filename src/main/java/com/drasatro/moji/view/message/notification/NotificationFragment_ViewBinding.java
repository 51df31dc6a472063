/*
 * Attaches the fragment's linear_empty view to mLinearEmpty and detaches it on unbind.
 * findRequiredViewAsType fails at once if the layout lacks that id or type.
 */
package com.drasatro.moji.view.message.notification;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class NotificationFragment_ViewBinding implements Unbinder {
    private NotificationFragment target;

    public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
        this.target = target;

        target.mLinearEmpty = Utils.findRequiredViewAsType(source, R.id.linear_empty, "field 'mLinearEmpty'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        NotificationFragment target = this.target;
        // target is cleared first, so a second unbind throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLinearEmpty = null;
    }
}
