/*
 * Sets horizontal gaps for RecyclerView items: the first item gets edgeSpacing on its left, every
 * other item gets spacing, and only the last item gets a right offset, edgeSpacing. Top and bottom
 * are always zero. With three items, spacing 8 and edgeSpacing 16, the gaps read 16, 8, 8, 16.
 */
package gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int edgeSpacing;

    /**
     * @param spacing     中间间距
     * @param edgeSpacing 左右边距
     */
    public GridSpacingDecoration(int spacing, int edgeSpacing) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
    }

    /** The same spacing between items and at both ends. */
    public GridSpacingDecoration(int spacing) {
        this(spacing, spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter the item count is unknown, so outRect is left as it was passed in.
        if (adapter == null)
            return;
        int pos = parent.getChildAdapterPosition(view);
        if (pos == 0) {
            outRect.left = edgeSpacing;
        } else {
            outRect.left = spacing;
        }
        if (pos == adapter.getItemCount() - 1) {
            outRect.right = edgeSpacing;
        } else {
            outRect.right = 0;
        }

        outRect.top = 0;
        outRect.bottom = 0;
    }

}
