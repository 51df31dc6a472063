/*
 * Receives drag deltas, a pinch scale at a focus point, and a fling's start position and velocity.
 */
package gesture;

interface TransformListener {
    void onMove(float dx, float dy);

    void onScale(float scaleFactor, float fx, float fy);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}
