/*
 * Renders category rows in a RecyclerView list, each with a colour dot, the category name and its
 * diary count, and switches between a selection view and an edit view. Clicks go through three
 * abstract listener fields that the owner assigns. Each clicked view carries its holder as a tag,
 * so the listener resolves the row's current adapter position at click time. Edit mode and theme
 * are adapter-wide flags, and changing either rebinds every row.
 */
package app.category2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.widget.CircleView;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

import repository.CategoryRepository;

import app.util.AppPrefs;
import app.util.AppResources;

class CategoryAdapter extends BaseListAdapter<Category> {

    /**
     * These are attached to each holder's views in onViewHolderCreated, so they must be assigned
     * before rows are first created; a holder made earlier keeps the value it got then.
     */
    DeleteListener deleteListener;
    EditListener editListener;
    SelectListener selectListener;
    /**
     * Read once at construction; only refreshTheme updates it afterwards.
     */
    private boolean darkMode = AppPrefs.getInstance().shouldUseDarkTheme();

    CategoryAdapter(Context context) {
        super(context, 0);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.list_item_category2;
    }

    @Override
    protected void onViewHolderCreated(ItemViewHolder holder) {
        // The holder itself is the tag, so the listener can ask for getAdapterPosition at click
        // time; that stays correct after rows move or are removed, unlike a position captured
        // here.
        View delete = holder.getView(R.id.btn_delete);
        delete.setTag(holder);
        delete.setOnClickListener(deleteListener);

        View modify = holder.getView(R.id.btn_edit);
        modify.setTag(holder);
        modify.setOnClickListener(editListener);

        View content = holder.getView(R.id.content);
        content.setTag(holder);
        content.setOnClickListener(selectListener);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Category item, int position) {
        CircleView circleView = (CircleView) holder.getView(R.id.color);
        // The fill gets the stored hex with an "80" prefix and the stroke gets the plain hex, so
        // the stored value must parse both ways through AppResources.parseColor.
        circleView.setColor(AppResources.parseColor("80" + item.getColorHex()));
        circleView.setStroke(AppResources.parseColor(item.getColorHex()));
        // Shown in parentheses, e.g. a count of 12 displays as "(12)".
        holder.setText(R.id.count, String.format("(%s)", CategoryRepository.getDiaryCount(item)));
        holder.setText(R.id.category, item.getName());

        if (isEditMode()) {
            holder.setVisibility(R.id.success, View.GONE);
            // Ids "-1" and "" are the synthetic rows that CategoryPresenterImpl prepends, so they
            // never get edit or delete buttons.
            if ("-1".equals(item.getId()) || "".equals(item.getId())) {
                holder.setVisibility(R.id.btn_edit, View.GONE);
                holder.setVisibility(R.id.btn_delete, View.GONE);
            } else {
                holder.setVisibility(R.id.btn_edit, View.VISIBLE);
                holder.setVisibility(R.id.btn_delete, View.VISIBLE);
            }
        } else {
            holder.setVisibility(R.id.btn_edit, View.GONE);
            holder.setVisibility(R.id.btn_delete, View.GONE);
            // selectedPosition comes from the base adapter; outside edit mode only that row shows
            // the check mark.
            if (position == selectedPosition) {
                holder.setVisibility(R.id.success, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.success, View.GONE);
            }
        }

        if (darkMode) {
            applyDarkTheme(holder);
        } else {
            applyLightTheme(holder);
        }
    }

    private boolean editMode;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Every row's buttons and check mark depend on this flag, so all rows are rebound.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Re-reads the preference instead of taking a parameter, so the new theme must already be
     * stored when this is called.
     */
    @SuppressLint("NotifyDataSetChanged")
    void refreshTheme() {
        darkMode = AppPrefs.getInstance().shouldUseDarkTheme();
        notifyDataSetChanged();
    }

    private void applyLightTheme(ItemViewHolder holder) {
        holder.getView(R.id.content).setBackgroundResource(R.drawable.item_background);
        holder.getView(R.id.divider).setBackgroundColor(AppResources.getColor2(R.color.divider));
        holder.getTextView(R.id.category).setTextColor(AppResources.getColor2(R.color.text));
        holder.getTextView(R.id.count).setTextColor(AppResources.getColor2(R.color.text));
        holder.getView(R.id.item_line).setBackgroundColor(AppResources.getColor2(R.color.divider_color));
    }

    private void applyDarkTheme(ItemViewHolder holder) {
        holder.getView(R.id.content).setBackgroundResource(R.drawable.item_background_dark);
        holder.getView(R.id.divider).setBackgroundColor(AppResources.getColor2(R.color.divider_dark));
        holder.getTextView(R.id.category).setTextColor(AppResources.getColor2(R.color.text_dark));
        holder.getTextView(R.id.count).setTextColor(AppResources.getColor2(R.color.text_dark));
        holder.getView(R.id.item_line).setBackgroundColor(AppResources.getColor2(R.color.divider_color_dark));
    }

    /**
     * Each listener type takes the ViewHolder from the clicked view's tag and passes its current
     * adapter position to its abstract hook.
     */
    abstract static class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onDelete(v, ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition());
        }

        abstract void onDelete(View v, int position);
    }

    abstract static class EditListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onEdit(v, ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition());
        }

        abstract void onEdit(View v, int position);

    }

    abstract static class SelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onSelect(v, ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition());
        }

        abstract void onSelect(View v, int position);

    }

}
