/*
 * Binds CalendarActivity's annotated view fields and its click handler to views found under the
 * given root, and unbind undoes every binding. Each lookup is required, so a layout lacking one of
 * the ids fails at construction, and the typed lookups also check the view's class. The three
 * clickable views all forward to the activity's single onClick, which tells them apart by id. They
 * are kept in fields so unbind can detach their listeners.
 */
package com.drasatro.moji.view.calendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.group.GroupRecyclerView;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

public class CalendarActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks the bindings as cleared.
   */
  private CalendarActivity target;

  private View viewExpand;

  private View viewReturn;

  private View viewCreate;

  public CalendarActivity_ViewBinding(final CalendarActivity target, View source) {
    this.target = target;

    View view;
    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mCalendarView'", CalendarView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", GroupRecyclerView.class);
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'mTextDate'", TextView.class);
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
    target.mLinearBottom = Utils.findRequiredView(source, R.id.linear_bottom, "field 'mLinearBottom'");
    target.mCalendarLayout = Utils.findRequiredViewAsType(source, R.id.calendarLayout, "field 'mCalendarLayout'", CalendarLayout.class);
    target.mImageExpand = Utils.findRequiredViewAsType(source, R.id.img_expand, "field 'mImageExpand'", ImageView.class);
    target.mLinearEmpty = Utils.findRequiredViewAsType(source, R.id.linear_empty, "field 'mLinearEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_date, "method 'onClick'");
    viewExpand = view;
    // ButterKnife's debouncing listener drops further clicks until it re-enables itself, then
    // passes the clicked view to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_back, "method 'onClick'");
    viewReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_create, "method 'onClick'");
    viewCreate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CalendarActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCalendarView = null;
    target.mRecyclerView = null;
    target.mTextDate = null;
    target.mLine = null;
    target.mLinearBottom = null;
    target.mCalendarLayout = null;
    target.mImageExpand = null;
    target.mLinearEmpty = null;

    // Listeners are removed because each one holds the activity through target.
    viewExpand.setOnClickListener(null);
    viewExpand = null;
    viewReturn.setOnClickListener(null);
    viewReturn = null;
    viewCreate.setOnClickListener(null);
    viewCreate = null;
  }
}
