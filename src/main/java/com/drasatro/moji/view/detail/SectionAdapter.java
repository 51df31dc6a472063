/*
 * Binds a list of Section items to rows, with one of two row layouts per item: text sections
 * become styled TextViews and image sections fill an AdjustImageView. getItemViewType maps each
 * section's type to a view type, getLayoutId picks the layout for that view type, and bindItem
 * fills the row using the same view type. The dark-mode flag, read once at construction, only
 * affects text colours.
 */
package com.drasatro.moji.view.detail;

import ui.adapter.ItemViewHolder;
import ui.adapter.BaseListAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.widget.AdjustImageView;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.FileUtils;

public class SectionAdapter extends BaseListAdapter<Section> {

    /**
     * Read once in the constructor, so a theme preference that changes after this adapter is
     * created is not picked up by this instance.
     */
    private boolean darkMode;

    public SectionAdapter(Context context) {
        super(context, 3);

        setFooterState(5, false);
        darkMode = AppPrefs.getInstance().shouldUseDarkTheme();
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void bindItem(ItemViewHolder holder, Section data, int position) {
        // Dispatches on the same view type that chose the layout, so the casts below match the
        // layout's views; a view type other than 1 or 2 binds nothing.
        switch (getItemViewType(position)) {
            case 1:
                TextView view = holder.getTextView(R.id.text_view);
                TextSection textSection = (TextSection) data;
                view.setText(textSection.getText());
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSection.getTextSize());
                try {
                    // In dark mode the exact colour 333333, in any letter case, is replaced with
                    // 9b9b9b; every other stored colour is applied as it is.
                    if (darkMode && "333333".equalsIgnoreCase(textSection.getColorHex())) {
                        view.setTextColor(AppResources.parseColor("9b9b9b"));
                    } else {
                        view.setTextColor(AppResources.parseColor(textSection.getColorHex()));
                    }
                } catch (Exception e) {
                    // If parsing the stored colour throws, the fallback depends on the mode:
                    // 9b9b9b in dark mode, 333333 otherwise.
                    view.setTextColor(darkMode ? AppResources.parseColor("9b9b9b") : AppResources.parseColor("333333"));
                }

                // Alignment 1 centres the text, 0 aligns it left, and any other value, such as 2
                // or -1, aligns it right.
                if (textSection.getAlignment() == 1) {
                    view.setGravity(Gravity.CENTER);
                } else if (textSection.getAlignment() == 0) {
                    view.setGravity(Gravity.LEFT);
                } else {
                    view.setGravity(Gravity.RIGHT);
                }

                // Only an isBold value of exactly 1 gives bold; 0, 2 or any other value gives the
                // normal style.
                view.setTypeface(Typeface.defaultFromStyle(textSection.getIsBold() == 1 ? Typeface.BOLD : Typeface.NORMAL));
                break;
            case 2:
                AdjustImageView imageView = (AdjustImageView) holder.getView(R.id.image_view);
                ImageSection imageSection = (ImageSection) data;
                imageView.setImageSize(imageSection.getHeight(), imageSection.getWidth());
                // The file location comes from FileUtils.getImagePath for this section, after the
                // stored height and width have been passed to the view.
                imageView.setImagePath(FileUtils.getImagePath(imageSection));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Section section = getItem(position);

        // Positions with no section fall back to the base adapter's view type.
        if (section == null) {
            return super.getItemViewType(position);
        }

        // Section type 1 becomes view type 2, the image row; every other section type, including
        // 0, becomes view type 1, the text row.
        if (section.getType() == 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Any view type other than 1 gets the image layout, including a type returned by the base
        // adapter for a position without a section.
        if (viewType == 1) {
            return R.layout.item_text_section;
        } else {
            return R.layout.item_image_section;
        }
    }
}
