/*
 * Deprecated frame layout that inflates the detail_diary3 layout and reports the vertical scroll
 * offset of its inner DetailView.
 */
package com.drasatro.moji.view.detail3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.view.detail2.DetailView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DiaryDetailView extends FrameLayout {
  private DetailView detailView;
  private ImageView imageView;

  private List<Section> sections;

  public DiaryDetailView(Context context) {
    this(context, null);
  }

  public DiaryDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  /**
   * Both constructors end here; the layout is inflated and attached to this frame before the child
   * views are looked up by id.
   */
  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.detail_diary3, this, true);
    detailView = findViewById(R.id.detail_multi_section_diary_detail_webview_content);
    imageView = findViewById(R.id.detail_multi_section_diary_iv);
    sections = new ArrayList<>();
  }

  /**
   * Reads the inner DetailView's scrollY, which is set once the constructor has inflated the
   * layout.
   */
  public int getScrollPosition() {
    return detailView.getScrollY();
  }
}
