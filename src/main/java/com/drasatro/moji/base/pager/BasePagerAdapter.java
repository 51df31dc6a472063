/*
 * Backs a ViewPager with a list of items: each page is inflated from a layout or built by the
 * subclass, bound to its item, and wired to the click and long-click listeners. With more than one
 * item the pager is told there are Integer.MAX_VALUE pages, and positions wrap onto the list
 * modulo its size, so the pages seem to scroll without end. Each page view keeps its raw pager
 * position in its tag, and the click handlers read it back from there. During addAll a flag makes
 * every existing page report POSITION_NONE, so the pager rebuilds them.
 */
package com.drasatro.moji.base.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {

    /**
     * Owned by the adapter and only ever grown through addAll; nothing here removes or replaces
     * items.
     */
    private final List<T> items = new ArrayList<>();
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * True only while addAll is inside notifyDataSetChanged, which is when the pager calls
     * getItemPosition.
     */
    private boolean dataChanged;
    private ClickHandler clickHandler;
    private LongClickHandler longClickHandler;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public BasePagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        initListeners();
    }

    private void initListeners() {
        // Built once in the constructor and shared by every page, so setting a listener later
        // takes effect on pages that already exist.
        clickHandler = new ClickHandler() {
            @Override
            public void handleClick(View v, int position) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position);
            }
        };
        longClickHandler = new LongClickHandler() {
            @Override
            public boolean handleLongClick(View v, int position) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(v, position);
                    // The long press counts as consumed only when a listener is set; otherwise
                    // false lets the view's own handling continue.
                    return true;
                } else
                    return false;
            }
        };
    }

    @Override
    public int getCount() {
        // 避免边界值
        int size = items.size();
        // Example: with 3 items the count is Integer.MAX_VALUE and page 7 shows item 7 % 3 = 1.
        // With one item the count is 1. With none it is 0, although isLooping returns true for an
        // empty list.
        return isLooping() && size > 0 ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        // A layout id of zero or less means the subclass builds the view itself in createView.
        if (getLayoutRes() <= 0)
            itemView = createView();
        else
            itemView = inflater.inflate(getLayoutRes(), container, false);
        container.addView(itemView);
        // The tag holds the raw pager position, which may be far above the list size while
        // looping, and listeners receive that raw value.
        itemView.setTag(position);
        itemView.setOnClickListener(clickHandler);
        itemView.setOnLongClickListener(longClickHandler);
        bindItem(itemView, getItem(position), position);
        onItemInstantiated(itemView, position);
        return itemView;
    }


    public final T getItem(int position) {
        int size = items.size();

        // Returning here avoids the modulo by zero that an empty list would cause below.
        if (size == 0)
            return null;

        // 是否支持无限滚动
        if (isLooping())
            position = position % size;

        // 索引保护
        if (size <= position)
            return null;

        return items.get(position);
    }

    public void addAll(List<T> data) {
        items.addAll(data);
        // The flag must be set before notifyDataSetChanged and cleared after it; otherwise
        // getItemPosition would keep discarding pages on later calls.
        dataChanged = true;
        notifyDataSetChanged();
        dataChanged = false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    protected abstract int getLayoutRes();

    public boolean isLooping() {
        // True for zero items as well as for two or more; getCount guards the empty case with its
        // size check.
        return items.size() != 1;
    }

    protected void onItemInstantiated(View view, int position) { }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return dataChanged ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /** View实例化器 **/
    protected abstract View createView();

    /** item数据绑定 **/
    protected abstract void bindItem(View view, T entity, int position);

    public abstract static class ClickHandler implements View.OnClickListener {

        /**
         * 处理点击事件
         *
         * @param v        Item的View
         * @param position item的所映射的位置
         */
        public abstract void handleClick(View v, int position);

        @Override
        public void onClick(View v) {
            // The tag is always an Integer set in instantiateItem, so the cast holds for views
            // this adapter created.
            handleClick(v, (Integer) v.getTag());
        }
    }

    public abstract static class LongClickHandler implements View.OnLongClickListener {

        /**
         * 处理长按事件
         *
         * @param v        Item的View
         * @param position item的所映射的位置
         */
        public abstract boolean handleLongClick(View v, int position);

        @Override
        public boolean onLongClick(View v) {
            return handleLongClick(v, (Integer) v.getTag());
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View v, int position);

    }

    public interface OnItemLongClickListener {

        void onItemLongClick(View v, int position);

    }
}
