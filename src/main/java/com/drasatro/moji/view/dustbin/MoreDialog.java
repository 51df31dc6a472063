/*
 * A bottom sheet with restore, delete and cancel entries for one diary. DustbinFragment sets the
 * adapter position before showing it. A tap reports that position to the Listener, with action 1
 * for restore or 2 for delete, and then the dialog dismisses. Cancel reports nothing.
 */
package com.drasatro.moji.view.dustbin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;

class MoreDialog extends BottomDialog implements View.OnClickListener {

    /**
     * Holds the last value passed to setPosition, and 0 before any call.
     */
    private int position;
    private Listener listener;

    @SuppressLint("InflateParams")
    MoreDialog(Context context, Listener callback) {
        super(context);
        expandOnShow = false;
        immersive = true;
        // Kept from construction. With a null callback, onClick only dismisses.
        listener = callback;
        View layout = getLayoutInflater().inflate(R.layout.dialog_dustbin_more, null);
        layout.findViewById(R.id.tv_restore).setOnClickListener(this);
        layout.findViewById(R.id.tv_delete).setOnClickListener(this);
        layout.findViewById(R.id.tv_more_cancel).setOnClickListener(this);
        setContentView(layout);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        // tv_more_cancel matches no case, so it reaches the dismiss below without calling the
        // listener.
        switch (v.getId()) {
            case R.id.tv_restore:
                listener.onAction(position, 1);
                break;
            case R.id.tv_delete:
                listener.onAction(position, 2);
                break;
        }
        dismiss();
    }

    /**
     * Must be called before show so that the callback acts on the tapped row. onItemClick does
     * this on every tap.
     */
    void setPosition(int position) {
        this.position = position;
    }

    // action：1 恢复，2 彻底删除
    interface Listener {
        void onAction(int position, int action);
    }

}
