/*
 * Bottom sheet with camera, camera roll, book selection and cancel rows. All four rows share one
 * click listener, so the caller tells them apart by view id. The sheet opens expanded and not
 * immersive. When the flag is set, the camera roll row and its divider are hidden.
 */
package gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;

public class ActionSheetDialog extends BottomDialog {
    @SuppressLint("InflateParams")
    public ActionSheetDialog(Context context, View.OnClickListener clickListener, boolean isSdkVersionLessThan18) {
        super(context);
        expandOnShow = true;
        immersive = false;
        View view = getLayoutInflater().inflate(R.layout.dialog_cover_launcher, null);
        view.findViewById(R.id.camera).setOnClickListener(clickListener);
        TextView cameraRoll = (TextView) view.findViewById(R.id.camera_roll);
        cameraRoll.setOnClickListener(clickListener);
        view.findViewById(R.id.book_select).setOnClickListener(clickListener);
        view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        if (isSdkVersionLessThan18) {
            cameraRoll.setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        setContentView(view);
    }
}
