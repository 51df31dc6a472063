/*
 * Wraps a list row view and caches its child views by id in a SparseArray. Repeated binding
 * therefore calls findViewById only once per id and holder. Every setter fetches its view through
 * that cache and casts it to the type it needs.
 */
package ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项视图管理器
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Entries are never removed. An id that is not found is cached as null, so it is searched for
     * again on the next call.
     */
    private SparseArray<View> viewCache;

    public ItemViewHolder(LayoutInflater inflater, Context context, View itemView) {
        super(itemView);
        this.inflater = inflater;
        this.context = context;
        viewCache = new SparseArray<>();
    }

    public void setText(int viewId, CharSequence value) {
        // The cast throws ClassCastException if the view cached for this id is not a TextView.
        TextView view = (TextView) viewCache.get(viewId);

        if (view == null) {
            view = getTextView(viewId);
            viewCache.put(viewId, view);
        }

        view.setText(value);
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(int viewId) {
        View view = viewCache.get(viewId);

        if (view == null) {
            view = this.itemView.findViewById(viewId);

            viewCache.put(viewId, view);
        }

        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment rather than here.
        return (T) view;
    }

    public void setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);

        view.setImageResource(resId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    /**
     * 隐藏View（设为GONE）
     *
     * @param viewId 控件id
     */
    public void setGone(int viewId) {
        // A viewId that is not in this row gives null here and throws NullPointerException; the
        // same holds for setVisibility and setVisible.
        getView(viewId).setVisibility(View.GONE);
    }

    /**
     * 设置View的显示状态
     *
     * @param viewId     view的id
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
     */
    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    /**
     * 显示View（设为VISIBLE）
     *
     * @param viewId 控件id
     */
    public void setVisible(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
    }
}
