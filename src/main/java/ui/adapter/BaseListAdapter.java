package ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.drasatro.moji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter基类
 *
 * @param <T> Adapter数据实体类型
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * 无头尾布局
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * 带有头布局
     */
    public static final int HEAD_MODE = 1;

    /**
     * 带有脚布局
     */
    public static final int FOOTER_MODE = 2;

    /**
     * 带有头尾布局
     */
    public static final int ALL_MODE = 3;

    /**
     * Negative view types cannot collide with subclass item types, which getLayoutId receives and
     * which are expected to be zero or above.
     */
    private static final int HEADER_TYPE = -1;
    private static final int FOOTER_TYPE = -2;

    /**
     * Used as the header holder's item view in HEAD_MODE and ALL_MODE, so it must be set before
     * the first layout pass.
     */
    protected View headerView;
    /**
     * Adapter position of the selected row, header included; NO_POSITION when nothing is selected.
     */
    protected int selectedPosition = RecyclerView.NO_POSITION;
    protected int footerState;
    /**
     * Data list only; adapter positions are shifted by one whenever a header is present, see
     * toDataPosition.
     */
    protected List<T> items = new ArrayList<>();
    protected Context context;
    protected LayoutInflater inflater;

    public final int mode;

    private LongClickWrapper longClickWrapper;
    private ClickWrapper clickWrapper;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * 点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * 当某一项被点击时，执行此方法
         *
         * @param view     被点击的view
         * @param position 被点击的item在适配器中的位置
         * @param id       被点击的id
         */
        void onItemClick(View view, int position, long id);
    }

    /**
     * Item长按监听器
     */
    public interface OnItemLongClickListener {
        /**
         * 当长按某一项时，执行此方法
         *
         * @param view     被长按的view
         * @param position 被长按的item在适配器中的位置
         * @param id       被长按的id
         */
        void onItemLongClick(View view, int position, long id);
    }

    /**
     * Creates a new instance.
     *
     * @param context 上下文
     * @param mode    头尾布局模式
     */
    public BaseListAdapter(final Context context, final int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        // State 5 hides the whole footer view in onBindViewHolder, so a new list shows no footer
        // until setFooterState is called.
        footerState = 5; // 默认隐藏Footer
        initListeners();
    }

    private void initListeners() {
        clickWrapper = new ClickWrapper() {
            @Override
            public void handleClick(View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position, id);
                }
            }
        };

        longClickWrapper = new LongClickWrapper() {
            @Override
            public boolean handleLongClick(View view, int position, long id) {
                // The long click is consumed only when a listener is set; otherwise false lets the
                // view fall back to its normal handling.
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(view, position, id);
                    return true;
                }
                return false;
            }
        };
    }

    private void changeSelection(int itemPosition) {
        // Re-selecting the current row does nothing, so it triggers no extra rebind.
        if (itemPosition == selectedPosition) {
            return;
        }
        // The old row is refreshed first, so it redraws as unselected before the new one is
        // marked.
        notifyItemIfInRange(selectedPosition);
        selectedPosition = itemPosition;
        notifyItemIfInRange(selectedPosition);
    }

    /**
     * Add List data to the Adapter.
     *
     * @param items list of data to add to the list
     */
    public final void addAll(final List<T> items) {
        if (items != null) {
            this.items.addAll(items);
            // The range starts at the old size; toDataPosition(0) is -1 when a header comes first.
            notifyItemRangeInserted(this.items.size() - items.size() - toDataPosition(0), items.size());
        }
    }

    /**
     * Replaces the list data with items; null leaves the list empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void setItems(final List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加单个数据到列表末尾
     *
     * @param item data to add to the list
     */
    public final void add(final T item) {
        if (item != null) {
            items.add(item);
            // The new last row; toDataPosition(0) is -1 when a header comes first.
            notifyItemInserted(items.size() - 1 - toDataPosition(0));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Obtain item from the underlying list
     *
     * @param itemPosition index of the list
     * @return item at selected position in the list
     */
    public final T getItem(int itemPosition) {
        final int pos = toDataPosition(itemPosition);
        // Header, footer and out-of-range positions give null instead of throwing.
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    /**
     * Abstract method to return layout resource id
     *
     * @param viewType used to identify the view content
     * @return layout resource id
     */
    protected abstract int getLayoutId(final int viewType);

    /**
     * Handle item view
     * <p/>
     * <p>The handles the adapter data binding to the list view. Use
     * {@code holder.getView(id)} to reference items in the layout.
     * </p>
     *
     * @param holder view handler for accessing layout items
     * @param item   Object reference in the adapter used to populate content.
     * @param pos    current item position
     */
    protected abstract void bindItem(ItemViewHolder holder, T item, int pos);

    /**
     * 将item对象移动到给定位置
     *
     * @param fromPosition 待移动item原位置
     * @param toPosition   待移动item目标位置
     */
    public void move(int fromPosition, int toPosition) {
        // Adjacent swaps shift every item between the two indices by one, so the whole block keeps
        // its order. For example, moving 1 to 3 on [a,b,c,d] gives [a,c,d,b]. The indices are data
        // indices; toDataPosition(0) is -1 when a header comes first.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition - toDataPosition(0), toPosition - toDataPosition(0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_TYPE:

                break;
            case FOOTER_TYPE:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // Recycled footer holders may have been set to GONE by state 5, so each bind makes
                // the view visible again first.
                footerViewHolder.itemView.setVisibility(View.VISIBLE);
                // States 2 and 8 show the progress bar, and 5 hides the footer. An unlisted state
                // leaves the text as it was from the last bind.
                switch (footerState) {
                    case 1:
                        footerViewHolder.loadingText.setText(context.getResources().getString(R.string.state_not_more));
                        footerViewHolder.progressBar.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 8:
                        // 显示进度条
                        footerViewHolder.loadingText.setText(context.getResources().getString(R.string.state_loading));
                        footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        footerViewHolder.loadingText.setText(context.getResources().getString(R.string.state_network_error));
                        footerViewHolder.progressBar.setVisibility(View.GONE);
                        break;
                    case 5:
                        // 隐藏整个Footer
                        footerViewHolder.itemView.setVisibility(View.GONE);
                        break;
                    case 6:
                        footerViewHolder.loadingText.setText(context.getResources().getString(R.string.state_refreshing));
                        footerViewHolder.progressBar.setVisibility(View.GONE);
                        break;
                    case 7:
                        footerViewHolder.loadingText.setText(context.getResources().getString(R.string.state_load_error));
                        footerViewHolder.progressBar.setVisibility(View.GONE);
                        break;
                }
                break;
            default:
                // The data index is shifted back by one when a header is present, so index 0 of
                // items is bound at adapter position 1.
                bindItem(holder, getItems().get(toDataPosition(position)), position);
                break;
        }
    }

    /**
     * create and decorate the ItemViewHolder
     *
     * @param parent   the parent ViewGroup
     * @param viewType the viewType that defined in getItemViewType(int position)
     * @return inflated ItemViewHolder
     */
    protected ItemViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        ItemViewHolder holder;
        holder = new ItemViewHolder(inflater, context, inflater.inflate(getLayoutId(viewType), parent, false));
        // The click wrappers read the holder back from this tag, so it must be set before any
        // click can reach them.
        holder.itemView.setTag(R.id.item_holder, holder);
        holder.itemView.setOnLongClickListener(longClickWrapper);
        holder.itemView.setOnClickListener(clickWrapper);
        onViewHolderCreated(holder);
        return holder;
    }

    /**
     * 用于ViewHolder的创建后的处理，在此方法中对ItemViewHolder对象进行初始化操作，如findView操作，配置默认资源
     *
     * @param viewHolder 创建后的ViewHolder
     */
    protected void onViewHolderCreated(final ItemViewHolder viewHolder) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        ItemViewHolder vh;
        switch (viewType) {
            case HEADER_TYPE:
                // headerView is reused as given; it is not inflated here.
                vh = new HeaderViewHolder(headerView, context, inflater);
                break;
            case FOOTER_TYPE:
                vh = new FooterViewHolder(inflater.inflate(R.layout.common_loading, parent, false), context, inflater);
                break;
            default:
                return createItemViewHolder(parent, viewType);
        }

        return vh;
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // 判断是否是StaggeredGridLayout，如果是让header与footer占满一行
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Only header and footer rows span all columns. In ALL_MODE, full span is set but
            // never cleared on recycled holders.
            if (mode == HEAD_MODE) {
                params.setFullSpan(holder.getLayoutPosition() == 0);
            } else if (mode == FOOTER_MODE) {
                // With a footer and no header, the footer is at items.size().
                params.setFullSpan(holder.getLayoutPosition() == items.size());
            } else if (mode == ALL_MODE) {
                if (holder.getLayoutPosition() == 0 || holder.getLayoutPosition() == items.size() + 1) {
                    params.setFullSpan(true);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        if (mode == ALL_MODE) {
            // ALL_MODE adds one header row and one footer row around the data, so 3 items give a
            // count of 5.
            return items.size() + 2;
        }
        if (mode == FOOTER_MODE || mode == HEAD_MODE) {
            return items.size() + 1;
        }
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && (mode == HEAD_MODE || mode == ALL_MODE)) {
            return HEADER_TYPE;
        }
        // The footer is always the last adapter position, even when the data list is empty.
        if (position + 1 == getItemCount() && (mode == FOOTER_MODE || mode == ALL_MODE)) {
            return FOOTER_TYPE;
        }
        // Every data row returns type 0, so subclasses see only type 0 in getLayoutId unless they
        // override this method.
        return DEFAULT_MODE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // 网格布局中让header与footer占满一行
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take every span in a grid, while data rows take one.
                    return getItemViewType(position) != HEADER_TYPE && getItemViewType(position) != FOOTER_TYPE ?
                            1 : gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    private int toDataPosition(int itemPosition) {
        if (mode == HEAD_MODE || mode == ALL_MODE) {
            return itemPosition - 1;
        } else {
            return itemPosition;
        }
    }

    /**
     * 设置Footer的状态
     *
     * @param state          Footer状态
     * @param notifyDataSet  是否刷新Footer
     */
    public void setFooterState(int state, boolean notifyDataSet) {
        footerState = state;
        if (notifyDataSet) {
            // The footer is the last position. In modes without a footer, this refreshes the last
            // data row instead.
            notifyItemIfInRange(getItemCount() - 1);
        }
    }

    public final void remove(int position) {
        // The position is an adapter position. Only the upper bound is checked, so a negative
        // value or a header position reaches items.remove.
        if (getItemCount() > position) {
            items.remove(toDataPosition(position));
            notifyItemRemoved(position);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        changeSelection(selectedPosition);
        // changeSelection has already set selectedPosition and refreshed the row; this assignment
        // and refresh repeat that work, so the row is refreshed twice.
        this.selectedPosition = selectedPosition;
        notifyItemIfInRange(selectedPosition);
    }

    /**
     * 设置头布局
     */
    public final void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * 位置在范围内时通知该项更新
     */
    public void notifyItemIfInRange(int itemPosition) {
        // Only the upper bound is checked; NO_POSITION (-1) also passes this test.
        if (getItemCount() > itemPosition) {
            notifyItemChanged(itemPosition);
        }
    }

    /**
     * 设置item点击事件监听器
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置item长按事件的监听器
     */
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * return data count in the collection
     *
     * @return data count
     */
    public int getDataCount() {
        return items.size();
    }

    /**
     * 获取适配器集合
     */
    public final List<T> getItems() {
        // This returns the live list, so changes made through it bypass the change notifications.
        return items;
    }

    private static class HeaderViewHolder extends ItemViewHolder {

        HeaderViewHolder(View itemView, Context context, LayoutInflater inflater) {
            super(inflater, context, itemView);
        }
    }

    private static class FooterViewHolder extends ItemViewHolder {

        private final ProgressBar progressBar;
        private final TextView loadingText;

        FooterViewHolder(View itemView, Context context, LayoutInflater inflater) {
            super(inflater, context, itemView);
            progressBar = itemView.findViewById(R.id.loading_bar);
            loadingText = itemView.findViewById(R.id.loading_text);
        }
    }

    public static abstract class ClickWrapper implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) view.getTag(R.id.item_holder);
            // Handles only views whose R.id.item_holder tag was set in createItemViewHolder; other
            // views give a null holder here.
            handleClick(vh.itemView, vh.getAdapterPosition(), vh.getItemId());
        }

        public abstract void handleClick(View view, int position, long id);
    }

    public static abstract class LongClickWrapper implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) view.getTag(R.id.item_holder);
            return handleLongClick(view, vh.getAdapterPosition(), vh.getItemId());
        }

        public abstract boolean handleLongClick(View view, int position, long id);
    }
}
