/*
 * Locates pairs of start and stop guard patterns in a binarized image. findPatternsAt looks for
 * the start pattern's four corners from a given row and column, then looks for the stop pattern
 * from the start pattern's top-right corner. findSidePatterns finds each pattern's top and bottom
 * rows, findGuardRun matches a single row, and patternVariance scores a row's run widths against
 * the expected ratios. findPatternCandidates repeats this across and down the grid, and detect
 * retries on a copy rotated 180 degrees when nothing is found. Each candidate is an eight-point
 * array that may hold nulls.
 */
package finder;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;

public final class FinderPatternDetector {
    /**
     * 开始检测信息
     */
    private static final int[] startPatternSizes = {8, 1, 1, 1, 1, 1, 1, 3};
    /**
     * 结束检测的信息
     */
    private static final int[] stopPatternSizes = {7, 1, 1, 3, 1, 1, 1, 2, 1};
    /**
     * Slots in the eight-point result for the four corners findSidePatterns returns, in its order
     * top-left, top-right, bottom-left, bottom-right: the start pattern fills 0, 4, 1, 5 and the
     * stop pattern fills 6, 2, 7, 3. So 0 and 1 lie on the start pattern's left edge, 4 and 5 on
     * its right edge, 6 and 7 on the stop pattern's left edge, and 2 and 3 on its right edge.
     */
    private static final int[] patternOrderA = {0, 4, 1, 5};
    private static final int[] patternOrderB = {6, 2, 7, 3};

    /**
     * Writes patterns[i] into slot order[i]; patterns needs at least as many entries as order.
     */
    private static void copyPatterns(ResultPoint[] finderPatterns, ResultPoint[] patterns,
                                     int[] order) {
        for (int i = 0; i < order.length; i++) {
            finderPatterns[order[i]] = patterns[i];
        }
    }

    /**
     * 逐行查找各组顶点；groupDeflection 为 true 时继续查找后续各组
     */
    private static List<ResultPoint[]> findPatternCandidates(boolean groupDeflection, BitMatrix bits) {
        List<ResultPoint[]> patternCandidates = new ArrayList<>();
        int j = 0;
        int i = 0;
        boolean foundInRow = false;
        // One findPatternsAt call already scans down the rest of the grid, so a miss with nothing
        // found on the current pass ends the search; rows only advance after at least one hit.
        while (i < bits.getHeight()) {
            ResultPoint[] patterns = findPatternsAt(bits, i, j);
            // A candidate is kept when either the start pattern's top-left or the stop pattern's
            // bottom-right was found; other slots may still be null.
            boolean hasFailures = patterns[0] == null && patterns[3] == null;
            if (hasFailures) {
                if (!foundInRow) {
                    break;
                }
                // Jumps below the lowest bottom corner (slots 1 and 3) of every candidate so far,
                // adds a 5-row gap, and restarts from column 0.
                for (ResultPoint[] finderPatterns : patternCandidates) {
                    if (finderPatterns[1] != null) {
                        i = (int) Math.max(i, finderPatterns[1].getY());
                    }
                    if (finderPatterns[3] != null) {
                        i = Math.max(i, (int) finderPatterns[3].getY());
                    }
                }
                i += 5;
                j = 0;
                foundInRow = false;
            } else {
                patternCandidates.add(patterns);
                if (!groupDeflection) {
                    break;
                }
                // Continues to the right from the stop pattern's top-right corner, or from the
                // start pattern's top-right when no stop pattern was found; one of the two is set,
                // because slot 0 or slot 3 is.
                if (patterns[2] != null) {
                    j = (int) patterns[2].getX();
                    i = (int) patterns[2].getY();
                } else {
                    j = (int) patterns[4].getX();
                    i = (int) patterns[4].getY();
                }
                foundInRow = true;
            }
        }
        return patternCandidates;
    }

    /**
     * Tries the grid as given, then a clone rotated 180 degrees if nothing was found. The result carries
     * whichever grid was searched last, so later steps use the same orientation.
     */
    public static FinderResult detect(com.google.zxing.BinaryBitmap image, Map<DecodeHintType,?> hint, boolean travel) throws com.google.zxing.NotFoundException {

        BitMatrix bits = image.getBlackMatrix();
        List<ResultPoint[]> patternCandidates = findPatternCandidates(travel, bits);
        //未找到时在变换后的副本上重试
        if (patternCandidates.isEmpty()) {
            // The rotation is done on a clone, so the matrix returned by getBlackMatrix is left as
            // it was.
            bits = bits.clone();
            bits.rotate180();
            patternCandidates = findPatternCandidates(travel, bits);
        }
        return new FinderResult(bits, patternCandidates);
    }

    /**
     * Scans one row from startX toward endX for runs whose widths match pattern, and returns the
     * first and last column of the match, or null. counters is scratch space of pattern.length
     * entries, cleared on entry.
     */
    private static int[] findGuardRun(BitMatrix bs,
                                      int startX, int fixedY, int endX,
                                      int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);
        int patternStart = startX;
        int pixelEnd = 0;
        // Moves the start left past up to three black pixels, stopping early at a white pixel or
        // at column 0.
        while (bs.get(patternStart, fixedY)
                && patternStart > 0 &&
                pixelEnd++ < 3) {
            patternStart--;
        }
        int x = patternStart;
        int counterPosition = 0;
        int patternLength = pattern.length;
        boolean isWhite = false;
        for (; x < endX; x++) {
            boolean pixel = bs.get(x, fixedY);
            // True when the pixel has the colour of the run being counted: black while isWhite is
            // false, white while it is true.
            if (pixel ^ isWhite) {
                counters[counterPosition]++;
            } else {
                // With every run filled, a score under 0.42 returns at the first pixel after the
                // last run; otherwise the window drops its first bar and space, moves patternStart
                // past them, and keeps counting.
                if (counterPosition == patternLength - 1) {
                    if (patternVariance(counters, pattern) < 0.42F) {
                        return new int[]{
                                patternStart,
                                x
                        };
                    }
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }

                // The pixel that changed colour is the first pixel of the next run.
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }

        // A match that reaches endX is reported with x - 1, the last column of the row.
        if (counterPosition == patternLength - 1 &&
                patternVariance(counters, pattern) < 0.42F) {
            //找到了，返回起止列
            return new int[]{patternStart, x - 1};
        }

        return null;
    }

