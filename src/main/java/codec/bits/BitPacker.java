package codec.bits;

import com.google.zxing.common.BitArray;

import java.util.List;

/**
 * Writes the vertex ids of an edge chain as fixed 12-bit fields. Only the low 12 bits of each id
 * are kept, so ids above 4095 lose their high bits. An empty list throws at edges.get(-1), and so
 * does a first edge without a "to" vertex.
 */
final class BitPacker {
    /**
     * The number of bits written for each id.
     */
    private static final int BITS_PER_BYTE = 12;

    /**
     * Packs the ids of an edge list into a sequence of bits, most
     * significant bit first.
     *
     * @param edges
     *            the list of ordered edges to be packed
     * @return a sequence of bits containing the packed ids
     */
    static BitArray pack(List<Edge> edges) {

        // The first edge contributes only its "to" id, every following edge
        // its "from" id and, if present, its "to" id.
        int nValues = (edges.size() << 1) - 1;

        // A last edge without a "to" vertex contributes one id less.
        if (edges.get(edges.size() - 1).getTo() == null) {
            // Example: with 3 edges, nValues = 3 * 2 - 1 = 5. If the last edge is terminal this
            // drops to 4, which gives 48 bits.
            nValues--;
        }

        // The count assumes that only the last edge can lack a "to" vertex.
        final int capacity = BITS_PER_BYTE * nValues;
        final BitArray edgeBits = new BitArray(capacity);
        int index = 0;

        // The first edge only writes its "to" vertex.
        int vertexId = edges.get(0).getTo().getValue();
        // The mask starts at bit 11 and shifts right, so each id is written most significant bit
        // first.
        int mask = 1 << (BITS_PER_BYTE - 1);
        for (int i = BITS_PER_BYTE - 1; i >= 0; --i) {
            if ((mask & vertexId) != 0) {
                edgeBits.set(index);
            }
            mask >>= 1;
            index++;
        }

        // Subsequent edges have a "from-vertex".  If the edge is not final
        // then it has a "to-vertex" as well.
        for (int i = 1; i < edges.size(); ++i) {
            final Edge edge = edges.get(i);
            // The first edge's "from" vertex is never written.
            vertexId = edge.getFrom().getValue();

            mask = 1 << (BITS_PER_BYTE - 1);
            for (int j = BITS_PER_BYTE - 1; j >= 0; --j) {
                if ((mask & vertexId) != 0) {
                    edgeBits.set(index);
                }
                mask >>= 1;
                index++;
            }

            if (edge.getTo() != null) {
                vertexId = edge.getTo().getValue();

                mask = 1 << (BITS_PER_BYTE - 1);
                for (int j = BITS_PER_BYTE - 1; j >= 0; --j) {
                    if ((mask & vertexId) != 0) {
                        edgeBits.set(index);
                    }
                    mask >>= 1;
                    index++;
                }
            }
        }
        return edgeBits;
    }
}
