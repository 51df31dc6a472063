/*
 * Colors a SwitchButton for dark or light mode. Any exception, such as a missing color resource,
 * is swallowed and can leave the button with only some colors applied.
 */
package app.util;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.toggle.SwitchButton;

public final class SwitchButtonTheme {
    public static void applyTheme(SwitchButton button, boolean isDarkMode) {
        try {
            if (isDarkMode) {
                button.setUnCheckBackground(AppResources.getColor2(R.color.bg_switch_normal_2));
                button.setCheckedColor(AppResources.getColor2(R.color.greenPressedCursor));
            } else {
                button.setUnCheckBackground(-2236963);
                button.setCheckedColor(AppResources.getColor2(R.color.green2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
