/*
 * Binds ConfigFragment's view fields to its layout and sends clicks from five views to the
 * fragment's onClick, each through a debouncing listener that drops rapid repeat clicks. The
 * clickable views are kept in this object's own fields so unbind can detach their listeners.
 * unbind also nulls the fragment's view fields. It works once: the target is cleared first, so a
 * second call throws IllegalStateException.
 */
package com.drasatro.moji.view.export.config;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.view.export.service.ExportWebView;

public class ConfigFragment_ViewBinding implements Unbinder {
  private ConfigFragment target;

  /**
   * These references let unbind remove click listeners; apart from text_export, the fragment has
   * no field for these views.
   */
  private View viewTextExport;
  private View viewDateOption;
  private View viewBtnMore;
  private View viewCategoryOption;
  private View viewSortContainer;

  public ConfigFragment_ViewBinding(final ConfigFragment target, View source) {
    this.target = target;

    View view;
    // text_export is both a field and a click target, so it is looked up once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.text_export, "field 'mTextExport' and method 'onClick'");
    // castView throws if the found view is not a TextView, naming the field in the message.
    target.mTextExport = Utils.castView(view, R.id.text_export, "field 'mTextExport'", TextView.class);
    viewTextExport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType throws when the layout lacks the id or the view has another type, so
    // a layout change surfaces here at bind time.
    target.mTextStartDate = Utils.findRequiredViewAsType(source, R.id.text_start_date, "field 'mTextStartDate'", TextView.class);
    target.mTextEndDate = Utils.findRequiredViewAsType(source, R.id.text_end_date, "field 'mTextEndDate'", TextView.class);
    target.mTextCategory = Utils.findRequiredViewAsType(source, R.id.text_category, "field 'mTextCategory'", TextView.class);
    target.mTextSort = Utils.findRequiredViewAsType(source, R.id.sort_option, "field 'mTextSort'", TextView.class);
    target.mDetailViewExport = Utils.findRequiredViewAsType(source, R.id.export_view, "field 'mDetailViewExport'", ExportWebView.class);
    view = Utils.findRequiredView(source, R.id.date_option, "method 'onClick'");
    viewDateOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "method 'onClick'");
    viewBtnMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.category_option, "method 'onClick'");
    viewCategoryOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sort_container, "method 'onClick'");
    viewSortContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views after unbinding.
    target.mTextExport = null;
    target.mTextStartDate = null;
    target.mTextEndDate = null;
    target.mTextCategory = null;
    target.mTextSort = null;
    target.mDetailViewExport = null;

    // Removing each listener stops clicks from reaching the fragment once bindings are cleared.
    viewTextExport.setOnClickListener(null);
    viewTextExport = null;
    viewDateOption.setOnClickListener(null);
    viewDateOption = null;
    viewBtnMore.setOnClickListener(null);
    viewBtnMore = null;
    viewCategoryOption.setOnClickListener(null);
    viewCategoryOption = null;
    viewSortContainer.setOnClickListener(null);
    viewSortContainer = null;
  }
}
