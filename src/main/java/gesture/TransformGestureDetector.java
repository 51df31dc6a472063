/*
 * Turns raw touch events into drag, pinch-scale and fling callbacks on a TransformListener.
 * onTouchEvent passes each event first to a ScaleGestureDetector, whose onScale forwards usable
 * factors, and then to processTouch. processTouch tracks one active pointer and starts a drag only
 * once movement from the last anchor point reaches the system touch slop. While dragging it
 * records velocity, and on ACTION_UP it reports a fling if either axis reaches the system minimum
 * fling velocity. The active pointer's index is looked up at the end of every event and read by
 * getActiveX and getActiveY on the next one.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TransformGestureDetector {
    private static final int INVALID_POINTER_ID = -1;
    private final ScaleGestureDetector scaleDetector;
    private TransformListener listener;
    private float lastX;
    private float lastY;

    private final float minFlingVelocity;
    private final float touchSlop;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Looked up by findPointerIndex at the end of processTouch. It is -1 when the id was not in
     * that event, which sends getActiveX and getActiveY to their fallback.
     */
    private int activePointerIndex = 0;

    TransformGestureDetector(Context context, TransformListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;

        final ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // Returning false leaves the detector's previous span in place, so the movement
                // keeps adding up into the next factor instead of being lost.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                // A factor of zero still passes this check and reaches the listener.
                if (scaleFactor >= 0) {
                    TransformGestureDetector.this.listener.onScale(scaleFactor,
                            detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // NO-OP
            }
        };

        scaleDetector = new ScaleGestureDetector(context, mScaleListener);
    }


    /**
     * When the stored index is not valid for this event, for example -1, this falls back to the
     * first pointer's X.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    private boolean processTouch(MotionEvent ev) {
        // ACTION_MASK strips the pointer-index bits, so the cases match on the action type alone.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);

                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }

                // Sets the anchor point that later moves are measured from.
                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastX, dy = y - lastY;

                // Example: with a slop of 8 px, a move of dx 3, dy 4 has length 5 and stays below
                // the slop. The anchor does not move, so a later move of dx 6, dy 8 has length 10,
                // starts the drag, and onMove receives the full 6 and 8.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }

                if (dragging) {
                    listener.onMove(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            // dragging keeps its value here, so isDragging stays true after a cancelled drag until
            // the next ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;
                // A fling needs the gesture to have become a drag; taps and moves below the slop
                // only recycle the tracker.
                if (dragging && null != velocityTracker) {
                    lastX = getActiveX(ev);
                    lastY = getActiveY(ev);

                    // Compute velocity in pixels per second
                    velocityTracker.addMovement(ev);
                    // 1000 makes the units pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);

                    final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                            .getYVelocity();

                    // If the velocity reaches minVelocity, perform a
                    // fling
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // Velocities are negated. For example, vX -1200 and vY 300 with a minimum
                        // of 50 give onFling(x, y, 1200, -300).
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
            }
        }
        // With no active pointer, id 0 is looked up instead.
        final int pointerId = activePointerId == INVALID_POINTER_ID ? 0 : activePointerId;
        activePointerIndex = ev.findPointerIndex(pointerId);
        return true;
    }

    /**
     * An IllegalArgumentException from either step is swallowed, and the event is still reported
     * as handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            scaleDetector.onTouchEvent(event);
            return processTouch(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * True between the scale detector's begin and end of a pinch.
     */
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }
}
