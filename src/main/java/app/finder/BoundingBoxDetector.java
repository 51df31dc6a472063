/*
 * Finds four black points that bound the dark shape around a start point in a binary image. The
 * constructor checks that a small square around the start fits inside the image. detect then grows
 * that square one side at a time (right, bottom, left, top), using hasBlackInRange, until a whole
 * pass finds no black on any border. It then walks short diagonals with findBlackPointOnLine
 * across each corner of the final box, and expandCorners nudges the four hits by one pixel each. A
 * side reaching the image edge, or a corner with no hit, ends in NotFoundException.
 */
package app.finder;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

public final class BoundingBoxDetector {
    private final BitMatrix image;
    private final int height;
    private final int width;
    /**
     * Edges of the starting square, all inclusive pixel indices. detect copies them into locals,
     * so every call starts again from this same square.
     */
    private final int top;
    private final int left;
    private final int right;
    private final int bottom;

    /**
     * Uses a step of 10 centred on the image middle. For a 100x80 image that is start (50,40),
     * giving left 45, right 55, top 35 and bottom 45.
     */
    public BoundingBoxDetector(BitMatrix image) throws NotFoundException {
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public BoundingBoxDetector(BitMatrix image, int stepSize, int startX, int startY) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        // Integer division, so a step of 7 puts each edge 3 pixels from the start.
        int halfStepSize = stepSize / 2;
        this.left = startX - halfStepSize;
        this.right = startX + halfStepSize;
        this.top = startY - halfStepSize;
        this.bottom = startY + halfStepSize;
        // Rejects a start whose square would touch or cross the image border. right and bottom
        // must stay below width and height because they are used as pixel indices.
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    // Grows a box from the start area until every side is free of black pixels,
    // then looks for one black point near each corner of that box.
    public ResultPoint[] detect() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        boolean done = false;
        // Each flag stays false until its side first meets black. Until then that side keeps
        // moving outward even over white, so the box must reach some black in every direction.
        boolean atLeastOneBlackPointFoundOnRight = false;
        boolean atLeastOneBlackPointFoundOnBottom = false;
        boolean atLeastOneBlackPointFoundOnLeft = false;
        boolean atLeastOneBlackPointFoundOnTop = false;
        // Starts true so the outer loop runs at least once. Each pass clears it and any side that
        // moves over black sets it again, so the loop ends only after a pass in which no border
        // held black.
        boolean blackPointFoundOnBorder = true;

        boolean containsBlackPoint;
        while(blackPointFoundOnBorder) {
            blackPointFoundOnBorder = false;
            containsBlackPoint = true;

            // Moves right while its column has black, or while no black has yet been seen on that
            // side. It stops on the first white column after black, or at width.
            while((containsBlackPoint || !atLeastOneBlackPointFoundOnRight) && right < this.width) {
                containsBlackPoint = this.hasBlackInRange(top, bottom, right, false);
                if (containsBlackPoint) {
                    ++right;
                    atLeastOneBlackPointFoundOnRight = true;
                    blackPointFoundOnBorder = true;
                } else if (!atLeastOneBlackPointFoundOnRight) {
                    ++right;
                }
            }

            // A side that reaches the image edge sets done, which makes detect throw below.
            if (right >= this.width) {
                done = true;
                break;
            }

            containsBlackPoint = true;

            // Same rule for the bottom row, scanned across the left..right span already widened
            // above.
            while((containsBlackPoint || !atLeastOneBlackPointFoundOnBottom) && bottom < this.height) {
                containsBlackPoint = this.hasBlackInRange(left, right, bottom, true);
                if (containsBlackPoint) {
                    ++bottom;
                    atLeastOneBlackPointFoundOnBottom = true;
                    blackPointFoundOnBorder = true;
                } else if (!atLeastOneBlackPointFoundOnBottom) {
                    ++bottom;
                }
            }

            if (bottom >= this.height) {
                done = true;
                break;
            }

            containsBlackPoint = true;

            // The left side moves toward zero, so its bound is left >= 0 instead of the upper
            // limits used for right and bottom.
            while((containsBlackPoint || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
                containsBlackPoint = this.hasBlackInRange(top, bottom, left, false);
                if (containsBlackPoint) {
                    --left;
                    atLeastOneBlackPointFoundOnLeft = true;
                    blackPointFoundOnBorder = true;
                } else if (!atLeastOneBlackPointFoundOnLeft) {
                    --left;
                }
            }

            if (left < 0) {
                done = true;
                break;
            }

            boolean topContainsBlackPoint = true;

            while((topContainsBlackPoint || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
                topContainsBlackPoint = this.hasBlackInRange(left, right, top, true);
                if (topContainsBlackPoint) {
                    --top;
                    atLeastOneBlackPointFoundOnTop = true;
                    blackPointFoundOnBorder = true;
                } else if (!atLeastOneBlackPointFoundOnTop) {
                    --top;
                }
            }

            if (top < 0) {
                done = true;
                break;
            }
        }

        if (done) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            // The box width limits the diagonal length tried at each corner. For left 40 and right
            // 60, i runs from 1 to 19.
            int blackPointMargin = right - left;
            ResultPoint bottomEdge = null;

            int i;
            // Each try scans a diagonal that cuts off the bottom-left corner, i pixels along each
            // edge. Because i grows only until a black pixel is hit, the first hit is the one on
            // the diagonal closest to that corner.
            for(i = 1; bottomEdge == null && i < blackPointMargin; ++i) {
                bottomEdge = this.findBlackPointOnLine(left, bottom - i, left + i, bottom);
            }

            if (bottomEdge == null) {
                throw NotFoundException.getNotFoundInstance();
            } else {
                ResultPoint leftEdge = null;

                // Same search at the top-left corner, on diagonals from (left, top+i) to (left+i,
                // top).
                for(i = 1; leftEdge == null && i < blackPointMargin; ++i) {
                    leftEdge = this.findBlackPointOnLine(left, top + i, left + i, top);
                }

                if (leftEdge == null) {
                    throw NotFoundException.getNotFoundInstance();
                } else {
                    ResultPoint rightEdge = null;

                    // Top-right corner, so x runs leftward from right.
                    for(i = 1; rightEdge == null && i < blackPointMargin; ++i) {
                        rightEdge = this.findBlackPointOnLine(right, top + i, right - i, top);
                    }

                    if (rightEdge == null) {
                        throw NotFoundException.getNotFoundInstance();
                    } else {
                        ResultPoint topEdge = null;

                        for(i = 1; topEdge == null && i < blackPointMargin; ++i) {
                            // This scan covers the bottom-right corner, on diagonals from (right,
                            // bottom-i) to (right-i, bottom).
                            topEdge = this.findBlackPointOnLine(right, bottom - i, right - i, bottom);
                        }

                        if (topEdge == null) {
                            throw NotFoundException.getNotFoundInstance();
                        } else {
                            // The arguments go in as the bottom-right, bottom-left, top-right and
                            // top-left corner hits, matching the parameter order of expandCorners.
                            return this.expandCorners(topEdge, bottomEdge, rightEdge, leftEdge);
                        }
                    }
                }
            }
        }
    }

    // Checks a row (horizontal) or a column for a black pixel between min and max inclusive.
    private boolean hasBlackInRange(int min, int max, int constant, boolean horizontal) {
        if (horizontal) {
            for(int i = min; i <= max; ++i) {
                // BitMatrix.get takes x then y, so the horizontal scan varies x along row
                // constant.
                if (this.image.get(i, constant)) {
                    return true;
                }
            }
        } else {
            for(int i = min; i <= max; ++i) {
                if (this.image.get(constant, i)) {
                    return true;
                }
            }
        }

        return false;
    }

    private ResultPoint findBlackPointOnLine(float startX, float startY, float stopX, float stopY) {
        // Samples one pixel per unit of rounded length. For i=3 the diagonal is about 4.24 long,
        // which gives 4 samples with steps of 0.75 on each axis, from the start up to but not
        // including the stop point.
        int distance = MathUtils.round(MathUtils.distance(startX, startY, stopX, stopY));
        float dx = (stopX - startX) / (float)distance;
        float dy = (stopY - startY) / (float)distance;

        // If distance rounds to 0, the loop does not run and null is returned.
        for(int i = 0; i < distance; ++i) {
            int x = MathUtils.round(startX + (float)i * dx);
            int y = MathUtils.round(startY + (float)i * dy);
            if (this.image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }

        return null;
    }

    // Shifts each found point by one pixel; the direction depends on which half of the image the first point lies in.
    private ResultPoint[] expandCorners(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
        // xRightTop and yRightTop hold bottomRight, whose x picks the branch below.
        float xRightTop = bottomRight.getX();
        float yRightTop = bottomRight.getY();
        float xRightBottom = bottomLeft.getX();
        float yRightBottom = bottomLeft.getY();
        float xLeftBottom = topRight.getX();
        float yLeftBottom = topRight.getY();
        float xLeftTop = topLeft.getX();
        float yLeftTop = topLeft.getY();
        // The output order is the top-left, bottom-left, top-right and bottom-right hit. In the
        // right-half branch each point moves one pixel toward the box interior, for example
        // top-left by (+1,+1) and bottom-right by (-1,-1). In the left-half branch top-left moves
        // by (-1,+1) and bottom-right by (+1,-1).
        return xRightTop < (float)this.width / 2.0F ? new ResultPoint[]{new ResultPoint(xLeftTop - 1.0F, yLeftTop + 1.0F), new ResultPoint(xRightBottom + 1.0F, yRightBottom + 1.0F), new ResultPoint(xLeftBottom - 1.0F, yLeftBottom - 1.0F), new ResultPoint(xRightTop + 1.0F, yRightTop - 1.0F)} : new ResultPoint[]{new ResultPoint(xLeftTop + 1.0F, yLeftTop + 1.0F), new ResultPoint(xRightBottom + 1.0F, yRightBottom - 1.0F), new ResultPoint(xLeftBottom - 1.0F, yLeftBottom + 1.0F), new ResultPoint(xRightTop - 1.0F, yRightTop - 1.0F)};
    }
}
