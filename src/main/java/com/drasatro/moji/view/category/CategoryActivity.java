/*
 * Shows diaries grouped by category under a tab strip: tab 0 holds all diaries, tab 1 the
 * uncategorized ones, and each later tab one category in the presenter's order. Selecting a tab
 * asks CategoryPresenter to load that tab's diaries. The presenter answers through
 * onCategoriesLoaded and showDiaries, which rebuild the tabs and fill DiaryAdapter. Two
 * CategoryDialog instances handle adding, renaming, deleting and reordering categories and moving
 * single diaries, and their callbacks keep the tab strip and the adapter in step with the
 * presenter. While alive the activity is registered on EventBus and reloads the current tab when
 * an Event of type 1 or 2 arrives, including the one it posts itself after a bulk delete.
 */
package com.drasatro.moji.view.category;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;

import app.category2.CategoryDialog;
import app.diary.CategoryTracker;
import database.DatabaseManager;
import app.util.AppResources;
import app.util.EventLogger;
import app.util.ToastUtils;

import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.view.calendar.DiaryAdapter;
import com.drasatro.moji.view.detail3.DiaryDetailActivity;
import com.drasatro.moji.view.main.SelectActionDialog;
import com.drasatro.moji.view.main.StickyHeaderDecoration;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.widget.group.GroupRecyclerView;
import com.drasatro.moji.widget.swipe.SwipeItemLayout;
import com.google.android.material.tabs.TabLayout;

import repository.CategoryRepository;
import mvp.base.BasePresenter2;
import contract.CategoryView;

