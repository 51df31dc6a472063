/*
 * Maps each page's ViewPager position (0 centred, -1 one page to the left, 1 one page to the
 * right) to its alpha and scale, so the page turn fades and shrinks.
 */
package diary;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page turn of the diary detail pager: the page leaving the screen fades and shrinks a little,
 * the page coming in grows back to full size.
 */
public class DiaryPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Pages more than one width away are made invisible and keep their last scale.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        float offset = Math.abs(position);
        // Scale falls linearly to MIN_SCALE at one page away. For example, at position 0.5 the
        // scale is 0.95 and the alpha is 0.75; at ±1 they are 0.9 and 0.5.
        float scale = 1 - (1 - MIN_SCALE) * offset;
        page.setAlpha(1 - offset * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
