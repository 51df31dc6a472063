/*
 * Float geometry and integer helpers used by the bounding box search.
 */
package app.finder;

public final class MathUtils {

    public static float distance(float x1, float y1, float x2, float y2) {
        // The differences are taken in double before squaring, and the root is cast back to float.
        double xDiff = x1 - x2;
        double yDiff = y1 - y2;
        return (float) Math.sqrt( xDiff * xDiff + yDiff * yDiff);
    }

    public static float distance(int x1, int y1, int x2, int y2) {
        double xDiff = x1 - x2;
        double yDiff = y1 - y2;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    // Rounds half away from zero.
    public static int round(float d) {
        // The cast truncates toward zero, so 2.5 becomes 3, -2.5 becomes -3 and 2.4 becomes 2.
        return (int)(d + (d < 0.0F?-0.5F:0.5F));
    }

    public static int sum(int[] array) {
        // An empty array gives 0, and int overflow wraps silently.
        int count = 0;

        for (int value : array) {
            count += value;
        }

        return count;
    }
}