import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CategoryActivity extends BaseActivity implements CategoryView, View.OnClickListener {


    /**
     * Filled by CategoryActivity_ViewBinding from the layout and set back to null by its unbind.
     */
    @BindView(R.id.tl_tabs)
    TabLayout mTabLayout;
    @BindView(R.id.recycler_view)
    GroupRecyclerView mRecyclerView;
    @BindView(R.id.linear_empty)
    LinearLayout mLinearEmpty;

    private DiaryAdapter diaryAdapter;
    private CategoryPresenter categoryPresenter;
    private SelectActionDialog selectActionDialog;
    private CategoryDialog createCategoryDialog;
    private CategoryDialog manageCategoryDialog;

    /**
     * Only stops the class_choice log in onTabSelected; the diary reload there still runs. It
     * starts true so selections made while the strip is first built are not logged, and
     * onCategoriesLoaded clears it once its rebuild is done.
     */
    private boolean suppressTabEvents = true;

    /**
     * The inflated item_category_tab view must contain tv_category and view_indicator, because the
     * tab listener looks both up on every custom view to show the selection state.
     */
    private void addTab(String title) {
        TabLayout.Tab tab = mTabLayout.newTab();
        View tabView = View.inflate(this, R.layout.item_category_tab, null);

        TextView textView = tabView.findViewById(R.id.tv_category);
        textView.setText(title);
        tab.setCustomView(tabView);
        mTabLayout.addTab(tab);
    }

    /**
     * Inserts instead of appending; callers pass 2 so the new tab lands in the first category
     * slot, after the all and uncategorized tabs.
     */
    private void addTabAt(String title, int position) {
        TabLayout.Tab tab = mTabLayout.newTab();
        View tabView = View.inflate(this, R.layout.item_category_tab, null);

        TextView textView = tabView.findViewById(R.id.tv_category);
        textView.setText(title);
        tab.setCustomView(tabView);
        mTabLayout.addTab(tab, position);
    }

    /**
     * Removes a category's tab. Its position comes from the presenter's list, so it must be called
     * before removeFromCategory, while the category is still listed. If the deleted
     * category is the one on screen, selection moves to "all" first so the removed tab is never
     * the selected one.
     */
    private void removeCategoryTab(Category category) {
        // Any exception from the position lookup or the tab calls is printed and swallowed,
        // leaving the strip as it was when the exception was thrown.
        try {
            int position = categoryPresenter.getPosition(category);
            if (position == mTabLayout.getSelectedTabPosition()) {
                mTabLayout.setScrollPosition(0, 0f, true, true);
                mTabLayout.selectTab(mTabLayout.getTabAt(0), true);
            }
            mTabLayout.removeTabAt(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null and empty-id values mirror the tab layout, so the detail screen gets the same scope
     * the list shows; for a category tab, say tab 3, the presenter's getCategory(3) is passed.
     */
    private void onDiaryClick(View view, int position, long id) {
        Diary diary = diaryAdapter.getItem(position);
        if (diary == null) return;
        int tabPosition = mTabLayout.getSelectedTabPosition();
        // Tab 0 lists all diaries, tab 1 the uncategorized ones
        Category category = null;
        if (tabPosition == 0) {
            category = null;
        } else if (tabPosition == 1) {
            category = new Category();
            category.setId("");
        } else {
            category = categoryPresenter.getCategory(tabPosition);
        }
        DiaryDetailActivity.startWithCategory(this, diary, category);
    }

    /**
     * Soft-deletes the selected tab's diaries through the presenter, then posts Event(1); this
     * activity's own onEventMainThread(Event) receives it and reloads the same tab, so the list
     * reflects the deletion.
     */
    private void onDeleteCategory(View v) {
        categoryPresenter.softDeleteCategoryDiaries(mTabLayout.getSelectedTabPosition());
        diaryAdapter.notifyDataSetChanged();
        EventLogger.logEvent(getApplicationContext(), "class_delete");
        EventBus.getDefault().post(new Event(1));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CategoryActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void initViews() {
        // Registration is undone in onDestroy; without it the Event subscriber at the end of the
        // class never runs.
        EventBus.getDefault().register(this);
        // Asks DatabaseManager to create the Category table before any dialog or presenter work on
        // this screen.
        DatabaseManager.getInstance().createTable(Category.class);

        // Dialog opened by the add button with no diary bound; its callbacks act on the category
        // list as a whole.
        createCategoryDialog = new CategoryDialog(this, "分类页", true, false, true);
        createCategoryDialog.setListener(new CategoryDialog.CategoryListener() {
            @Override
            public void onCategoryPicked(Category category) {
                createCategoryDialog.dismiss();
                // There is nothing to jump to while the presenter or its category list is missing
                // or empty.
                if (categoryPresenter == null || categoryPresenter.getCategories() == null || categoryPresenter.getCategories().size() == 0) {
                    return;
                }
                // The picked id chooses the tab: "-1" selects tab 0 and "" selects tab 1. Any
                // other category is found in the presenter's list and shifted past the two fixed
                // tabs, so list index 0 becomes tab 2.
                if ("-1".equals(category.getId())) {
                    mTabLayout.setScrollPosition(0, 0f, true, true);
                    mTabLayout.selectTab(mTabLayout.getTabAt(0), true);
                } else if ("".equals(category.getId())) {
                    mTabLayout.setScrollPosition(1, 0f, true, true);
                    mTabLayout.selectTab(mTabLayout.getTabAt(1), true);
                } else {
                    int position = categoryPresenter.getCategories().indexOf(category) + 2;
                    mTabLayout.setScrollPosition(position, 0f, true, true);
                    mTabLayout.selectTab(mTabLayout.getTabAt(position), true);
                }
            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int popPosition) {
                if (category == null) return;
                // Relabels the tab at the presenter's position for this category, selects it and
                // reloads its diaries.
                int position = categoryPresenter.getPosition(category);
                TabLayout.Tab tab = mTabLayout.getTabAt(position);
                TextView textView = tab.getCustomView().findViewById(R.id.tv_category);
                textView.setText(category.getName());
                tab.select();
                categoryPresenter.loadDiaries(tab.getPosition());
                CategoryTracker.track();
            }

            @Override
            public void onCategoryCreated(Category category) {
                // The presenter is told of the new category before the tab is inserted.
                // suppressTabEvents is raised around the selection so tab.select() does not log
                // class_choice; onTabSelected still loads position 2, and the explicit
                // loadDiaries(2) then loads it again.
                categoryPresenter.loadCategories(category);
                suppressTabEvents = true;
                addTabAt(category.getName(), 2);
                TabLayout.Tab tab = mTabLayout.getTabAt(2);
                tab.select();
                categoryPresenter.loadDiaries(2);
                createCategoryDialog.dismiss();
                suppressTabEvents = false;
            }

            @Override
            public void onCategoryDeleted(Category category, Diary diary, int popPosition) {
                removeCategoryTab(category);

                categoryPresenter.removeFromCategory(category, diary);
                // With a diary bound, only that diary's row at popPosition is dropped from the
                // list; with none bound, the category is written back through CategoryRepository.
                if (diary != null) {
                    createCategoryDialog.dismiss();
                    diaryAdapter.removeChildAt(popPosition);
                    CategoryTracker.track();
                } else {
                    CategoryRepository.saveCategory(category);
                    CategoryTracker.track();
                }
            }

            @Override
            public void onCategorySelected(Category category, Diary diary, int popPosition) {
                // The moved row is refreshed first. On the all tab it stays, since that tab lists
                // every diary; on any other tab it is removed, and the list scrolls to the top
                // when removeChildAt reports true.
                categoryPresenter.moveDiary(category, diary, popPosition);
                createCategoryDialog.dismiss();
                diaryAdapter.notifyItemIfInRange(popPosition);

                EventLogger.logEvent(getApplicationContext(), "class_slip", "移动");
                if (mTabLayout.getSelectedTabPosition() != 0) {
                    if (diaryAdapter.removeChildAt(popPosition)) {
                        mRecyclerView.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onOrderChanged() {
                categoryPresenter.showCategoryNames();
            }
        });

        // Dialog used for one diary at a time (long-press move, swipe edit). It has the same tab
        // bookkeeping as createCategoryDialog.
        manageCategoryDialog = new CategoryDialog(this, "分类页", false, false);
        manageCategoryDialog.setListener(new CategoryDialog.CategoryListener() {
            @Override
            public void onCategoryPicked(Category category) {
                // Picking a category here only closes the dialog; jumping to a tab is handled by
                // createCategoryDialog.
                manageCategoryDialog.dismiss();
            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int popPosition) {
                if (category == null) return;
                int position = categoryPresenter.getPosition(category);
                TabLayout.Tab tab = mTabLayout.getTabAt(position);
                TextView textView = tab.getCustomView().findViewById(R.id.tv_category);
                textView.setText(category.getName());
                tab.select();
                categoryPresenter.loadDiaries(tab.getPosition());
                CategoryTracker.track();
            }

            @Override
            public void onCategoryCreated(Category category) {
                categoryPresenter.loadCategories(category);
                suppressTabEvents = true;
                addTabAt(category.getName(), 2);
                TabLayout.Tab tab = mTabLayout.getTabAt(2);
                tab.select();
                categoryPresenter.loadDiaries(2);
                manageCategoryDialog.dismiss();
                suppressTabEvents = false;
            }

            @Override
            public void onCategoryDeleted(Category category, Diary diary, int popPosition) {
                // Unlike createCategoryDialog, deleting with no diary bound does not save the
                // category through CategoryRepository.
                removeCategoryTab(category);
                categoryPresenter.removeFromCategory(category, diary);
                if (diary != null) {
                    manageCategoryDialog.dismiss();
                    diaryAdapter.removeChildAt(popPosition);
                    CategoryTracker.track();
                }
            }

            @Override
            public void onCategorySelected(Category category, Diary diary, int popPosition) {
                // Same move handling as createCategoryDialog's onCategorySelected, including
                // dropping the row on every tab except tab 0.
                categoryPresenter.moveDiary(category, diary, popPosition);
                manageCategoryDialog.dismiss();
                diaryAdapter.notifyItemIfInRange(popPosition);

                EventLogger.logEvent(getApplicationContext(), "class_slip", "移动");
                if (mTabLayout.getSelectedTabPosition() != 0) {
                    if (diaryAdapter.removeChildAt(popPosition)) {
                        mRecyclerView.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onOrderChanged() {
                categoryPresenter.showCategoryNames();
            }
        });


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        diaryAdapter = new DiaryAdapter(this);
        mRecyclerView.setAdapter(diaryAdapter);
        mRecyclerView.addItemDecoration(new StickyHeaderDecoration<>());

        diaryAdapter.setOnItemLongClickListener(this::onDiaryClick);
        // Asks for confirmation before deleting the diary in the tapped row.
        diaryAdapter.onPreviewClickListener = new DiaryAdapter.PreviewClickListener() {
            @Override
            public void onPreviewClick(View view, int position) {
                // The swipe row, found as the button's grandparent, is closed before the dialog
                // opens so it is not left open behind it.
                if (view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    ((SwipeItemLayout) view.getParent().getParent()).close();
                }
                new BaseDialog.Builder(CategoryActivity.this)
                        .setTitle(R.string.title_sure_delete_diary)
                        .setMessageRes(R.string.title_diary_delete_notice)
                        .setNegativeListener(v -> confirmDelete(position, v))
                        .setNegativeText(R.string.label_cancel)
                        .setTextColor(AppResources.getColor2(R.color.red_delete))
                        .setPositiveText(R.string.label_delete)
                        .create().show();
            }

            // Reads the diary again when the dialog button is pressed and stops if the position no
            // longer holds one; the list scrolls to the top only when removeChildAt reports a
            // removal.
            private void confirmDelete(int position, View v) {
                Diary diary = diaryAdapter.getItem(position);
                if (diary == null) return;
                categoryPresenter.deleteDiary(diary, position);
                if (diaryAdapter.removeChildAt(position)) {
                    mRecyclerView.scrollToPosition(0);
                }

                EventLogger.logEvent(getApplicationContext(), "class_slip", "删除");
            }
        };
        diaryAdapter.onItemLongClickListener = new DiaryAdapter.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position, long id) {
                // The action dialog and its listener are built on the first long press and reused
                // afterwards; each later press only rebinds the diary and position.
                if (selectActionDialog == null) {
                    selectActionDialog = new SelectActionDialog(CategoryActivity.this);
                    selectActionDialog.setListener(new SelectActionDialog.OnActionListener() {
                        @Override
                        public void onMove(Diary diary, int position) {
                            // Move reuses manageCategoryDialog bound to this row, so its
                            // onCategorySelected later moves the diary and updates the row at the
                            // same position.
                            manageCategoryDialog.bindDiary(diary, position);
                            manageCategoryDialog.showHint();
                            manageCategoryDialog.show();
                        }

                        @Override
                        public void onDelete(Diary diary, int position) {
                            new BaseDialog.Builder(CategoryActivity.this)
                                    .setTitle(R.string.title_sure_delete_diary)
                                    .setMessageRes(R.string.title_diary_delete_notice)
                                    .setNegativeListener(v -> performDelete(diary, position, v))
                                    .setNegativeText(R.string.label_cancel)
                                    .setPositiveText(R.string.label_delete)
                                    .setTextColor(AppResources.getColor2(R.color.warn_text))
                                    .create()
                                    .setNightMode(darkMode)
                                    .show();
                        }

                        // Unlike confirmDelete, the row is removed and the list scrolled to the
                        // top without checking removeChildAt's result.
                        private void performDelete(Diary diary, int position, View v) {
                            categoryPresenter.deleteDiary(diary, position);
                            diaryAdapter.removeChildAt(position);
                            mRecyclerView.scrollToPosition(0);
                        }
                    });
                }
                Diary diary = diaryAdapter.getItem(position);
                if (diary == null) return false;
                selectActionDialog.setDiary(diary, position);
                selectActionDialog.setNightMode(darkMode);
                selectActionDialog.show();
                // Returns false whether or not the dialog was shown.
                return false;
            }
        };
        diaryAdapter.onEditClickListener = new DiaryAdapter.EditClickListener() {
            @Override
            public void onEditClick(View view, int position) {
                if (view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    ((SwipeItemLayout) view.getParent().getParent()).close();
                }
                Diary diary = diaryAdapter.getItem(position);
                if (diary == null) return;
                // The title is set on each edit because the same dialog also serves the long-press
                // move, which keeps whatever title was set last.
                manageCategoryDialog.setTitle(R.string.label_edit_category);
                manageCategoryDialog.bindDiary(diary, position);
                manageCategoryDialog.showHint();
                manageCategoryDialog.show();
            }
        };
        diaryAdapter.onItemClickListener = new DiaryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // After logging class_diary, the selected tab is mapped to a category the same way
                // as in onDiaryClick.
                Diary diary = diaryAdapter.getItem(position);
                if (diary == null) return;

                EventLogger.logEvent(getApplicationContext(), "class_diary");
                int tabPosition = mTabLayout.getSelectedTabPosition();
                Category category = null;
                if (tabPosition == 0) {
                    category = null;
                } else if (tabPosition == 1) {
                    category = new Category();
                    category.setId("");
                } else {
                    category = categoryPresenter.getCategory(tabPosition);
                }

                DiaryDetailActivity.startWithCategory(CategoryActivity.this, diary, category);
            }
        };

        // The two fixed tabs are added before the listener is attached, so creating them fires no
        // selection callback.
        addTab("全部");
        addTab("未分类");
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null) return;
                // Selection state lives in each custom tab view: the indicator is shown and the
                // label recolored, with a separate color in dark mode.
                tab.getCustomView().findViewById(R.id.view_indicator).setVisibility(View.VISIBLE);
                ((TextView) tab.getCustomView().findViewById(R.id.tv_category))
                        .setTextColor(AppResources.getColor2(darkMode ? R.color.explore_yellow_nightmode : R.color.top_tab_color_selected));
                // Diaries reload for each selected tab, including selections made while
                // suppressTabEvents is set; only the log below is skipped.
                categoryPresenter.loadDiaries(tab.getPosition());
                if (suppressTabEvents) return;
                EventLogger.logEvent(getApplicationContext(), "class_choice");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == null) return;
                tab.getCustomView().findViewById(R.id.view_indicator).setVisibility(View.GONE);
                ((TextView) tab.getCustomView().findViewById(R.id.tv_category))
                        .setTextColor(AppResources.getColor2(darkMode ? R.color.night_text_secondary
                                : R.color.top_tab_color_normal));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }



    @Override
    protected void initData() {
        // categoryPresenter is assigned only here, and the dialog and adapter callbacks set up in
        // initViews dereference it.
        categoryPresenter = new CategoryPresenter(this);
        categoryPresenter.start();
        categoryPresenter.showCategoryNames();
    }

    @Override
    public void onCategoriesLoaded(List<String> categoryNames) {
        // Results that arrive after the activity is destroyed are dropped instead of touching its
        // views.
        if (isDestroyed()) return;
        mTabLayout.removeAllTabs();
        addTab("全部");
        addTab("未分类");
        for (String category : categoryNames) {
            addTab(category);
        }
        // Adding the first tab to the emptied strip selects it and loads tab 0 without logging;
        // logging resumes once the rebuild is complete.
        suppressTabEvents = false;
    }

    @Override
    public void showDiaries(LinkedHashMap<String, List<Diary>> diaryMap, List<String> timeTitles) {
        if (isDestroyed()) return;
        // Each load returns the list to the top, and the empty view follows the adapter's item
        // count after the new data is set.
        diaryAdapter.setData(diaryMap, timeTitles);
        mRecyclerView.scrollToPosition(0);

        if (diaryAdapter.getItems().size() == 0) {
            mLinearEmpty.setVisibility(View.VISIBLE);
        } else {
            mLinearEmpty.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_add, R.id.btn_create, R.id.rl_delete})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add:
                EventLogger.logEvent(getApplicationContext(), "class_manage");
                createCategoryDialog.setTitle(R.string.label_add_category);
                // No diary is bound, so the dialog works on categories as a whole, and the current
                // tab is preselected in it.
                createCategoryDialog.bindDiary(null, -1);
                createCategoryDialog.selectPosition(mTabLayout.getSelectedTabPosition());
                createCategoryDialog.resetEditMode();
                createCategoryDialog.show();
                break;
            case R.id.btn_create:
                EventLogger.logEvent(this, "class_create");
                int tabPosition = mTabLayout.getSelectedTabPosition();
                Category category = null;
                // Only category tabs (position 2 and up) pass a category to the editor; the all
                // and uncategorized tabs both pass null.
                if (tabPosition > 1) {
                    category = categoryPresenter.getCategory(tabPosition);
                }
                WriteActivityH5V2.startWithCategory(this, category);

                break;
            case R.id.rl_delete:
                // An empty tab shows a toast instead of a confirmation. Otherwise the count is
                // shown in red inside the message; for example, 3 diaries give the highlighted
                // part "3篇".
                int count = diaryAdapter.getDataCount();
                if (count == 0) {
                    ToastUtils.showToastTextFallback(this, "该分类下暂无日记");
                    return;
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("确定删除该分类的");
                ssb.append(count + "篇", new ForegroundColorSpan(AppResources.getColor2(R.color.red_delete)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append("日记吗？");

                // The styled message is set on the dialog returned by create(), and the deletion
                // itself runs through onDeleteCategory.
                new BaseDialog.Builder(this)
                        .setTitle(R.string.title_sure_delete_diary)
                        .setNegativeListener(v -> onDeleteCategory(v))
                        .setNegativeText(R.string.label_cancel)
                        .setTextColor(AppResources.getColor2(R.color.red_delete))
                        .setPositiveText(R.string.label_delete)
                        .create()
                        .setMessage(ssb)
                        .show();
                break;
        }
    }

    @Override
    public void setPresenter(BasePresenter2 status) {

    }

    @Subscribe
    public void onEventMainThread(Category category) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (isDestroyed()) return;
        if (categoryPresenter == null) return;
        // Types 1 and 2 both reload the selected tab; any other type is ignored.
        if (event.getType() == 2) {
            categoryPresenter.loadDiaries(mTabLayout.getSelectedTabPosition());
        } else if (event.getType() == 1) {
            categoryPresenter.loadDiaries(mTabLayout.getSelectedTabPosition());
        }
    }
}
