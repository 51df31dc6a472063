package com.drasatro.moji.view.calendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.widget.group.GroupRecyclerView;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

/**
 * Binds the activity's views by id and routes the three clickable views to onClick.
 */
public class CalendarActivity_ViewBinding implements Unbinder {
  private CalendarActivity target;

  private View viewExpand;

  private View viewReturn;

  private View viewCreate;

  public CalendarActivity_ViewBinding(final CalendarActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its view is missing from the layout, so the ids here must match the
    // activity's @BindView and @OnClick ids.
    target.mCalendarView = Utils.findRequiredViewAsType(source, 2131296409, "field 'mCalendarView'", CalendarView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, 2131296879, "field 'mRecyclerView'", GroupRecyclerView.class);
    target.mTextDate = Utils.findRequiredViewAsType(source, 2131297055, "field 'mTextDate'", TextView.class);
    target.mLine = Utils.findRequiredView(source, 2131296677, "field 'mLine'");
    target.mLinearBottom = Utils.findRequiredView(source, 2131296696, "field 'mLinearBottom'");
    target.mCalendarLayout = Utils.findRequiredViewAsType(source, 2131296408, "field 'mCalendarLayout'", CalendarLayout.class);
    target.mImageExpand = Utils.findRequiredViewAsType(source, 2131296624, "field 'mImageExpand'", ImageView.class);
    target.mLinearEmpty = Utils.findRequiredViewAsType(source, 2131296711, "field 'mLinearEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, 2131296713, "method 'onClick'");
    viewExpand = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap cannot, for example, open
    // the write screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296359, "method 'onClick'");
    viewReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296370, "method 'onClick'");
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
    // unbind may run only once; a second call throws.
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

    // Listeners are removed before the references are dropped, so the views no longer point at the
    // activity.
    viewExpand.setOnClickListener(null);
    viewExpand = null;
    viewReturn.setOnClickListener(null);
    viewReturn = null;
    viewCreate.setOnClickListener(null);
    viewCreate = null;
  }
}
