/*
 * Lets the user pick the editor's default text style and shows the result on a sample paragraph in
 * mTextPre. Each choice is written straight to AppPrefs. refreshPreview then rebuilds the sample
 * from those stored values alone, so the preferences are the only state the preview reads.
 * initViews fills the two horizontal pickers (colors from FontColorAdapter2, sizes from
 * FontSizeAdapter) and marks the stored choices, while initData applies the stored alignment and
 * draws the preview. Style icons are tinted colorPrimary when their style is on and normalColor
 * when it is off; onClick handles the toggles, the alignment cycle, going back and resetting to
 * defaults.
 */
package com.drasatro.moji.view.write.defaultstyle;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import gallery.GridSpacingDecoration;

/**
 * 编辑器样式
 */
@SuppressLint("NonConstantResourceId")
public class DefaultEditStyleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tint for the icon of a style that is off; set in initViews from the night or day icon tint,
     * and 0 until then.
     */
    private int normalColor = 0;
    @BindView(R.id.mTextPre)
    TextView mTextPre;
    @BindView(R.id.mRecyclerViewColor)
    RecyclerView mRecyclerViewColor;
    @BindView(R.id.mRecyclerViewSize)
    RecyclerView mRecyclerViewSize;
    @BindView(R.id.mImageAlign)
    ImageView mImageAlign;
    @BindView(R.id.mImageIndent)
    ImageView mImageIndent;
    @BindView(R.id.mImageBold)
    ImageView mImageBold;
    @BindView(R.id.mImageItalic)
    ImageView mImageItalic;
    @BindView(R.id.mImageUnderline)
    ImageView mImageUnderline;
    @BindView(R.id.mImageDel)
    ImageView mImageDel;

    /**
     * Created in initViews; the pick callbacks and the reset branch use them afterwards.
     */
    private FontColorAdapter2 colorAdapter;
    private FontSizeAdapter sizeAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_edit_style;
    }

    /**
     * Rebuilds the sample text from AppPrefs on every call, replacing the previous text. Each
     * enabled style becomes a span, and the size and color spans cover the whole text. Icons of
     * enabled styles are tinted colorPrimary here, but icons of disabled styles are not touched,
     * so clearing those tints is left to onClick and the reset branch.
     */
    private void refreshPreview() {
        // Two full-width spaces (U+3000) open each paragraph to show the indent; the plain version
        // below has the same text without them, so span offsets differ between the two strings.
        String content = "\u3000\u3000墨记\n\u3000\u3000一款简洁优雅、强大易用的日记、笔记软件，丰富细致的排版功能，一键创作精美笔记。";

        if (!AppPrefs.getInstance().isEditDefaultIndent()) {
            content = "墨记\n一款简洁优雅、强大易用的日记、笔记软件，丰富细致的排版功能，一键创作精美笔记。";
        } else {
            mImageIndent.setColorFilter(AppResources.getColor2(R.color.colorPrimary));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        // Bold and italic are separate StyleSpans over the same range, so with both on the text
        // renders bold italic.
        if (AppPrefs.getInstance().isEditDefaultBold()) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mImageBold.setColorFilter(AppResources.getColor2(R.color.colorPrimary));
        }
        if (AppPrefs.getInstance().isEditDefaultItalic()) {
            builder.setSpan(new StyleSpan(Typeface.ITALIC), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mImageItalic.setColorFilter(AppResources.getColor2(R.color.colorPrimary));
        }

        if (AppPrefs.getInstance().isEditDefaultDel()) {
            // With indent on, the text is two spaces, the two-character title, a newline, two
            // spaces, then the body: indices 0–1 are spaces, 2–3 the title, 4 the newline, 5–6
            // spaces and 7 the first body character, hence the ranges 2..4 and 7..length. These
            // offsets hold only for this exact sample string.
            if (AppPrefs.getInstance().isEditDefaultIndent()) {
                //跳过缩进的全角空格
                builder.setSpan(new StrikethroughSpan(), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StrikethroughSpan(), 7, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new StrikethroughSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mImageDel.setColorFilter(AppResources.getColor2(R.color.colorPrimary));
        }
        // Underline uses the same two ranges as strikethrough, for the same reason.
        if (AppPrefs.getInstance().isEditDefaultUnderline()) {
            if (AppPrefs.getInstance().isEditDefaultIndent()) {
                builder.setSpan(new UnderlineSpan(), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new UnderlineSpan(), 7, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mImageUnderline.setColorFilter(AppResources.getColor2(R.color.colorPrimary));
        }

        // AbsoluteSizeSpan's single-argument constructor takes pixels, so the stored size is
        // passed through dp2px first.
        int size = AppPrefs.getInstance().getEditDefaultTextSize();
        builder.setSpan(new AbsoluteSizeSpan(DeviceUtils.dp2px(this, size)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String color = AppPrefs.getInstance().getEditDefaultTextColor();

        // The dark grey "333333" and the light grey "9B9B9B" are swapped to suit the current
        // theme, ignoring case; any other color is used as stored. initViews repeats this mapping
        // so that the selected swatch matches what the preview shows.
        if ("333333".equalsIgnoreCase(color) && AppPrefs.getInstance().shouldUseDarkTheme()) {
            //夜间模式下字体修改
            color = "9B9B9B";
        } else if ("9B9B9B".equalsIgnoreCase(color) && !AppPrefs.getInstance().shouldUseDarkTheme()) {

            color = "333333";
        }

        builder.setSpan(new ForegroundColorSpan(AppResources.parseColor(color)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextPre.setText(builder);

    }

    /**
     * Marks the tapped swatch, stores its color string as it is and redraws. In dark theme the
     * first swatch therefore saves "9b9b9b".
     */
    private void onColorPicked(View view, int position, long id) {
        colorAdapter.setSelectedPosition(position);
        String colorStr = colorAdapter.getItem(position).getColorStr();
        AppPrefs.getInstance().setEditDefaultTextColor(colorStr);
        refreshPreview();
    }

    /**
     * Same flow for sizes: the tapped Integer is stored as the default size and the preview is
     * redrawn.
     */
    private void onSizePicked(View view, int position, long id) {
        sizeAdapter.setSelectedPosition(position);
        int colorStr = sizeAdapter.getItem(position);
        AppPrefs.getInstance().setEditDefaultTextSize(colorStr);
        refreshPreview();
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void initData() {
        // Sets the navigation bar color for the theme, applies the stored alignment to the preview
        // and its icon, then draws the preview. The reset branch calls this again to reapply
        // everything after the defaults are restored.
        setNavigationBarColor(AppResources.getColor2(darkMode ? R.color.view_nav_bar_dark : R.color.view_nav_bar));
        int align = AppPrefs.getInstance().getEditDefaultAlign();
        // 0 is left, 1 is center, and any other value falls through to right.
        if (align == 0) {
            mTextPre.setGravity(Gravity.LEFT);
            mImageAlign.setImageResource(R.mipmap.write_align_left);
        } else if (align == 1) {
            mTextPre.setGravity(Gravity.CENTER);
            mImageAlign.setImageResource(R.mipmap.write_align_center);
        } else {
            mTextPre.setGravity(Gravity.RIGHT);
            mImageAlign.setImageResource(R.mipmap.write_align_right);
        }
        refreshPreview();
    }

    @Override
    protected void initViews() {
        // Builds both pickers and marks the stored size and color. The color goes through the same
        // theme swap as refreshPreview because, in dark theme, FontColorAdapter2 holds "9b9b9b" in
        // its first slot.
        normalColor = AppResources.getColor2(darkMode ? R.color.iconTintNight : R.color.iconTint);
        //颜色适配器
        colorAdapter = new FontColorAdapter2(this);
        mRecyclerViewColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewColor.setAdapter(colorAdapter);
        // With no item animator, rebinding after a selection change redraws the rows without a
        // change animation.
        mRecyclerViewColor.setItemAnimator(null);
        mRecyclerViewColor.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(this, 24)));
        colorAdapter.setOnItemClickListener(this::onColorPicked);
        //尺寸适配器
        sizeAdapter = new FontSizeAdapter(this);
        mRecyclerViewSize.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewSize.setAdapter(sizeAdapter);
        mRecyclerViewSize.setItemAnimator(null);
        mRecyclerViewSize.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(this, 24)));
        sizeAdapter.setOnItemClickListener(this::onSizePicked);

        int size = AppPrefs.getInstance().getEditDefaultTextSize();
        String color = AppPrefs.getInstance().getEditDefaultTextColor();

        if ("333333".equalsIgnoreCase(color) && AppPrefs.getInstance().shouldUseDarkTheme()) {
            //夜间模式下字体修改
            color = "9B9B9B";
        } else if ("9B9B9B".equalsIgnoreCase(color) && !AppPrefs.getInstance().shouldUseDarkTheme()) {

            color = "333333";
        }

        // If the color or size is not found in its list, the adapter keeps its previous selection,
        // and the scroll below goes to that position.
        colorAdapter.selectColor(color);
        sizeAdapter.selectSize(size);

        mRecyclerViewSize.smoothScrollToPosition(sizeAdapter.getSelectedPosition());
        mRecyclerViewColor.smoothScrollToPosition(colorAdapter.getSelectedPosition());

    }


    @OnClick({R.id.mButtonBack, R.id.mButtonReset})
    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Alignment steps 0→1→2→0, storing the new value and updating
        // gravity and icon. Each style toggle flips its boolean in AppPrefs, tints its icon by the
        // new state and redraws the preview.
        if (v.getId() == R.id.mButtonBack) {
            finish();
        } else if (v.getId() == R.id.mImageAlign) {
            mImageAlign.setColorFilter(AppResources.getColor2(R.color.colorPrimary));
            int align = AppPrefs.getInstance().getEditDefaultAlign();
            if (align == 0) {
                mTextPre.setGravity(Gravity.CENTER);
                AppPrefs.getInstance().setEditDefaultAlign(1);
                mImageAlign.setImageResource(R.mipmap.write_align_center);
            } else if (align == 1) {
                AppPrefs.getInstance().setEditDefaultAlign(2);
                mTextPre.setGravity(Gravity.RIGHT);
                mImageAlign.setImageResource(R.mipmap.write_align_right);
            } else {
                mTextPre.setGravity(Gravity.LEFT);
                AppPrefs.getInstance().setEditDefaultAlign(0);
                mImageAlign.setImageResource(R.mipmap.write_align_left);
            }
        } else if (v.getId() == R.id.mImageIndent) {
            // The tint is chosen from the flipped value, because refreshPreview only tints icons
            // of enabled styles and would leave a just-disabled icon at colorPrimary.
            boolean isIndent = AppPrefs.getInstance().isEditDefaultIndent();
            AppPrefs.getInstance().setEditDefaultIndent(!isIndent);
            mImageIndent.setColorFilter(!isIndent ? AppResources.getColor2(R.color.colorPrimary) : normalColor);
            refreshPreview();
        } else if (v.getId() == R.id.mImageBold) {
            boolean isBold = AppPrefs.getInstance().isEditDefaultBold();
            AppPrefs.getInstance().setEditDefaultBold(!isBold);
            mImageBold.setColorFilter(!isBold ? AppResources.getColor2(R.color.colorPrimary) : normalColor);
            refreshPreview();
        } else if (v.getId() == R.id.mImageItalic) {
            boolean isItalic = AppPrefs.getInstance().isEditDefaultItalic();
            AppPrefs.getInstance().setEditDefaultItalic(!isItalic);
            mImageItalic.setColorFilter(!isItalic ? AppResources.getColor2(R.color.colorPrimary) : normalColor);
            refreshPreview();
        } else if (v.getId() == R.id.mImageUnderline) {
            boolean isUnderline = AppPrefs.getInstance().isEditDefaultUnderline();
            AppPrefs.getInstance().setEditDefaultUnderline(!isUnderline);
            mImageUnderline.setColorFilter(!isUnderline ? AppResources.getColor2(R.color.colorPrimary) : normalColor);
            refreshPreview();
        } else if (v.getId() == R.id.mImageDel) {
            boolean isDel = AppPrefs.getInstance().isEditDefaultDel();
            AppPrefs.getInstance().setEditDefaultDel(!isDel);
            mImageDel.setColorFilter(!isDel ? AppResources.getColor2(R.color.colorPrimary) : normalColor);
            refreshPreview();
        } else if (v.getId() == R.id.mButtonReset) {
            // Restores the stored defaults, reruns initData for alignment and preview, selects the
            // first swatch and the default size, scrolls both pickers, then sets all five style
            // icons to normalColor.
            AppPrefs.getInstance().resetEditDefaults();
            initData();
            int size = AppPrefs.getInstance().getEditDefaultTextSize();
            AppPrefs.getInstance().getEditDefaultTextColor();
            colorAdapter.setSelectedPosition(0);
            sizeAdapter.selectSize(size);
            mRecyclerViewSize.smoothScrollToPosition(sizeAdapter.getSelectedPosition());
            mRecyclerViewColor.smoothScrollToPosition(colorAdapter.getSelectedPosition());
            // These run after initData's refreshPreview, so these tints are the ones left on the
            // icons.
            mImageIndent.setColorFilter(normalColor);
            mImageBold.setColorFilter(normalColor);
            mImageItalic.setColorFilter(normalColor);
            mImageDel.setColorFilter(normalColor);
            mImageUnderline.setColorFilter(normalColor);
        }
    }


}
