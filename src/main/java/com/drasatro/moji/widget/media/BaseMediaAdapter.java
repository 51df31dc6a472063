/*
 * Holds a list of items for a RecyclerView and leaves holder creation and binding to subclasses
 * through createItemHolder and bindItem. Every created holder stores itself as its item view's tag
 * and shares one click dispatcher, which reads the holder back from that tag and forwards its
 * adapter position and item id to whatever ItemClickListener is set when the click happens. List
 * changes go through addAll, addItem, clearItems and replaceItems, each of which sends the
 * matching RecyclerView change notice.
 */
package com.drasatro.moji.widget.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

abstract class BaseMediaAdapter<T> extends RecyclerView.Adapter {
    LayoutInflater inflater;


    private ClickDispatcher clickDispatcher;
    private List<T> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    BaseMediaAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        clickDispatcher = new ClickDispatcher() {
            @Override
            public void onItemClicked(int position, long itemId) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, itemId);
                }
            }
        };
    }

    void addAll(List<T> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            // The new range starts at the old size; e.g. 5 existing items plus 3 added gives size
            // 8, so the insertion is reported at position 8 - 3 = 5 with a count of 3.
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }
    }

    final void addItem(T item) {
        if (item != null) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);

    abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);


    /**
     * Returns null rather than throwing for any position outside 0 to size minus one.
     */
    final T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * A null list leaves the current items untouched, while an empty list clears them.
     */
    final void replaceItems(List<T> items) {
        if (items != null) {
            clearItems();
            addAll(items);
        }
    }

    /**
     * Only sends an insertion notice; the item must already be in the list, and a position at or
     * past the item count is ignored.
     */
    void insertItemAt(int position) {
        if (getItemCount() > position) {
            notifyItemInserted(position);
        }
    }

    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createItemHolder(parent, viewType);
        // A null holder is returned as is, with no tag or click listener attached.
        if (holder == null) {
            return holder;
        }
        // ClickDispatcher finds the holder from the clicked view through this tag, so it must be
        // set before any click arrives.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(clickDispatcher);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Unlike getItem there is no bounds check; the position comes from RecyclerView and must
        // lie within getItemCount.
        T item = items.get(position);
        bindItem(holder, item, position);
    }

    static abstract class ClickDispatcher implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) for a holder that is
            // being removed, and that value is passed on unchanged.
            onItemClicked(holder.getAdapterPosition(), holder.getItemId());
        }

        public abstract void onItemClicked(int position, long itemId);
    }

    interface ItemClickListener {
        void onItemClick(int position, long itemId);
    }

}