    /**
     * Finds one guard pattern's vertical extent at or below startRow. Returns top-left, top-right,
     * bottom-left and bottom-right points, or all nulls when nothing matches or the bottom row is
     * less than 10 rows below the top row.
     */
    private static ResultPoint[] findSidePatterns(BitMatrix bits, int height, int width,
                                                  int startRow, int startColumn,
                                                  int[] pattern) {
        ResultPoint[] result = new ResultPoint[4];
        int[] counters = new int[pattern.length];

        boolean found = false;
        // Probes every fifth row; the first hit is walked back up one row at a time while the row
        // above still matches, so the top corners sit on the first matching row.
        for (; startRow < height; startRow += 5) {
            //每隔几行向下查找
            int[] loc = findGuardRun(bits, startColumn, startRow, width, pattern, counters);
            if (loc != null) {
                //向上回溯到第一行匹配的位置
                while (startRow > 0) {
                    startRow--;
                    int[] previousRowLoc = findGuardRun(bits, startColumn, startRow, width, pattern, counters);
                    if (previousRowLoc != null) {
                        loc = previousRowLoc;
                    } else {
                        startRow++;
                        break;
                    }
                }

                result[0] = new ResultPoint(loc[0], startRow);
                result[1] = new ResultPoint(loc[1], startRow);
                found = true;
                break;
            }
        }

        int stopRow = startRow + 1;
        if (found) {
            int[] firstPt = new int[]{
                    (int) result[0].getX(),
                    (int) result[1].getX()
            };
            int i = 0;
            int[] loc;
            // Follows the pattern down row by row and accepts a row only when both ends lie within
            // 5 pixels of the last accepted row; i counts consecutive misses, and more than 25
            // ends the walk.
            for (; stopRow < height; ++stopRow) {
                loc = findGuardRun(bits, firstPt[0], stopRow, width, pattern, counters);
                if (loc != null && Math.abs(firstPt[0] - loc[0]) < 5 && Math.abs(firstPt[1] - loc[1]) < 5) {
                    firstPt = loc;
                    i = 0;
                } else {
                    if (i > 25) {
                        break;
                    }

                    ++i;
                }
            }
            // Backs out the trailing misses: last match at row r, then 26 misses, the break comes
            // at r + 27 with i = 26, giving r again; running off the bottom edge also lands on r.
            stopRow -= i + 1;
            result[2] = new ResultPoint(firstPt[0], stopRow);
            result[3] = new ResultPoint(firstPt[1], stopRow);
        }

        // When nothing was found, stopRow is one past startRow, so this also applies.
        if (stopRow - startRow < 10) {
            Arrays.fill(result, null);
        }

        return result;
    }

    /**
     * Looks for the start pattern from (row, column), then for the stop pattern from the start
     * pattern's top-right corner, or from the same point when that corner is missing.
     */
    private static ResultPoint[] findPatternsAt(BitMatrix bits, int row, int column) {
        int h = bits.getHeight();
        int w = bits.getWidth();
        ResultPoint[] patterns = new ResultPoint[8];
        copyPatterns(patterns,
                findSidePatterns(bits, h, w, row, column, startPatternSizes),
                patternOrderA);
        if (patterns[4] != null) {
            column = (int) patterns[4].getX();
            row = (int) patterns[4].getY();
        }
        copyPatterns(patterns,
                findSidePatterns(bits, h, w, row, column, stopPatternSizes),
                patternOrderB);
        return patterns;
    }

    /**
     * Scores run widths against the pattern. The unit width is the total width divided by the
     * module count; any run off by more than 0.8 units gives infinity; otherwise the summed
     * deviation is divided by the total width. Example with the start sizes (17 modules) and
     * counters 17,2,2,2,2,2,2,5: total 34, unit 2, two deviations of 1, score 2/34, about 0.06.
     */
    private static float patternVariance(int[] counters, int[] pattern) {
        float moduleSize;
        float variance;
        int moduleSize_;
        int length = counters.length;
        moduleSize_ = 0;
        variance = 0;
        int counter_;
        int pattern_;
        int totalModuleSize_ = 0;
        for (int i = 0; i < length; i++) {
            counter_ = counters[i];
            totalModuleSize_ += counter_;
            moduleSize_ += pattern[i];
        }
        // Fewer pixels than modules would make the unit width under one pixel, so the match is
        // rejected.
        if (totalModuleSize_ < moduleSize_) {
            return Float.POSITIVE_INFINITY;
        }
        moduleSize = (float) totalModuleSize_ / moduleSize_;
        float maxIndividualVariance = moduleSize * 0.8F;
        for (int i = 0; i < length; i++) {
            counter_ = counters[i];
            pattern_ = pattern[i];
            float patternSize = pattern_ * moduleSize;
            float newVariance;
            if ((float) counter_ > patternSize) {
                newVariance = (float) counter_ - patternSize;
            } else {
                newVariance = patternSize - (float) counter_;
            }

            if (newVariance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }

            variance += newVariance;
        }

        return variance / (float) totalModuleSize_;
    }
}
