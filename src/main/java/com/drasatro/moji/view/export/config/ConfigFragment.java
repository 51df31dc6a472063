/*
 * Export settings page where the user picks a date range, a category and a sort order, sees how
 * many diaries match, and starts a PDF export. The range and category live in a
 * DiaryExportPresenter (exportParams). Its loadDiaries reports back through onDiariesLoaded, which
 * shows the count on the export button. The date range and sort order are saved in AppPrefs and
 * read back when the page is built; initViews reads the sort flag that initData uses for the sort
 * label. The export button hands the range, category, sort flag and the page's ExportWebView to
 * DiaryExporter.
 */
package com.drasatro.moji.view.export.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import exportcontract.DiaryExportView;
import mvp.base.BasePresenter2;
import com.drasatro.moji.model.PDF;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.view.export.service.DiaryExporter;
import com.drasatro.moji.view.export.service.ExportWebView;

import java.util.List;

import ui.BaseFragment;

import app.util.AppPrefs;
import app.util.EventLogger;
import app.util.ToastUtils;

import app.category2.CategoryDialog;

@SuppressLint("NonConstantResourceId")
public class ConfigFragment extends BaseFragment implements View.OnClickListener, DiaryExportView {

  @BindView(R.id.text_export)
  TextView mTextExport;

  @BindView(R.id.text_start_date)
  TextView mTextStartDate;

  @BindView(R.id.text_end_date)
  TextView mTextEndDate;

  @BindView(R.id.text_category)
  TextView mTextCategory;

  @BindView(R.id.sort_option)
  TextView mTextSort;

  @BindView(R.id.export_view)
  ExportWebView mDetailViewExport;

  private DatePickerDialog datePickerDialog;
  private CategoryDialog categoryDialog;
  /**
   * Holds the chosen range and category; the dialogs' callbacks and the export button read and
   * write its fields directly.
   */
  private DiaryExportPresenter exportParams;
  private SortActionDialog sortDialog;
  /**
   * True means descending order; setSortOrder keeps it equal to the AppPrefs flag.
   */
  private boolean sortDescending;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_export_config;
  }

  @Override
  protected void initData() {
    exportParams = new DiaryExportPresenter(this);
    exportParams.startDate = AppPrefs.getInstance().getEstValue();
    exportParams.endDate = AppPrefs.getInstance().getEetValue();
    // Saved dates are shown with "-" turned into "/", the form the date picker produces, so values
    // saved by applyDateRange pass through unchanged.
    mTextStartDate.setText(exportParams.startDate.replace("-", "/"));
    mTextEndDate.setText(exportParams.endDate.replace("-", "/"));
    // Loads for the restored range; the result arrives in onDiariesLoaded.
    exportParams.loadDiaries();
    mTextSort.setText(sortDescending ? R.string.export_desc : R.string.export_asc);
    mTextExport.setBackgroundResource(isMember ? R.drawable.export_btn_member : R.drawable.export_btn_locked);
  }

  @Override
  protected void initViews() {
    sortDescending = AppPrefs.getInstance().isExportSortDesc();
    // The confirm listener runs only after the picker holds both dates with the start not after
    // the end, so applyDateRange can read them directly.
    datePickerDialog = new DatePickerDialog(context).setDialogTitle(R.string.select_start_date)
        .setCancelText(R.string.cancel).setConfirmListener(view -> applyDateRange(view));
    categoryDialog = new CategoryDialog(context, "", true);
    categoryDialog.setListener(new CategoryDialog.CategoryListener() {
      @Override
      public void onCategorySelected(Category category, Diary currDiary, int position) {
        categoryDialog.dismiss();
      }

      @Override
      public void onCategoryCreated(Category category) {

      }

      @Override
      public void onCategoryApplied(Category category, Diary currDiary, int position) {

      }

      @Override
      public void onCategoryPicked(Category category) {
        // The picked category becomes the filter for both the diary count and the export.
        exportParams.selectedCategory = category;
        mTextCategory.setText(category.getName());
        categoryDialog.dismiss();
        exportParams.loadDiaries();
      }

      @Override
      public void onCategoryDeleted(Category category, Diary currDiary, int position) {
        if (currDiary != null) {
          categoryDialog.dismiss();
        }
      }

      @Override
      public void onOrderChanged() {

      }
    });
    categoryDialog.setHeaderTitle(R.string.category_list);
  }

  private void applyDateRange(View view) {
    // Picker dates are already "/"-separated, so they are shown without conversion.
    mTextStartDate.setText(datePickerDialog.startDate);
    mTextEndDate.setText(datePickerDialog.endDate);
    exportParams.startDate = datePickerDialog.startDate;
    exportParams.endDate = datePickerDialog.endDate;
    exportParams.loadDiaries();

    // Saved so the next initData starts from this range.
    AppPrefs.getInstance().setEstValue(exportParams.startDate);
    AppPrefs.getInstance().setEetValue(exportParams.endDate);
  }

  @OnClick({
      R.id.date_option,
      R.id.btn_more,
      R.id.text_export,
      R.id.category_option,
      R.id.sort_container
  })
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.date_option:
        datePickerDialog.setDialogTitle(R.string.select_start_date);
        datePickerDialog.show();
        break;
      case R.id.btn_more:
        ToastUtils.showToastTextFallback(context, "更多纸张正在加紧开发中");
        break;
      case R.id.text_export:
        // Without a start date no export is started and nothing is logged.
        if (TextUtils.isEmpty(exportParams.startDate)) {
          break;
        }
        EventLogger.logEvent(context, "pdf_click_count");
        DiaryExporter.startExport(
            mDetailViewExport,
            exportParams.startTimestamp(),
            exportParams.endTimestamp(),
            exportParams.selectedCategory,
            sortDescending
        );
        break;
      case R.id.category_option:
        categoryDialog.show();
        break;
      case R.id.sort_container:
        // Built once and reused; its icons come from the saved flag at construction and afterwards
        // only from its own clicks.
        if (sortDialog == null) {
          sortDialog = new SortActionDialog(context);
          sortDialog.setOnSortChangedListener(this::setSortOrder);
        }
        sortDialog.show();
        break;
    }
  }

  private void setSortOrder(boolean desc) {
    mTextSort.setText(desc ? R.string.export_desc : R.string.export_asc);
    sortDescending = desc;
    // Saved so SortActionDialog and initViews read the same order next time.
    AppPrefs.getInstance().setExportSortDesc(desc);
  }

  @Override
  public void onDiariesLoaded(List<Diary> diaries) {
    // The presenter may answer after the activity is gone, when the views must not be touched.
    if (isActivityGone()) return;
    // The export button's text becomes the number of matching diaries.
    mTextExport.setText(String.format("共%s篇", diaries.size()));
    mTextStartDate.setText(exportParams.startDate.replaceAll("-", "/"));
    mTextEndDate.setText(exportParams.endDate.replaceAll("-", "/"));
  }

  @Override
  public void onPdfCreated(PDF pdfFile) {
  }

  /**
   * The presenter is kept in exportParams when it is made, so the one passed here is not needed.
   */
  @Override
  public void setPresenter(BasePresenter2 presenter) {
  }

  public static ConfigFragment newInstance() {
    return new ConfigFragment();
  }

}
