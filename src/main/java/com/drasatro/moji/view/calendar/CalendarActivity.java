/*
 * Shows a calendar whose days carry scheme dots and, below it, a grouped list of the selected
 * day's diaries. CalendarPresenter loads the dots and the day's diaries and answers through
 * showSchemeDates, showDiaries or showEmpty, each of which returns early once the activity is
 * destroyed. Swipe buttons and long presses on a row delete its diary or move it to another
 * category through the shared CategoryDialog; the presenter changes the data while the adapter is
 * updated in place. Tapping the date title toggles the year view, and EventBus events of type 1 or
 * 2 reload both the dots and the selected day.
 */
package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.view.detail3.DiaryDetailActivity;
import com.drasatro.moji.view.main.SelectActionDialog;
import com.drasatro.moji.view.main.StickyHeaderDecoration;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.widget.group.GroupRecyclerView;
import com.drasatro.moji.widget.swipe.SwipeItemLayout;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.category2.CategoryDialog;
import app.util.AppResources;
import app.util.DateUtils;
import app.util.EventLogger;

import mvp.base.BasePresenter2;
import mvp.CalendarView2;

/**
 * 日历视图
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnCalendarSelectListener, CalendarView2, CalendarView.OnYearChangeListener {

    /**
     * Bound by CalendarActivity_ViewBinding from the inflated layout and set back to null by its
     * unbind.
     */
    @BindView(R.id.calendarView)
    CalendarView mCalendarView;
    @BindView(R.id.recyclerView)
    GroupRecyclerView mRecyclerView;
    @BindView(R.id.text_date)
    TextView mTextDate;
    @BindView(R.id.line)
    View mLine;
    @BindView(R.id.linear_bottom)
    View mLinearBottom;
    @BindView(R.id.calendarLayout)
    CalendarLayout mCalendarLayout;
    @BindView(R.id.img_expand)
    ImageView mImageExpand;
    @BindView(R.id.linear_empty)
    LinearLayout mLinearEmpty;

    /**
     * Year used when the year view is opened from the date title. It starts at the calendar's
     * current year and onYearChange updates it, so reopening the view returns to the last year
     * shown.
     */
    private int currentYear;
    private CalendarPresenter presenter;
    private DiaryAdapter adapter;
    /**
     * Built on the first long press and reused afterwards, so its action listener is attached only
     * once.
     */
    private SelectActionDialog actionDialog;
    /**
     * Created in initViews and shared by the swipe move button and the long-press move action;
     * onEventMainThread checks whether it is showing before refreshing.
     */
    private CategoryDialog moveDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, CalendarActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar;
    }
    @Override
    protected void initData() {
        // 初始化时间
        currentYear = mCalendarView.getCurYear();
        mTextDate.setText(CalendarPresenter.toChineseDate(mCalendarView.getSelectedCalendar()));
        presenter = new CalendarPresenter(this);

        // Without a user the activity finishes before any loading starts or any calendar listener
        // is attached.
        if(presenter.user == null) {
            finish();
            return;
        }

        // 加载标记
        presenter.loadSchemeMap();
        // Loads the list for the initially selected day; later days are loaded from onCalendarSelect.
        presenter.loadDiariesOfDay(mCalendarView.getSelectedCalendar());

        // 监听切换日期
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);

        // In dark mode the backgrounds and week bar get dark-theme color resources, otherwise light
        // ones; both branches reuse one shared resource as the line colour.
        if(darkMode) {
            mCalendarView.setBackground(AppResources.getColor2(R.color.night_page_bg),
                    AppResources.getColor2(R.color.night_page_bg),
                    AppResources.getColor2(R.color.calendar_scheme));
            mCalendarView.setWeeColor(AppResources.getColor2(R.color.night_page_bg),
                    AppResources.getColor2(R.color.night_calendar_accent));
        } else {
            mCalendarView.setWeeColor(AppResources.getColor2(R.color.day_page_bg),
                    AppResources.getColor2(R.color.day_calendar_accent));
            mCalendarView.setBackground(AppResources.getColor2(R.color.day_page_bg),
                    AppResources.getColor2(R.color.day_page_bg),
                    AppResources.getColor2(R.color.calendar_scheme));
        }
    }


    @Override
    protected void initViews() {
        // Paired with the unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);

        setImmersive(false);

        // 日记列表
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiaryAdapter(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new StickyHeaderDecoration<>());

        // 删除
        adapter.onPreviewClickListener = new DiaryAdapter.PreviewClickListener() {

            // The tapped button sits two levels inside a SwipeItemLayout, whose menu is closed
            // before the dialog appears so the row is not left open. In the dialog the negative
            // button, labelled delete, runs deleteItem; the positive button, labelled cancel, has
            // no listener here.
            @Override
            public void onPreviewClick(View view, int position) {
                // 强制关闭删除按钮
                if(view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    ((SwipeItemLayout) view.getParent().getParent()).close();
                }

                // 删除
                new BaseDialog.Builder(CalendarActivity.this)
                        .setTitle(R.string.delete_diary)
                        .setMessageRes(R.string.delete_diary_tip)
                        .setNegativeListener(view12 -> deleteItem(position, view12))
                        .setNegativeText(R.string.delete)
                        .setTextColor(AppResources.getColor2(R.color.warn_text))
                        .setPositiveText(R.string.cancel)
                        .create().show();
            }

            // Reads the diary again by position when the delete is confirmed, and removes nothing
            // if none is there. The presenter is told first with the diary and position, then the
            // row is dropped from the adapter and the whole list is redrawn.
            private void deleteItem(int position, View view) {
                Diary diary = adapter.getItem(position);
                if(diary == null) return;

                // 删除数据
                presenter.deleteDiary(diary, position);

                // 更新列表
                adapter.removeChildAt(position);
                mRecyclerView.notifyDataSetChanged();

                // 统计
                EventLogger.logEvent(getApplicationContext(), "calendar_slip_delete");
            }
        };

        // 移动日记
        adapter.onEditClickListener = new DiaryAdapter.EditClickListener() {
            @Override
            public void onEditClick(View view, int position) {
                // 强制关闭删除按钮
                if(view.getParent() != null && view.getParent().getParent() instanceof SwipeItemLayout) {
                    ((SwipeItemLayout) view.getParent().getParent()).close();
                }

                // Nothing happens when no diary is at the position. Otherwise the dialog keeps the
                // position and hands it back in onCategorySelected and onCategoryDeleted so that
                // row can be refreshed. Unlike the long-press move, this path also posts the diary
                // on the default EventBus.
                Diary diary = adapter.getItem(position);
                if(diary == null) return;

                // 显示移动视图
                moveDialog.bindDiary(diary, position);
                moveDialog.show();

                // 通知
                EventBus.getDefault().post(diary);
            }
        };

        // 监听
        adapter.swipeMenuChangeListener = new SwipeItemLayout.SwipeListener() {
            @Override
            public void onMenuClosed() {

            }

            @Override
            public void onMenuOpened() {
                EventLogger.logEvent(getApplicationContext(), "calendar_slip");
            }
        };

        // 点击日记记录
        adapter.onItemClickListener = new DiaryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Diary diary = adapter.getItem(position);
                if(diary == null) return;
                // Opens the detail screen together with the day currently selected in the
                // calendar.
                DiaryDetailActivity.startWithCalendar(CalendarActivity.this, diary, mCalendarView.getSelectedCalendar());
                // 统计
                EventLogger.logEvent(getApplicationContext(), "calendar_diary", presenter.isLoggedIn() ? "会员" : "非会员");
            }
        };

        // 长按日记记录
        adapter.onItemLongClickListener = new DiaryAdapter.ItemLongClickListener() {
            // The dialog and its listener are built once; each later long press only rebinds the
            // diary and position before showing it.
            @Override
            public boolean onItemLongClick(View view, int position, long id) {
                // 操作面板
                if(actionDialog == null) {
                    actionDialog = new SelectActionDialog(CalendarActivity.this);
                    actionDialog.setListener(new SelectActionDialog.OnActionListener() {
                        // Reuses the shared move dialog; the chosen category arrives in
                        // onCategorySelected.
                        @Override
                        public void onMove(Diary diary, int position) {
                            moveDialog.bindDiary(diary, position); // 移动分类
                            moveDialog.show();
                        }

                        @Override
                        public void onDelete(Diary diary, int position) {
                            new BaseDialog.Builder(CalendarActivity.this)
                                    .setTitle(R.string.delete_diary)
                                    .setMessageRes(R.string.delete_diary_tip)
                                    .setNegativeListener(view -> confirmDelete(diary, position, view))
                                    .setNegativeText(R.string.delete)
                                    .setPositiveText(R.string.cancel)
                                    .setTextColor(AppResources.getColor2(R.color.warn_text))
                                    .create()
                                    .setNightMode(darkMode)
                                    .show();
                        }

                        // Uses the diary and position captured when the action dialog was shown,
                        // rather than reading the adapter again as deleteItem does.
                        private void confirmDelete(Diary diary, int position, View view) {
                            // 删除数据并更新列表
                            presenter.deleteDiary(diary, position);
                            adapter.removeChildAt(position);
                            mRecyclerView.notifyDataSetChanged();
                        }
                    });
                }

                Diary diary = adapter.getItem(position);
                if(diary == null) return false;

                actionDialog.setDiary(diary, position);
                actionDialog.setNightMode(darkMode);
                actionDialog.show();
                return false;
            }
        };

        // 初始化移动视图
        moveDialog = new CategoryDialog(this, "");
        // One listener serves both move paths and decides what each dialog callback means for the
        // bound diary.
        moveDialog.setListener(new CategoryDialog.CategoryListener() {
            // Only closes the dialog; no diary is moved here.
            @Override
            public void onCategoryPicked(Category category) {
                // 关闭视图
                moveDialog.dismiss();
            }

            // The presenter moves the diary first. The dialog then closes, the adapter is asked to
            // refresh the row at the bound position, and the dots are reloaded.
            @Override
            public void onCategorySelected(Category category, Diary diary, int position) {
                // 移动日记到分类
                presenter.moveDiaryToCategory(category, diary, position);
                // 关闭视图
                moveDialog.dismiss();
                // 刷新数据
                adapter.notifyItemIfInRange(position);
                // 更新点点
                presenter.loadSchemeMap();

                // 统计
                EventLogger.logEvent(getApplicationContext(), "calendar_slip_move");
            }
            @Override
            public void onCategoryCreated(Category category) {
            }
            @Override
            public void onOrderChanged() {
            }
            @Override
            public void onCategoryDeleted(Category category, Diary diary, int position) {
                // Acts only when the deleted category is the one the bound diary belongs to. For
                // example, deleting category B while the diary is in A leaves both the diary and
                // the dialog as they are. Otherwise the diary is uncategorized, the dialog closed
                // and the row refreshed.
                if(diary == null || category == null || !category.getId()
                        .equals(diary.getCategoryId())) return;
                // 修复分类
                presenter.uncategorizeDiary(diary);
                // 关闭视图
                moveDialog.dismiss();
                // 刷新
                adapter.notifyItemIfInRange(position);
            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int position) {

            }
        });
    }



    @OnClick({R.id.ll_date, R.id.calendar_back, R.id.calendar_create})
    @Override
    public void onClick(View v) {
        // All three bound views share this handler, which branches on the clicked view's id.
        switch (v.getId()) {
            case R.id.calendar_back:
                EventLogger.logEvent(getApplicationContext(), "calendar_return");
                finish();
                break;
            case R.id.calendar_create:
                EventLogger.logEvent(getApplicationContext(), "calendar_create");
                // Starts writing a diary for the day selected in the calendar.
                WriteActivityH5V2.startWithCalendar(this, mCalendarView.getSelectedCalendar());
                break;
            case R.id.ll_date:
                // When the year view is hidden the calendar switches to the year view of
                // currentYear and hides the bottom bar and divider; otherwise it is closed, leaving
                // the bottom bar to be restored in onCalendarSelect when a date is picked.
                if(!mCalendarView.isYearSelectLayoutVisible()) { // 点击返回年视图
                    mTextDate.setText(DateUtils.formatChineseYear(currentYear, 1));
                    mImageExpand.setImageResource(R.mipmap.arrow_expand_down);
                    EventLogger.logEvent(getApplicationContext(), "calendar_year");
                    mCalendarView.showYearSelectLayout(currentYear);
                    mLinearBottom.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                } else {
                    mCalendarView.closeYearSelectLayout();
                }
                break;
        }
    }

    /**
     * Runs for each chosen date. It restores the bottom bar and divider that the year view hides,
     * turns the arrow back up and asks the presenter for that day, whose diaries come back through
     * showDiaries or showEmpty.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean block) {
        EventLogger.logEvent(this, "calendar_date");
        mTextDate.setText(CalendarPresenter.toChineseDate(calendar));

        mLinearBottom.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        mTextDate.setText(CalendarPresenter.toChineseDate(calendar));

        // 加载日期
        presenter.loadDiariesOfDay(calendar);

        mImageExpand.setImageResource(R.mipmap.arrow_expand_up);
    }
    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void setPresenter(BasePresenter2 presenter) {

    }

    @Override
    public void onYearChange(int year) {
        // While the year view scrolls, the title shows the year; a later date selection replaces
        // it with the full date.
        currentYear = year;
        mTextDate.setText(DateUtils.formatChineseYear(year, 1));
    }

    @Override
    public void showSchemeDates(Map<String, Calendar> schemeDateMap) {
        // Presenter results are dropped once the activity is destroyed.
        if(isDestroyed()) return;
        mCalendarView.setSchemeDate(schemeDateMap);
    }



    @Override
    public void showEmpty() {
        if(isDestroyed()) return;
        // Empties the adapter before showing the empty layout, so no rows from the previously
        // shown day remain.
        adapter.clear();
        mRecyclerView.notifyDataSetChanged();
        mLinearEmpty.setVisibility(View.VISIBLE);
    }
    @Override
    public void showDiaries(LinkedHashMap<String, List<Diary>> diariesMap, List<String> groupKeys) {
        if(isDestroyed()) return;
        adapter.setData(diariesMap, groupKeys);
        mRecyclerView.notifyDataSetChanged();
        // Hides the empty layout that an earlier showEmpty may have left visible.
        mLinearEmpty.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // Events are ignored after destruction and before the presenter exists. Type 1 always
        // reloads the dots and the selected day. Type 2 does the same unless the move dialog is
        // missing or showing. Any other type does nothing.
        if(isDestroyed() || presenter == null) return;
        switch(event.getType()) {
            case 1:
                presenter.loadSchemeMap();
                presenter.loadDiariesOfDay(mCalendarView.getSelectedCalendar());
                break;
            case 2:
                if(moveDialog == null || moveDialog.isShowing()) return; // 移动分类时不要刷新
                if(presenter != null) {
                    presenter.loadSchemeMap();
                    presenter.loadDiariesOfDay(mCalendarView.getSelectedCalendar());
                }
                break;
        }
    }
}
