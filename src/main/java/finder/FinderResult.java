/*
 * Holds what detect returns: the grid that was actually searched, which may be a rotated copy, and
 * its list of eight-point candidates.
 */
package finder;

import com.google.zxing.ResultPoint;

import java.util.List;

import com.google.zxing.common.BitMatrix;

public final class FinderResult {
    private final BitMatrix bits;
    private final List<ResultPoint[]> patterns;

    public FinderResult(BitMatrix bits, List<ResultPoint[]> patterns) {
        this.bits = bits;
        this.patterns = patterns;
    }

    public BitMatrix getBits() {
        return bits;
    }

    public List<ResultPoint[]> getPatterns() {
        return patterns;
    }
}
