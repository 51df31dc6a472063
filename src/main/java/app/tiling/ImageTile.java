/*
 * Holds one tile cut from an image: its grid position, size, bitmap, bounds, selection flag and
 * index. Equality compares only position, size and bounds, and setIndex is the only setter.
 */
package app.tiling;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class ImageTile {
    private int x;
    private int y;
    private float width;
    private float height;
    private Bitmap bitmap;
    /**
     * Stores the RectF passed in, not a copy, and getBounds returns it as is. Changes made through
     * either reference therefore alter this tile's equality.
     */
    private RectF bounds;
    private boolean selected;
    private int index;

    // width and height are stored by this constructor.
    public ImageTile(int x, int y, Bitmap bitmap, float width, float height, RectF bounds, boolean selected, int index) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.selected = selected;
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageTile)) {
            return false;
        }
        ImageTile target = (ImageTile) obj;
        // Sizes and bounds are compared with exact float ==. bitmap, selected and index take no
        // part, so two tiles with the same place, size and bounds are equal even when their
        // bitmaps differ.
        return target.getY() == this.y
                && target.getX() == this.x
                && target.getWidth() == this.width
                && target.getHeight() == this.height
                && target.getBounds().left == this.bounds.left
                && target.getBounds().right == this.bounds.right
                && target.getBounds().top == this.bounds.top
                && target.getBounds().bottom == this.bounds.bottom;
    }

    public int getIndex() {
        return index;
    }

    public float getHeight() {
        return height;
    }

    public int getY() {
        return y;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getX() {
        return x;
    }

    public float getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
