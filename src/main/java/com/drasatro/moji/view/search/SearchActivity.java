/*
 * Screen that searches the signed-in user's diaries by keyword and lists the matches grouped under
 * sticky headers. Typed text goes to SearchPresenter when the keyboard's send action or an Enter
 * key-up fires. The presenter queries on a background thread and calls back showSearchResult or
 * showSearchError on the main thread, which refill DiaryAdapter and toggle the empty view. Swipe
 * buttons and a long-press action dialog let the user delete a diary or move it to another
 * category through the shared CategoryDialog; each change goes to the presenter while the adapter
 * row is updated locally. The activity is registered on EventBus from initViews until onDestroy
 * and re-runs the search when an Event of type 1 or 2 arrives.
 */
package com.drasatro.moji.view.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;

import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.view.calendar.DiaryAdapter;
import com.drasatro.moji.view.detail3.DiaryDetailActivity;
import com.drasatro.moji.view.main.SelectActionDialog;
import com.drasatro.moji.view.main.StickyHeaderDecoration;
import com.drasatro.moji.widget.group.GroupRecyclerView;
import com.drasatro.moji.widget.swipe.SwipeItemLayout;

import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.AppResources;
import app.util.EventLogger;
import app.util.KeyboardUtil;

import app.category2.CategoryDialog;
import app.diary.CategoryTracker;

