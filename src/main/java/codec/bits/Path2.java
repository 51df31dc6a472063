package codec.bits;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hashing cover the edges and the closed flag but never the flags.
 */
final class Path2 {
    /**
     * The list of edges comprising the path.
     */
    private final List<Edge> edges;

    /**
     * The current path flags.
     */
    private final int flags;

    /**
     * Whether the path is closed.
     */
    private final boolean closed;

    /**
     * Creates a new {@code Path2} holding a copy of the given edges.
     *
     * @param edges the list of edges making up the path
     * @param flags the current path flags
     * @param closed whether the path is closed
     */
    Path2(List<Edge> edges, int flags, boolean closed) {
        // The list is copied, so later changes to the caller's list do not reach this path.
        this.edges = new ArrayList<>(edges);
        this.flags = flags;
        this.closed = closed;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two paths that differ only in flags are equal.
        return (obj instanceof Path2) && edges.equals(((Path2) obj).edges) && closed == ((Path2) obj).closed;
    }

    /**
     * Returns a reference to the current list of edges corresponding to the path.
     *
     * @return the current list of edges corresponding to the path
     */
    List<Edge> getEdges() {
        // Returns the internal copy, so changes made through it also change equals and hashCode.
        return this.edges;
    }

    /**
     * Returns the current flags associated with the path.
     *
     * @return the current flags associated with the path
     */
    int getFlags() {
        return this.flags;
    }

    /**
     * If the edges in this list are the same as the edges in the provided list.
     * This does - not - compare the flags
     *
     * @param other The list to compare
     * @return True if the lists match
     */
    boolean matchesEdges(List<Edge> other) {
        return edges.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: only the edges and closed take part.
        return edges.hashCode() ^ Boolean.valueOf(closed).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + edges + " }";
    }
}
