/*
 * Checks the first-run path under Robolectric. The launched app settles on the introduction
 * screen, and its start button opens a dialog. That dialog's positive button starts the login
 * screen, and the login screen, built from that same intent, starts without finishing itself.
 */
package com.drasatro.moji;

import android.app.Activity;
import android.content.Intent;

import com.drasatro.moji.view.IntroduceActivity;
import com.drasatro.moji.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserLandsOnIntroductionAndOpensLogin() {
        Activity activity = StartApp.launch();
        assertEquals(IntroduceActivity.class, activity.getClass());

        activity.findViewById(R.id.btn_start).performClick();
        // The dialog opened by the start button is taken as the latest one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(LoginActivity.class, login).setup().get().isFinishing());
    }
}
