/*
 * Binds the reminder screen's views to its activity. The constructor finds the switch, time
 * picker, label and time row by id, and gives the close and toggle buttons debouncing listeners
 * that call the activity's onClick. unbind clears every field and listener, and throws if run
 * twice.
 */
package com.drasatro.moji.view.alert;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.toggle.SwitchButton;

public class AlertActivity_ViewBinding implements Unbinder {
  private AlertActivity target;

  private View closeView;

  private View alertToggleView;

  public AlertActivity_ViewBinding(final AlertActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has another type, so the layout must
    // hold all four views with these classes.
    target.mSwitchAlert = Utils.findRequiredViewAsType(source, R.id.switch_alert, "field 'mSwitchAlert'", SwitchButton.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.time_view, "field 'mTimeView'", TimeView.class);
    target.mTextAlertTime = Utils.findRequiredViewAsType(source, R.id.text_alert_time, "field 'mTextAlertTime'", TextView.class);
    target.mLinearTime = Utils.findRequiredViewAsType(source, R.id.linear_time, "field 'mLinearTime'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_alert_toggle, "method 'onClick'");
    alertToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AlertActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent before the fields are nulled.
    this.target = null;

    target.mSwitchAlert = null;
    target.mTimeView = null;
    target.mTextAlertTime = null;
    target.mLinearTime = null;

    // Removing the listeners drops their captured reference to the activity.
    closeView.setOnClickListener(null);
    closeView = null;
    alertToggleView.setOnClickListener(null);
    alertToggleView = null;
  }
}