import mvp.base.BasePresenter2;
import contract.SearchView;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchView {

    /**
     * These view fields are assigned from the layout by SearchActivity_ViewBinding and set back to
     * null by its unbind, so they must not be used after unbinding.
     */
    @BindView(R.id.recyclerView)
    GroupRecyclerView mRecyclerView;
    @BindView(R.id.edit_search)
    AppCompatEditText mEditSearch;
    @BindView(R.id.linear_empty)
    LinearLayout mLinearEmpty;
    @BindView(R.id.iv_clear)
    ImageView mImageClear;
    @BindView(R.id.linear_search)
    LinearLayout mLinearSearch;

    /**
     * Created in initData and null before that, which onEventMainThread guards against.
     */
    private SearchPresenter searchPresenter;
    private DiaryAdapter adapter;
    /**
     * Built lazily on the first long press and then reused, so its listener is attached only once.
     */
    private SelectActionDialog actionDialog;
    /**
     * One dialog shared by the swipe edit button and the long-press move action; the diary and
     * position it acts on are rebound before each show.
     */
    private CategoryDialog categoryDialog;

    /**
     * Returns true for the send action or any Enter key event, consuming both key-down and key-up,
     * but searches only once: on key-up, or when no event is delivered. For example, a hardware
     * Enter gives ACTION_DOWN then ACTION_UP; the down event returns true without searching and
     * the up event runs the search.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // IME actions may deliver no key event
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                // The text is trimmed, so "  tea " searches for "tea"; an empty result makes the
                // presenter complete with no emission, so the current list stays on screen.
                final String keyword = mEditSearch.getEditableText().toString().trim();
                searchPresenter.search(keyword);
                // Logged on every search, with the label chosen by the presenter's membership
                // check.
                EventLogger.logEvent(this, "menu_search_diary",
                    searchPresenter.isMember() ? "会员" : "非会员");
                KeyboardUtil.hideKeyboard(mEditSearch);
            }
            return true;
        }
        return false;
    }

    /**
     * Runs 80 ms after initData through postDelayed; it makes the box focusable, takes focus and
     * then opens the keyboard for it.
     */
    private void focusSearchInput() {
        mEditSearch.setFocusable(true);
        mEditSearch.setFocusableInTouchMode(true);
        mEditSearch.requestFocus();
        KeyboardUtil.showKeyboard(mEditSearch, 0);
    }

    /**
     * Launches the screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        // Paired with the unregister in onDestroy; without it onEventMainThread would never be
        // called.
        EventBus.getDefault()
            .register(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiaryAdapter(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new StickyHeaderDecoration<>());

        // This callback does not open a preview: it closes any open swipe row and asks for delete
        // confirmation, and the delete runs only from the dialog's negative button, which is
        // labelled delete.
        adapter.onPreviewClickListener = new DiaryAdapter.PreviewClickListener() {
            @Override
            public void onPreviewClick(View view, int position) {
                // The tapped button sits two levels inside the swipe row, so its grandparent is
                // checked and closed before the dialog appears.
                if (view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    // 左滑操作
                    ((SwipeItemLayout) view.getParent().getParent()).close();
                }

                new BaseDialog.Builder(SearchActivity.this).setTitle(R.string.delete_diary)
                    .setMessageRes(R.string.delete_diary_tip)
                    .setNegativeListener(v -> deleteDiary(position, v))
                    .setNegativeText(R.string.delete)
                    .setTextColor(AppResources.getColor2(R.color.badge_red))
                    .setPositiveText(R.string.cancel)
                    .create()
                    .show();
            }

            // Returns without action when the adapter has no diary at the position.
            private void deleteDiary(int position, View v) {
                Diary diary = (Diary) adapter.getItem(position);
                if (diary == null) {
                    return;
                }

                // The presenter writes to the database on a new thread, while the row is removed
                // from the adapter at once without waiting for that write.
                searchPresenter.deleteDiary(diary, position);
                adapter.removeChildAt(position);
                mRecyclerView.notifyDataSetChanged();
            }
        };

        // Closes the swipe row, then opens the category dialog for this diary and position, and
        // also posts the diary on EventBus.
        adapter.onEditClickListener = new DiaryAdapter.EditClickListener() {
            @Override
            public void onEditClick(View view, int position) {
                if (view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    // 左滑操作
                    ((SwipeItemLayout) view.getParent().getParent()).close();
                }

                Diary diary = (Diary) adapter.getItem(position);
                if (diary == null) {
                    return;
                }

                categoryDialog.bindDiary(diary, position);
                categoryDialog.show();

                EventBus.getDefault()
                    .post(diary);
            }
        };

        // Opens the detail screen with the presenter's stored keyword, which is the last one
        // searched and can differ from what is in the box now.
        adapter.onItemClickListener = new DiaryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Diary diary = (Diary) adapter.getItem(position);
                if (diary == null) {
                    return;
                }

                DiaryDetailActivity.startWithKeyword(SearchActivity.this, diary, searchPresenter.getKeyword());
            }
        };

        adapter.onItemLongClickListener = new DiaryAdapter.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position, long l) {
                // Created and wired only on the first long press; later presses reuse this dialog
                // and listener.
                if (actionDialog == null) {
                    actionDialog = new SelectActionDialog(SearchActivity.this);
                    actionDialog.setListener(new SelectActionDialog.OnActionListener() {
                        @Override
                        public void onMove(Diary diary, int position) {
                            categoryDialog.bindDiary(diary, position);
                            categoryDialog.show();
                        }

                        @Override
                        public void onDelete(Diary diary, int position) {
                            new BaseDialog.Builder(SearchActivity.this).setTitle(R.string.delete_diary)
                                .setMessageRes(R.string.delete_diary_tip)
                                .setNegativeListener(v -> confirmDelete(diary, position, v))
                                .setNegativeText(R.string.delete)
                                .setPositiveText(R.string.cancel)
                                .setTextColor(AppResources.getColor2(R.color.warn_text))
                                .create()
                                .setNightMode(darkMode)
                                .show();
                        }

                        // Same steps as the swipe delete, but with no null check because the diary
                        // comes from the dialog rather than from the adapter.
                        private void confirmDelete(Diary diary, final int position, View v) {
                            searchPresenter.deleteDiary(diary, position);
                            adapter.removeChildAt(position);
                            mRecyclerView.notifyDataSetChanged();
                        }
                    });
                }

                Diary diary = (Diary) adapter.getItem(position);
                if (diary == null) {
                    return false;
                }

                actionDialog.setDiary(diary, position);
                actionDialog.setNightMode(darkMode);
                actionDialog.show();

                // Returns false even after showing the dialog, so the long press is reported as
                // not consumed.
                return false;
            }
        };

        categoryDialog = new CategoryDialog(this, "");
        categoryDialog.setListener(new CategoryDialog.CategoryListener() {
            @Override
            public void onOrderChanged() {}

            @Override
            public void onCategorySelected(Category category, Diary diary, int position) {
                searchPresenter.moveDiary(category, diary, position);
                categoryDialog.dismiss();
                adapter.notifyItemIfInRange(position);
            }

            @Override
            public void onCategoryCreated(Category category) {}

            @Override
            public void onCategoryPicked(Category category) {
                categoryDialog.dismiss();
            }

            // Returns when either argument is null; the diary's category is cleared only when the
            // deleted category is the diary's own, but the tracker is notified in both cases.
            @Override
            public void onCategoryDeleted(Category category, Diary diary, int position) {
                if (diary == null || category == null) {
                    return;
                }

                if (category.getId()
                    .equals(diary.getCategoryId())) {
                    // 日记的分类被删除，需移除日记分类
                    searchPresenter.removeFromCategory(diary);
                    categoryDialog.dismiss();
                    adapter.notifyItemIfInRange(position);
                }

                CategoryTracker.notifyChanged();
            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int position) {}
        });

        // The search bar background follows darkMode, which is read again in initData for the
        // navigation bar colour.
        mLinearSearch.setBackgroundResource(darkMode ? R.drawable.search_bg_dark : R.drawable.search_bg_light);
    }

    @Override
    protected void initData() {
        setNavigationBarColor(darkMode ? AppResources.getColor2(R.color.night_nav_bar) : AppResources.getColor2(R.color.day_nav_bar));

        // The presenter's constructor calls setPresenter on this view, which is empty here; the
        // field is set only when the constructor returns.
        searchPresenter = new SearchPresenter(this);

        mEditSearch.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box has text; editing the text does not
                // by itself start a search.
                mImageClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // The delay lets focus and the keyboard request run after this setup rather than during
        // it.
        mEditSearch.postDelayed(this::focusSearchInput, 80);
    }

    @Override
    public void setPresenter(BasePresenter2 presenter) {
    }

    /**
     * Back closes the screen; clear empties the box and reopens the keyboard but keeps the current
     * results in the list.
     */
    @Override
    @OnClick({R.id.imageview_back, R.id.iv_clear})
    public void onClick(View v) {
        if (v.getId() == R.id.imageview_back) {
            finish();
        } else if (v.getId() == R.id.iv_clear) {
            mEditSearch.setText("");
            KeyboardUtil.showKeyboard(mEditSearch, 0);
        }
    }

    @Override
    public void showSearchError() {
        // Results arrive on the main thread and may come after the activity is destroyed, so late
        // callbacks are dropped.
        if (isDestroyed()) {
            return;
        }

        adapter.clear();
        mRecyclerView.notifyDataSetChanged();

        // The empty view is shown or hidden from the adapter's item count after clearing.
        if (adapter.getItems()
            .size() == 0) {
            mLinearEmpty.setVisibility(View.VISIBLE);
        } else {
            mLinearEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSearchResult(LinkedHashMap<String, List<Diary>> diaryMaps, List<String> titles) {
        if (isDestroyed()) {
            return;
        }

        // The new groups replace the old ones, and the empty view is shown when the search found
        // no items.
        adapter.setData(diaryMaps, titles);
        mRecyclerView.notifyDataSetChanged();

        if (adapter.getItems()
            .size() == 0) {
            mLinearEmpty.setVisibility(View.VISIBLE);
        } else {
            mLinearEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
            .unregister(this);
    }

    /**
     * Re-runs the search with the raw box text, not trimmed as in handleEditorAction, and stores
     * it even if empty. For example, " tea" in the box searches for " tea", which becomes the
     * pattern '% tea%'.
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        if (isDestroyed() || searchPresenter == null) {
            return;
        }

        if (event.getType() == 2 || event.getType() == 1) {
            searchPresenter.onKeywordChanged(mEditSearch.getEditableText()
                .toString());
        }
    }
}
