/*
 * Bottom sheet that lists the user's categories and lets them pick one, move a bound diary into
 * one, or add, rename, recolour, delete and reorder them. Each constructor stores its flags and
 * then calls initViews. initViews builds the CategoryAdapter, creates a CategoryPresenterImpl that
 * loads categories in the background, and wires row clicks, a ColorTagDialog for add and edit
 * input, and drag-and-drop. The presenter reports back through the CategoryView methods, and the
 * dialog forwards results to an optional CategoryListener. Whether bindDiary has set a diary
 * decides how a row tap is handled.
 */
package app.category2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.base.dialog.BottomDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.widget.swipe.SwipeItemLayout;

import ui.adapter.ItemDragCallback;

import repository.CategoryRepository;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.ToastUtils;

import java.util.List;

public class CategoryDialog extends BottomDialog implements CategoryView {

    private View contentView;
    private CategoryAdapter categoryAdapter;
    private TextView titleView;
    private TextView actionButton;
    private TextView secondaryText;
    private LinearLayout manageButton;
    private ImageView iconView;
    private CategoryPresenterImpl presenter;

    private String title;
    private CategoryListener listener;
    private Diary diary;

    /**
     * Position of the bound diary in the caller's own list, handed back unchanged in listener
     * callbacks; it is unrelated to category row positions.
     */
    private int position;

    /**
     * These flags are read inside initViews, by the presenter and by the drag setup, so the
     * constructors assign them before calling it.
     */
    private boolean showAll;
    private boolean hideUncategorized = false;
    private boolean dragEnabled = false;

    private ColorTagDialog inputDialog;
    private View bottomLine;
    private View topLine;

