/*
 * Builds the editor's exit bottom sheet by inflating dialog_exit, wiring its three buttons to the
 * single listener passed in, and setting the inflated view as the dialog's content.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;

/**
 * Bottom sheet shown when leaving the editor with content: discard (btn_keep), save
 * (btn_unsaved) or keep as draft (btn_draft). All three share one click listener, which must
 * tell them apart by view id.
 */
public class ExitDialog extends BottomDialog {

    @SuppressLint("InflateParams")
    public ExitDialog(Context context, View.OnClickListener clickListener, boolean immersive) {
        super(context);
        this.immersive = immersive;
        // Inflated with a null parent, so no container applies the root's layout params. The lint
        // warning for this is suppressed above.
        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        view.findViewById(R.id.btn_keep).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_unsaved).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_draft).setOnClickListener(clickListener);
        setContentView(view);
    }
}
