package com.drasatro.moji.base.activity.swipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that the user closes by dragging from the left edge to the right. The content slides
 * with the finger; released past a third of its width (or flung right) the activity finishes,
 * otherwise it slides back.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private boolean swipeBackEnabled = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float lastX;
    private long lastTime;
    private float velocity;

    /** Screens with their own horizontal gestures, or that must not be left, turn this off. */
    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        if (!swipeBackEnabled || content == null)
            return super.dispatchTouchEvent(ev);

        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that starts on the 20dp left edge can become a swipe.
                tracking = ev.getRawX() < 20 * density;
                dragging = false;
                downX = lastX = ev.getRawX();
                lastTime = ev.getEventTime();
                velocity = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking)
                    break;
                float x = ev.getRawX();
                if (ev.getEventTime() > lastTime)
                    velocity = (x - lastX) / (ev.getEventTime() - lastTime);
                lastX = x;
                lastTime = ev.getEventTime();
                if (!dragging && x - downX > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    dragging = true;
                    // The views below lose the gesture once the swipe has started.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, x - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (dragging) {
                    dragging = false;
                    int width = content.getWidth();
                    // A fling is faster than 1dp per millisecond.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (content.getTranslationX() > width / 3f || velocity > density)) {
                        content.animate().translationX(width).setDuration(150).withEndAction(() -> {
                            finish();
                            overridePendingTransition(0, 0);
                        }).start();
                    } else {
                        content.animate().translationX(0).setDuration(150).start();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
