package contract;

import com.drasatro.moji.view.privacy.confirm.ConfirmDialog;

/**
 * The listener PrivacyActivity hands to ConfirmDialog; the result itself reaches the host through
 * ConfirmDialog.ConfirmCallback.
 */
public class DefaultConfirmListener implements ConfirmDialog.ConfirmListener {

}
