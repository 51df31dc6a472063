/*
 * A mutable pair of crop window edges, set together at construction and changeable afterward.
 */
package app.crop;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * Holds two crop window edges.
 */
public class EdgePair {

    public Edge start;
    public Edge end;

    public EdgePair(Edge start, Edge end) {
        this.start = start;
        this.end = end;
    }

}
