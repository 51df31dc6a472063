/*
 * Builds the exit sheet from dialog_exit_sheet, sends every action to the one listener it is
 * given, and hides whichever action group does not fit the mode before the view is set as the
 * dialog's content.
 */
package dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;

/**
 * Bottom sheet offered when leaving the writer or the editor with text: the writer's publish,
 * keep a draft and discard, or, when editing, the editor's save, exit and cancel. All entries
 * share one click listener, which must tell them apart by view id.
 */
public class ActionSheetDialog extends BottomDialog {
    @SuppressLint("InflateParams")
    public ActionSheetDialog(Context context, View.OnClickListener clickListener, boolean editing) {
        super(context);
        expandOnShow = true;
        immersive = false;
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_sheet, null);
        // All six ids are wired whatever the mode, so the layout must contain every one of them,
        // or findViewById returns null here.
        for (int id : new int[]{R.id.tv_publish, R.id.tv_no_save, R.id.tv_real_save2,
                R.id.btn_dialog_save, R.id.btn_dialog_exit, R.id.btn_dialog_cancel}) {
            view.findViewById(id).setOnClickListener(clickListener);
        }
        // Editing hides write_actions and writing hides edit_actions, so only one group can be
        // clicked.
        view.findViewById(editing ? R.id.write_actions : R.id.edit_actions).setVisibility(View.GONE);
        setContentView(view);
    }
}
