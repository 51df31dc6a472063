/*
 * Adapts ItemTouchHelper to a DragListener so rows can be reordered by long-press dragging, with
 * swiping disabled. Moves are forwarded as adapter positions to onItemMoved, unless the source or
 * target matches one of two ignored positions. Drag starts are reported through
 * onActionStateChanged and drag ends through onDragFinished. With a null listener, no listener
 * method is called and onMove refuses every move.
 */
package ui.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView拖动回调
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {
    private final DragListener adapter;
    /**
     * -1 matches no bound row, only a holder whose position is RecyclerView.NO_POSITION.
     */
    private int ignoredPositionA = -1;
    private int ignoredPositionB = -1;

    public interface DragListener {
        void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
        void onDragFinished(RecyclerView.ViewHolder viewHolder);
        void onItemMoved(int fromPosition, int toPosition);
    }

    public ItemDragCallback(DragListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 0 is ItemTouchHelper.ACTION_STATE_IDLE, so the listener hears only drag starts and never
        // the return to idle; clearView reports the end instead.
        if (actionState != 0) {
            if (adapter == null || viewHolder == null) {
                return;
            }
            adapter.onActionStateChanged(viewHolder, actionState);
        }
        // Super still runs for the idle state; it is skipped only when a non-idle state arrives
        // with a null listener or holder.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (adapter == null) {
            return;
        }

        adapter.onDragFinished(viewHolder);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        // 网格和瀑布流支持上下左右拖动，其他布局只支持上下拖动
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if ((layoutManager instanceof GridLayoutManager) ||
                (layoutManager instanceof StaggeredGridLayoutManager)) {
            // ItemTouchHelper direction flags UP, DOWN, LEFT and RIGHT together (1+2+4+8).
            dragFlags = 15;
        } else {
            // UP and DOWN only (1+2).
            dragFlags = 3;
        }

        // Swipe flags are 0, which matches isItemViewSwipeEnabled returning false.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                     RecyclerView.ViewHolder source,
                     RecyclerView.ViewHolder target) {
        if (adapter == null) {
            return false;
        }

        // Rejecting the move when either end is ignored means rows can neither leave those
        // positions nor be dropped onto them, and the data stays untouched.
        if (source.getAdapterPosition() == ignoredPositionA ||
                target.getAdapterPosition() == ignoredPositionA ||
                source.getAdapterPosition() == ignoredPositionB ||
                target.getAdapterPosition() == ignoredPositionB) {
            return false;
        }

        // The listener must reorder its data and notify the adapter itself; returning true tells
        // ItemTouchHelper that the source now sits at the target's position.
        adapter.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // do nothing.
    }

    public void setIgnoredPositionA(int ignoredPositionA) {
        this.ignoredPositionA = ignoredPositionA;
    }

    public void setIgnoredPositionB(int ignoredPositionB) {
        this.ignoredPositionB = ignoredPositionB;
    }
}
