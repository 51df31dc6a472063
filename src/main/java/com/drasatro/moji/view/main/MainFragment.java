/*
 * Home-screen list fragment that shows diaries grouped under sticky headers, with a list header
 * carrying today's date, lunar date, weekday and a sentence with its author. initViews builds the
 * category dialog and registers for EventBus events. initAdapterExtras inflates the header, adds
 * the sticky decoration and scroll callback, and assigns the row listeners on DiaryListAdapter;
 * initData then starts the presenter and a refresh. The presenter answers through
 * showGroupedDiaries and showSentence, and row actions go back to it through onDiaryChanged,
 * onDiaryMoved and onDiaryDeleted. The isMember flag selects dark or light colours for the header,
 * dialogs and adapter.
 */
package com.drasatro.moji.view.main;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.view.calendar.CalendarActivity;
import com.drasatro.moji.view.detail.DetailActivity;
import com.drasatro.moji.view.detail3.DiaryDetailActivity;
import com.drasatro.moji.view.sentence.SentenceActivity;
import com.drasatro.moji.widget.swipe.SwipeItemLayout;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DateUtils;
import app.util.EventLogger;
import app.util.ToastUtils;
import app.ui.DiaryItemCallback;
import app.ui.DiaryListView;
import app.diary.CategoryTracker;
import app.category2.CategoryDialog;
import app.sticky.GroupAdapter;
import ui.BaseParentListFragment;