    @SuppressLint("InflateParams")
    public CategoryDialog(Context context, String title, boolean showAll) {
        super(context);
        this.title = title;
        this.expandOnShow = true;
        this.immersive = true;
        this.showAll = showAll;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_category2, null);
        initViews(contentView);
    }

    @SuppressLint("InflateParams")
    public CategoryDialog(Context context, String title, boolean showAll, boolean hideUncategorized) {
        super(context);
        this.title = title;
        this.expandOnShow = true;
        this.immersive = true;
        this.hideUncategorized = hideUncategorized;
        this.showAll = showAll;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_category2, null);
        initViews(contentView);
    }


    /**
     * dragEnabled here pins the second row against dragging.
     */
    @SuppressLint("InflateParams")
    public CategoryDialog(Context context, String title, boolean showAll, boolean hideUncategorized, boolean dragEnabled) {
        super(context);
        this.title = title;
        this.expandOnShow = true;
        this.immersive = true;
        this.dragEnabled = dragEnabled;
        this.hideUncategorized = hideUncategorized;
        this.showAll = showAll;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_category2, null);
        initViews(contentView);
    }

    @SuppressLint("InflateParams")
    public CategoryDialog(Context context, String title) {
        super(context);
        this.title = title;
        this.expandOnShow = true;
        this.immersive = true;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_category2, null);
        initViews(contentView);
    }

    /**
     * With no bound diary, the title shown on leaving edit mode is the plain list title; with a
     * diary it is the move-to title.
     */
    private void toggleEditMode(View view) {
        if (categoryAdapter.isEditMode()) {
            categoryAdapter.setEditMode(false);
            actionButton.setText("编辑分类");
            titleView.setText(diary == null ? "分类列表" : "移动到分类");
        } else {
            categoryAdapter.setEditMode(true);
            actionButton.setText("完成");
            titleView.setText("编辑分类");
        }
    }

    private void showAddDialog(View view) {
        // Each add starts from a freshly picked random colour; the submit reaches onAddCategory
        // through the listener set in initViews.
        inputDialog.pickRandomColor();
        inputDialog.setTitleText(R.string.add_class);
        inputDialog.show();
    }

    /**
     * Left empty because the presenter is kept in the presenter field; the presenter's constructor
     * still calls this.
     */
    @Override
    public void attachPresenter(CategoryPresenter presenter) {
    }

    public void selectPosition(int position) {
        categoryAdapter.setSelectedPosition(position);
    }

    public void setHeaderTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void showCategories(List<Category> categories) {
        // Drops a load result that arrives when no adapter has been set.
        if (categoryAdapter == null) {
            return;
        }
        categoryAdapter.setItems(categories);
    }

    public void showHint() {
        actionButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.hint_edit_category);
    }

    public void resetEditMode() {
        // Forces edit mode and hides the action button, so there is no toggle back to selection
        // mode until dismiss resets it.
        categoryAdapter.setEditMode(true);
        actionButton.setText("完成");
        titleView.setText("编辑分类");
        actionButton.setVisibility(View.GONE);
    }

    public void setNightMode(boolean nightMode) {
        if (nightMode) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
        // The adapter re-reads the stored theme preference rather than using nightMode.
        categoryAdapter.refreshTheme();
        inputDialog.applyTheme(nightMode);
    }

    private void applyLightTheme() {
        contentView.setBackgroundColor(AppResources.getColor2(R.color.bottom_background));
        titleView.setTextColor(AppResources.getColor2(R.color.text));
        secondaryText.setTextColor(AppResources.getColor2(R.color.text));
        iconView.setColorFilter(AppResources.getColor2(R.color.icon_tint));
        actionButton.setBackgroundResource(R.drawable.item_background);
        manageButton.setBackgroundResource(R.drawable.item_background);
        topLine.setBackgroundColor(AppResources.getColor2(R.color.divider_color));
        bottomLine.setBackgroundColor(AppResources.getColor2(R.color.divider_color));
    }

    private void applyDarkTheme() {
        contentView.setBackgroundColor(AppResources.getColor2(R.color.bottom_background_dark));
        titleView.setTextColor(AppResources.getColor2(R.color.text_dark));
        secondaryText.setTextColor(AppResources.getColor2(R.color.text_dark));
        iconView.setColorFilter(AppResources.getColor2(R.color.icon_tint_dark));
        actionButton.setBackgroundResource(R.drawable.item_background_dark);
        manageButton.setBackgroundResource(R.drawable.item_background_dark);
        topLine.setBackgroundColor(AppResources.getColor2(R.color.divider_color_dark));
        bottomLine.setBackgroundColor(AppResources.getColor2(R.color.divider_color_dark));
    }

    protected void initViews(View contentView) {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        topLine = contentView.findViewById(R.id.line1);
        bottomLine = contentView.findViewById(R.id.line2);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created before the presenter so showCategories has a target when the first load
        // finishes.
        recyclerView.setAdapter(categoryAdapter = new CategoryAdapter(getContext()));
        manageButton = contentView.findViewById(R.id.manage);
        iconView = contentView.findViewById(R.id.image0);

        setContentView(contentView);
        // Reads showAll and hideUncategorized. Its first load starts here; show() asks for
        // another, which the presenter ignores while this one is still running.
        presenter = new CategoryPresenterImpl(this, showAll, hideUncategorized);
        presenter.loadCategories();

        actionButton = contentView.findViewById(R.id.action);
        secondaryText = contentView.findViewById(R.id.addTag);
        titleView = contentView.findViewById(com.drasatro.moji.R.id.tv_title);

        inputDialog = new ColorTagDialog(getContext());

        actionButton.setOnClickListener(this::toggleEditMode);
        manageButton.setOnClickListener(this::showAddDialog);

        inputDialog.setSubmitListener(this::onAddCategory);

        // With a listener and no bound diary, a tap marks the row and reports onCategoryPicked. A
        // tap on the diary's current category just dismisses. Any other category is reported
        // through onCategorySelected with the diary and its caller position. With a diary but no
        // listener, tapping a different category does nothing.
        categoryAdapter.selectListener = new CategoryAdapter.SelectListener() {
            @Override
            void onSelect(View view, int position) {
                Category category = categoryAdapter.getItem(position);
                if (category == null) {
                    return;
                }
                if (listener != null && diary == null) {
                    categoryAdapter.setSelectedPosition(position);
                    listener.onCategoryPicked(category);
                    return;
                }
                if (diary != null && category.getId().equals(diary.getCategoryId())) {
                    dismiss();
                    return;
                }
                if (listener != null && diary != null && !category.getId().equals(diary.getCategoryId())) {
                    listener.onCategorySelected(
                            categoryAdapter.getItem(position),
                            diary,
                            CategoryDialog.this.position);
                }
            }
        };

        // Deleting always goes through a confirmation dialog; its negative button deletes and its
        // positive button cancels.
        categoryAdapter.deleteListener = new CategoryAdapter.DeleteListener() {

            @Override
            void onDelete(View view, final int position) {
                new BaseDialog.Builder(getContext())
                        .setTitle(R.string.delete_title)
                        .setMessageRes(R.string.delete_category_message)
                        .setNegativeListener(v -> confirmDelete(position, v))
                        .setNegativeText(R.string.delete_category_confirm)
                        .setTextColor(AppResources.getColor2(R.color.text_warn_dark))
                        .setPositiveText(R.string.cancel)
                        .create()
                        .setNightMode(AppPrefs.getInstance().shouldUseDarkTheme())
                        .show();
            }

            // Deletes through the presenter on this thread, then removes the row from the adapter
            // instead of reloading. The second event is logged only when the dialog has a title.
            private void confirmDelete(int position, View v) {
                Category category = categoryAdapter.getItem(position);
                if (category == null) {
                    return;
                }
                presenter.deleteCategory(category);
                categoryAdapter.remove(position);
                if (listener != null) {
                    listener.onCategoryDeleted(category, diary, CategoryDialog.this.position);
                }
                EventLogger.logEvent(getContext(), "create_class_slip", "删除");
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                EventLogger.logEvent(getContext(), "class_manage_delete", title);
            }
        };

        // Edit submissions arrive in onEditCategory with the category and row given to setCategory
        // below.
        inputDialog.setCategoryListener(this::onEditCategory);

        categoryAdapter.editListener = new CategoryAdapter.EditListener() {
            @Override
            void onEdit(View view, int position) {
                // When the button sits inside a SwipeItemLayout two levels up, the swipe closes
                // after 300 ms while the edit dialog opens.
                if (view.getParent() != null
                        && view.getParent().getParent() instanceof SwipeItemLayout) {
                    DeviceUtils.postDelayed(() -> closeSwipe(view), 300L);
                }
                Category category = categoryAdapter.getItem(position);
                if (category == null) {
                    return;
                }
                inputDialog.setCategory(category, position);
                inputDialog.setInputText(category.getName());
                inputDialog.setTitleText(R.string.edit_category);
                inputDialog.show();
                EventLogger.logEvent(getContext(), "create_class_slip", "编辑");
            }

            private static void closeSwipe(View view) {
                SwipeItemLayout swipeItemLayout = ((SwipeItemLayout) view.getParent().getParent());
                swipeItemLayout.close();
            }
        };

        // A drag reorders the adapter first, then the presenter recomputes only the moved item's
        // sort key from its new neighbours in getItems().
        ItemDragCallback dragCallback = new ItemDragCallback(new ItemDragCallback.DragListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                categoryAdapter.move(fromPosition, toPosition);
                Category current = categoryAdapter.getItem(toPosition);
                presenter.moveCategory(current, categoryAdapter.getItems(), dragEnabled);
                if (listener != null) {
                    listener.onOrderChanged();
                }
            }

            @Override
            public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            }

            @Override
            public void onDragFinished(RecyclerView.ViewHolder viewHolder) {

            }
        });
        // Row 0 can never be dragged, and with dragEnabled neither can row 1; these are the
        // indices where the presenter puts its synthetic rows.
        dragCallback.setIgnoredPositionA(0);
        if (dragEnabled) {
            dragCallback.setIgnoredPositionB(1);
        }
        new ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    public void show() {
        super.show();
        // Reloads on every show so the list matches the database; a load already in flight turns
        // this call into a no-op.
        presenter.loadCategories();
    }

    /**
     * The index is looked up in the adapter's current items, so the result depends on what has
     * loaded. No diary, an empty category id or an unknown id selects row 0. A known category
     * missing from the items gets indexOf's -1.
     */
    public void bindDiary(Diary target, int position) {
        diary = target;
        this.position = position;
        if (diary == null || TextUtils.isEmpty(diary.getCategoryId())) {
            categoryAdapter.setSelectedPosition(0);
            return;
        }
        Category category = CategoryRepository.findById(diary.getCategoryId());
        if (category == null) {
            categoryAdapter.setSelectedPosition(0);
            return;
        }
        categoryAdapter.setSelectedPosition(categoryAdapter.getItems().indexOf(category));
    }

    @Override
    public void onCategoryAdded(Category category) {
        if (category == null) {
            return;
        }
        if (listener != null) {
            listener.onCategoryCreated(category);
        }
    }

    @Override
    public void showAddError(int error) {
        ToastUtils.showToastResFallback(getContext(), error);
    }

    @Override
    public void showUpdateError(int error) {
        ToastUtils.showToastResFallback(getContext(), error);
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Duplicate checking and the insert run in the presenter on a background thread; a duplicate
     * name comes back through showAddError.
     */
    private void onAddCategory(AppCompatEditText input, String name, String color) {
        presenter.addCategory(name, color);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        EventLogger.logEvent(getContext(), "class_manage_add", title);
    }

    private void onEditCategory(Category category, int position, String name, String color) {
        presenter.editCategory(category, name, color, position);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        EventLogger.logEvent(getContext(), "class_manage_edit", title);
    }

    @Override
    public void onCategoryEdited(Category category, int position) {
        if (category != null) {
            categoryAdapter.notifyItemIfInRange(position);
        }
        if (listener != null) {
            listener.onCategoryApplied(category, diary, this.position);
        }
    }

    /**
     * Keeps the status bar translucent and stops the soft keyboard from resizing or panning the
     * window.
     */
    @Override
    protected void applyWindowFlags() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Leaves edit mode on dismissal so the next show starts in selection mode. It returns early
     * when the views are not bound yet.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (titleView == null) {
            return;
        }
        if (categoryAdapter != null && categoryAdapter.isEditMode()) {
            categoryAdapter.setEditMode(false);
            actionButton.setText("编辑分类");
        }
    }

    /**
     * Callbacks for the dialog's owner; the Diary and int arguments are the ones given to
     * bindDiary, and Diary is null when none is bound.
     */
    public interface CategoryListener {
        void onCategoryApplied(Category category, Diary diary, int position);

        void onCategoryPicked(Category category);

        void onCategoryDeleted(Category category, Diary diary, int position);

        void onCategorySelected(Category category, Diary diary, int position);

        void onCategoryCreated(Category category);

        void onOrderChanged();
    }

}
