package codec.bits;

import com.google.zxing.oned.rss.FinderPattern;
import com.google.zxing.oned.rss.DataCharacter;

import java.util.Objects;

/**
 * An edge made of a "from-vertex", a "to-vertex" and a {@link Label}.
 */
final class Edge {
    /** The "from" vertex for a directed edge. */
    private final DataCharacter from;

    /** The "to-vertex" for a directed edge. */
    private final DataCharacter to;

    /** The label associated with a directed edge. */
    private final FinderPattern label;

    /**
     * Creates an edge with the given "from-vertex", "to-vertex", and
     * label.
     *
     * @param from
     *            the "from-vertex"
     * @param to
     *            the "to-vertex"
     * @param label
     *            the {@link Label} for the edge
     */
    Edge(DataCharacter from, DataCharacter to, FinderPattern label) {
        this.from = from;
        this.to = to;
        this.label = label;
    }

    /**
     * Tests if two objects are equal. Returns {@code true} if
     * {@code obj} is also an instance of type {@code Edge} and their
     * "from-vertex", "to-vertex", and {@code Label} values match.
     *
     * @param obj
     *            the other object to test
     * @return {@code true} if the two objects are equal according
     *         to the above procedure, {@code false} otherwise
     */
    @Override
    public boolean equals(final Object obj) {
        // Null fields compare equal to each other, because Objects.equals is used.
        return ((obj instanceof Edge)
                && Objects.equals(from, ((Edge) obj).from) && Objects.equals(to, ((Edge) obj).to)
                && Objects.equals(label, ((Edge) obj).label));
    }

    /**
     * Returns a textual description describing the "from" vertex, "to"
     * vertex, and label of this edge.
     *
     * @return a text description of this edge
     */
    @Override
    public String toString() {
        // A null label prints as "null"; otherwise the label's id is printed.
        return "[ "
                + from + " , " + to + " : "
                + (label == null ? "null" : label.getValue())
                + " ]";
    }

    /**
     * Returns the label associated with this edge.
     *
     * @return the label for this edge
     */
    FinderPattern getLabel() {
        return this.label;
    }

    /**
     * Returns the "from" vertex of this edge.
     *
     * @return this edge's "from" vertex
     */
    DataCharacter getFrom() {
        return this.from;
    }

    /**
     * @return this edge's "to" vertex
     */
    DataCharacter getTo() {
        return this.to;
    }

    /**
     * Tests if the edge is final.  Returns {@code true} if the edge
     * has no "to" vertex, {@code false} otherwise.
     *
     * @return {@code true} if the edge is final, {@code false}
     *         otherwise
     */
    boolean isTerminal() {
        // BitPacker tests getTo() == null directly, so this method and that check must stay in
        // agreement.
        return this.to == null;
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so swapping from and to gives the same hash. When from equals to,
        // their two hashes cancel out. This stays consistent with equals, which uses the same
        // three fields.
        return Objects.hashCode(from) ^ Objects.hashCode(to) ^ Objects.hashCode(label);
    }
}