import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends BaseParentListFragment<DiaryItemCallback,String,Diary> implements DiaryListView, View.OnClickListener {

    @BindView(R.id.linear_empty)
    @SuppressLint("NonConstantResourceId")
    LinearLayout mLinearEmpty;

    /**
     * The inflated list header; every header TextView and separator below lives inside it and
     * stays null until initAdapterExtras runs.
     */
    private View rootView2;

    private TextView tvDate;
    private TextView tvLunar;
    private View separatorTop;
    private View separatorBottom;
    private TextView tvWeekday;
    private TextView tvSentence;
    private TextView tvAuthor;
    /**
     * Created once in initViews and reused for every move; both theme methods call it, so they
     * must not run before initViews.
     */
    private CategoryDialog moveDialog;
    private View divider;
    /**
     * Built lazily on the first long press and reused, with the diary and position set again
     * before each show.
     */
    private SelectActionDialog actionDialog;

    private void startRefresh() {
        refreshLayout.setRefreshing(true);
        presenter.onRefresh();
    }

    /**
     * Each theme method switches moveDialog's mode and recolours the page, the list, the sticky
     * header colours and every header view; both methods must cover the same views.
     */
    private void applyLightTheme() {
        moveDialog.setNightMode(false);
        rootView.setBackgroundColor(AppResources.getColor2(R.color.day_page_bg));
        recyclerView.setBackgroundColor(AppResources.getColor2(R.color.day_list_bg));
        recyclerView.setHeaderColors(AppResources.getColor2(R.color.day_list_bg), AppResources.getColor2(R.color.day_group_bg));
        rootView2.setBackgroundColor(AppResources.getColor2(R.color.day_page_bg));
        tvDate.setTextColor(AppResources.getColor2(R.color.day_text));
        tvLunar.setTextColor(AppResources.getColor2(R.color.day_text));
        divider.setBackgroundColor(Color.LTGRAY);
        separatorTop.setBackgroundColor(AppResources.getColor2(R.color.day_text));
        separatorBottom.setBackgroundColor(AppResources.getColor2(R.color.day_text_secondary));
        tvWeekday.setTextColor(AppResources.getColor2(R.color.day_text));
        tvSentence.setTextColor(AppResources.getColor2(R.color.day_text));
        tvAuthor.setTextColor(AppResources.getColor2(R.color.day_text_secondary));
    }

    private void applyDarkTheme() {
        moveDialog.setNightMode(true);
        rootView.setBackgroundColor(AppResources.getColor2(R.color.night_page_bg));
        recyclerView.setBackgroundColor(AppResources.getColor2(R.color.night_list_bg));
        recyclerView.setHeaderColors(AppResources.getColor2(R.color.night_list_bg), AppResources.getColor2(R.color.night_group_bg));
        rootView2.setBackgroundColor(AppResources.getColor2(R.color.night_page_bg));
        tvDate.setTextColor(AppResources.getColor2(R.color.night_text));
        tvLunar.setTextColor(AppResources.getColor2(R.color.night_text));
        divider.setBackgroundColor(AppResources.getColor2(R.color.night_divider));
        separatorTop.setBackgroundColor(AppResources.getColor2(R.color.night_text));
        separatorBottom.setBackgroundColor(AppResources.getColor2(R.color.night_text_secondary));
        tvWeekday.setTextColor(AppResources.getColor2(R.color.night_text));
        tvSentence.setTextColor(AppResources.getColor2(R.color.night_text));
        tvAuthor.setTextColor(AppResources.getColor2(R.color.night_text_secondary));
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initAdapterExtras() {
        // Inflated with a null parent because it becomes the adapter's header rather than a child
        // of a container here.
        rootView2 = inflater.inflate(R.layout.header_main_list, null);
        divider = rootView2.findViewById(R.id.view_line);
        tvSentence = rootView2.findViewById(R.id.tv_sentence);
        tvSentence.setOnClickListener(this);
        tvAuthor = rootView2.findViewById(R.id.tv_author);
        tvDate = rootView2.findViewById(R.id.tv_date);
        separatorTop = rootView2.findViewById(R.id.line_top);
        separatorBottom = rootView2.findViewById(R.id.line_bottom);
        tvLunar = rootView2.findViewById(R.id.tv_lunar);
        tvWeekday = rootView2.findViewById(R.id.tv_week);
        tvWeekday.setOnClickListener(this);
        tvLunar.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvAuthor.setOnClickListener(this);
        adapter.setHeaderView(rootView2);
        StickyHeaderDecoration decoration = new StickyHeaderDecoration();
        // The hosting context must implement OnHeaderChangedListener and, for the scroll callback
        // below, OnScrollProgressListener; otherwise these casts throw ClassCastException.
        decoration.setListener((StickyHeaderDecoration.OnHeaderChangedListener) context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The progress is (measured height - current bottom) / measured height. For a 200
                // px header whose bottom sits at 150, this gives (200 - 150) / 200 = 0.25; a fully
                // shown header gives 0, and a bottom of 0 gives 1.
                super.onScrolled(recyclerView, dx, dy);
                // Reports how far the header has scrolled out of view.
                ((OnScrollProgressListener) context).onScrollProgress(recyclerView,
                        (float) (rootView2.getMeasuredHeight() - rootView2.getBottom()) / rootView2.getMeasuredHeight());
            }
        });
        recyclerView.addItemDecoration(decoration);
        DiaryListAdapter listAdapter = (DiaryListAdapter) this.adapter;
        // Opening a swipe menu only logs an event; closing one does nothing.
        listAdapter.menuChangeListener = new SwipeItemLayout.SwipeListener() {
            @Override
            public void onMenuClosed() {

            }

            @Override
            public void onMenuOpened() {
                EventLogger.logEvent(context, "homepage_slip");
            }
        };
        // A delete from the swipe menu asks for confirmation first. The dialog's negative button
        // is labelled delete and the positive one cancel, so only the negative listener removes
        // the diary.
        listAdapter.deleteListener = new DiaryListAdapter.OnDeleteClickListener() {
            // The button sits two levels inside the SwipeItemLayout, so the grandparent check
            // finds the row to close. The position is the one captured when the button was tapped,
            // and a null item at that position aborts without removing anything.
            private void confirmDelete(View view, int position, View dialogView) {
                if (view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    SwipeItemLayout swipeItemLayout = (SwipeItemLayout) view.getParent().getParent();
                    swipeItemLayout.close();
                }
                Diary diary = adapter.getItem(position);
                if (diary == null)
                    return;
                // The presenter is told first, while the diary is still at this position, before
                // removeChildAt shifts the later items down.
                presenter.onDiaryChanged(diary, position);
                adapter.removeChildAt(position);
                recyclerView.notifyDataSetChanged();
                EventLogger.logEvent(context, "homepage_slip_delete");
            }

            @Override
            void onDeleteClick(View view, int position) {
                if (view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    SwipeItemLayout swipeItemLayout = (SwipeItemLayout) view.getParent().getParent();
                    swipeItemLayout.close();
                }
                new BaseDialog.Builder(context).setTitle(R.string.delete_diary).setMessageRes(R.string.delete_diary_tip).
                        setNegativeListener(view1 -> confirmDelete(view, position, view1)).
                        setNegativeText(R.string.delete).setPositiveText(R.string.cancel).
                        setTextColor(AppResources.getColor2(R.color.warn_text)).create().setNightMode(isMember).show();
            }
        };
        // Closes the swipe row, then binds the diary and its position into the shared category
        // dialog; the move itself completes in onCategorySelected.
        listAdapter.moreListener = new DiaryListAdapter.OnMoreClickListener() {
            @Override
            void onMoreClick(View view, int position) {
                if (view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    SwipeItemLayout swipeItemLayout = (SwipeItemLayout) view.getParent().getParent();
                    swipeItemLayout.close();
                }
                Diary diary = adapter.getItem(position);
                if (diary == null)
                    return;
                moveDialog.bindDiary(diary, position);
                moveDialog.show();
            }
        };
        // A diary with id "-1" opens DetailActivity and any other opens DiaryDetailActivity; the
        // second log event carries one of two labels chosen by presenter.isSelectionMode().
        listAdapter.itemClickListener = new DiaryListAdapter.OnItemClickListener() {
            @Override
            void onItemClick(View view, int position) {
                Diary diary = adapter.getItem(position);
                if (diary == null)
                    return;
                if ("-1".equals(diary.getDiaryId())) {
                    DetailActivity.start(context, diary);
                } else {
                    DiaryDetailActivity.start(context, diary);
                }
                EventLogger.logEvent(context, "diary_details_count");
                EventLogger.logEvent(context, "homepage_diary", presenter.isSelectionMode() ? "会员" : "非会员");
            }
        };
        listAdapter.itemLongClickListener = new DiaryListAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position, long id) {
                // The listener is attached only once, when the dialog is first built, so it keeps
                // using this fragment's presenter, adapter and dialogs from then on.
                if (actionDialog == null) {
                    actionDialog = new SelectActionDialog(context);
                    actionDialog.setListener(new SelectActionDialog.OnActionListener() {
                        // The same removal as the swipe delete path, but without closing a swipe
                        // row or logging an event.
                        private void confirmDelete(Diary diary, int position, View view) {
                            presenter.onDiaryChanged(diary, position);
                            adapter.removeChildAt(position);
                            recyclerView.notifyDataSetChanged();
                        }

                        @Override
                        public void onMove(Diary diary, int position) {
                            moveDialog.bindDiary(diary, position);
                            moveDialog.show();
                        }

                        @Override
                        public void onDelete(Diary diary, int position) {
                            new BaseDialog.Builder(context).setTitle(R.string.delete_diary).setMessageRes(R.string.delete_diary_tip).
                                    setNegativeListener(view1 -> confirmDelete(diary, position, view1)).
                                    setNegativeText(R.string.delete).setPositiveText(R.string.cancel).
                                    setTextColor(AppResources.getColor2(R.color.warn_text)).create().setNightMode(isMember).show();
                        }
                    });
                }
                Diary diary = adapter.getItem(position);
                if (diary == null)
                    return false;
                actionDialog.setDiary(diary, position);
                actionDialog.setNightMode(isMember);
                actionDialog.show();
                // Returns false in every case, so the long press is reported as not consumed.
                return false;
            }
        };
    }

    @Override
    protected void initData() {
        // The header dates are filled even when presenter is null; only the presenter start, the
        // refresh and the category notice depend on it.
        tvDate.setText(DateUtils.getIsoDate(DateUtils.getCurrentDateTime()));
        tvLunar.setText(DateUtils.getLunarDate());
        if (presenter == null) return;
        presenter.start();
        // Posted to the refresh layout's message queue, so the spinner and reload run after the
        // current setup pass finishes.
        refreshLayout.post(this::startRefresh);
        CategoryTracker.notifyChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();
        applyStatusBarPadding();
        // This registration is paired with the unregister in onDestroy; onEventMainThread receives
        // events only between the two.
        EventBus.getDefault().register(this);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The dialog gets one listener for its whole lifetime; the callbacks that take a diary
        // receive the diary and position passed to bindDiary before show.
        moveDialog = new CategoryDialog(context, "首页");
        moveDialog.setListener(new CategoryDialog.CategoryListener() {
            @Override
            public void onCategoryCreated(Category category) {
                CategoryTracker.notifyChanged();
            }

            @Override
            public void onCategoryPicked(Category category) {
                moveDialog.dismiss();
                CategoryTracker.notifyChanged();
            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int position) {
                // A null category shows a toast and leaves the diary unchanged. Otherwise only the
                // diary's colour hex is copied and its row redrawn, if the position is still in
                // range.
                if (category == null) {
                    ToastUtils.showToastTextFallback(context, "分类已存在");
                    return;
                }
                diary.setCategoryColorHex(category.getColorHex());
                adapter.notifyItemIfInRange(position);
                CategoryTracker.notifyChanged();
            }

            @Override
            public void onOrderChanged() {
            }

            @Override
            public void onCategorySelected(Category category, Diary diary, int position) {
                // The presenter performs the move first, and then the row is redrawn so its
                // indicator can show the new category's colour.
                presenter.onDiaryMoved(category, diary, position);
                moveDialog.dismiss();
                adapter.notifyItemIfInRange(position);
                EventLogger.logEvent(context, "homepage_slip_move");
            }

            @Override
            public void onCategoryDeleted(Category category, Diary diary, int position) {
                // Only when the deleted category is the one this diary belongs to is the presenter
                // told and the row redrawn; for any other category only the event is logged.
                if (diary == null || category == null)
                    return;
                if (category.getId().equals(diary.getCategoryId())) {
                    presenter.onDiaryDeleted(diary);
                    adapter.notifyItemIfInRange(position);
                }
                EventLogger.logEvent(context, "homepage_slip_move");
            }
        });
    }

    @Override
    public void showSentence(Sentence sentence) {
        if (isActivityGone()) return;
        tvSentence.setText(sentence.getSentence());
        tvAuthor.setText(sentence.getAuthor());
    }

    @Override
    public void reloadData() {
        // Adds a category change notice after the base reload.
        super.reloadData();
        CategoryTracker.notifyChanged();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Uses the same routing and logging as the adapter's itemClickListener; a null item at the
        // position aborts.
        Diary diary = adapter.getItem(position);
        if (diary == null)
            return;
        if ("-1".equals(diary.getDiaryId())) {
            DetailActivity.start(context, diary);
        } else {
            DiaryDetailActivity.start(context, diary);
        }
        EventLogger.logEvent(context, "diary_details_count");
        EventLogger.logEvent(context, "homepage_diary", presenter.isSelectionMode() ? "会员" : "非会员");
    }

    @Override
    public void onClick(View v) {
        // The date, lunar and weekday texts open the calendar. The author and sentence texts open
        // SentenceActivity with the presenter's current sentence, which requires presenter to be a
        // MainPresenter.
        switch (v.getId()) {
            case R.id.tv_date:
            case R.id.tv_lunar:
            case R.id.tv_week:
                EventLogger.logEvent(context, "home_calendar_click_count");
                CalendarActivity.start(context);
                break;
            case R.id.tv_author:
            case R.id.tv_sentence:
                EventLogger.logEvent(context, "homepage_passage", presenter.isSelectionMode() ? "会员" : "非会员");
                SentenceActivity.start(context, ((MainPresenter) presenter).sentence);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // Events are dropped once isActivityGone() is true or while no presenter exists. Type 1
        // asks the presenter to refresh and type 2 reloads data. Type 500 re-reads the theme
        // preference, recolours the header and dialog, and has the adapter rebind its rows. Other
        // types are ignored.
        if (isActivityGone()) return;
        if (presenter == null) {
            return;
        }
        switch (event.getType()) {
            case 1:
                presenter.onRefresh();
                break;
            case 2:
                reloadData();
                break;
            case 500:
                isMember = AppPrefs.getInstance().shouldUseDarkTheme();
                if (isMember) {
                    applyDarkTheme();
                } else {
                    applyLightTheme();
                }
                ((DiaryListAdapter) adapter).refreshMemberStatus();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // tvWeekday is created in initAdapterExtras, so this guard skips updating before the
        // header exists; the weekday text is set only here, not in initData.
        if (tvWeekday == null)
            return;
        tvWeekday.setText(DateUtils.getChineseWeekday(DateUtils.getCurrentWeekday()));
        tvDate.setText(DateUtils.getIsoDate(DateUtils.getCurrentDateTime()));
        tvLunar.setText(DateUtils.getLunarDate());
    }

    @Override
    public void showEmptyState() {
        // Only scrolls to the top; mLinearEmpty is left to showGroupedDiaries.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void showGroupedDiaries(LinkedHashMap<String, List<Diary>> dataMap, List<String> keyList) {
        // Replaces the grouped data and redraws the list, then sets the footer to state 5 when the
        // AES preference is on and to state 1 otherwise. The empty view is shown only when the
        // adapter holds no items, and onComplete runs whenever the first check passes.
        if (isActivityGone()) return;
        adapter.setData(dataMap, keyList);
        recyclerView.notifyDataSetChanged();
        if (AppPrefs.getInstance().isAesEnabled()) {
            adapter.setFooterState(5, true);
        } else {
            adapter.setFooterState(1, true);
        }
        if (adapter.getItems().size() == 0) {
            mLinearEmpty.setVisibility(View.VISIBLE);
        } else {
            mLinearEmpty.setVisibility(View.GONE);
        }
        onComplete();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new FastScrollManger(context);
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Finishes the load state through onComplete and leaves any data already shown in place.
     */
    public void onLoadFailed() {
        onComplete();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected GroupAdapter<String, Diary> createAdapter() {
        return new DiaryListAdapter(context);
    }

    /**
     * Implemented by the host context, which receives the header scroll fraction computed in
     * initAdapterExtras.
     */
    public interface OnScrollProgressListener {
        void onScrollProgress(RecyclerView recycler, float progress);
    }

}
