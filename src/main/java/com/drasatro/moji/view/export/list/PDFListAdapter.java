/*
 * Binds PDF records to list rows showing the name and a "count篇 size" detail, and routes row
 * clicks to three listener hooks. Each hook base class gets the row's ViewHolder from the clicked
 * view's tag and reports its current adapter position. The listener fields must be assigned before
 * view holders are created, because onViewHolderCreated copies whatever they hold at that moment.
 */
package com.drasatro.moji.view.export.list;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

import com.drasatro.moji.R;
import com.drasatro.moji.model.PDF;

class PDFListAdapter extends BaseListAdapter<PDF> {

    DeleteClickListener deleteListener;
    PreviewClickListener previewListener;
    ActionLongClickListener longClickListener;

    PDFListAdapter(Context context) {
        super(context, 1);
    }

    @Override
    protected void onViewHolderCreated(ItemViewHolder holder) {
        // The holder is stored as a tag on each clickable view. The listeners then read the
        // position at click time rather than bind time, which matters because rows shift as items
        // are removed.
        View del = holder.getView(R.id.delete_button);
        del.setTag(holder);
        del.setOnClickListener(deleteListener);
        View itemView = holder.getView(R.id.item_view);
        itemView.setTag(holder);
        itemView.setOnClickListener(previewListener);
        itemView.setTag(holder);
        itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, PDF pdf, int position) {
        holder.setText(com.drasatro.moji.R.id.tv_name, pdf.getName());
        // For example, a count of 5 and a size of "1.2MB" show "5篇 1.2MB".
        holder.setText(R.id.tv_detail, String.format("%s篇 %s", pdf.getCount(), pdf.getSize()));
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_pdf_list;
    }

    /**
     * Subclasses implement onDelete. The position comes from getAdapterPosition and can be
     * RecyclerView.NO_POSITION (-1) while the holder is being removed.
     */
    abstract static class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            onDelete(v, holder.getAdapterPosition());
        }

        abstract void onDelete(View view, int position);
    }

    /**
     * Same tag lookup as DeleteClickListener; subclasses implement onPreview.
     */
    abstract static class PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            onPreview(v, holder.getAdapterPosition());
        }

        abstract void onPreview(View view, int position);

    }

    abstract static class ActionLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            // The subclass's return value decides whether the long press counts as consumed. The
            // holder's item id is passed along as well.
            return onActionLongClick(v, holder.getAdapterPosition(), holder.getItemId());
        }

        public abstract boolean onActionLongClick(View view, int position, long id);
    }
}
