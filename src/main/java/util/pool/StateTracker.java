package util.pool;

/**
 * Tracks whether or not an object has been released to a pool.
 */
public abstract class StateTracker {

    /**
     * Private constructor keeps every implementation inside this class; create is the only way to
     * obtain one.
     */
    private StateTracker() {
    }

    /**
     * Creates a new tracker.
     */
    public static StateTracker create() {
        return new StateTracker.ReleaseStateImpl();
    }

    /**
     * Throws an {@link IllegalStateException} if the tracked object has been released.
     */
    public abstract void checkReleased();

    abstract void setReleased(boolean isReleased);

    private static class ReleaseStateImpl extends StateTracker {

        /**
         * Volatile so a release on one thread is seen by checkReleased on another.
         */
        private volatile boolean released;

        @Override
        public void checkReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setReleased(boolean isReleased) {
            this.released = isReleased;
        }
    }
}
