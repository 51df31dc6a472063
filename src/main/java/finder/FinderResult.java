package finder;

import com.google.zxing.ResultPoint;

import java.util.List;

import bitmap.BitGrid;

/**
 * Pairs the candidate corner arrays with the grid they came from, which may be the flipped clone.
 */
public final class FinderResult {
    private final BitGrid bits;
    private final List<ResultPoint[]> patterns;

    public FinderResult(BitGrid bits, List<ResultPoint[]> patterns) {
        this.bits = bits;
        this.patterns = patterns;
    }

    public BitGrid getBits() {
        return bits;
    }

    public List<ResultPoint[]> getPatterns() {
        return patterns;
    }
}
