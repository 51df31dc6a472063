package com.drasatro.moji;

import com.drasatro.moji.view.IntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserLandsOnIntroduction() {
        assertEquals(IntroduceActivity.class, StartApp.launch().getClass());
    }
}
