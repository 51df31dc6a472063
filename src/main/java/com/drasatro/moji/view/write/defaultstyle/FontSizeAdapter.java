/*
 * Supplies the font size picker with 24 sizes: 12 to 30 in steps of one, then 40, 48, 56, 64 and
 * 72. Each row shows its number, colored colorPrimary when selected and otherwise a gray chosen by
 * the theme.
 */
package com.drasatro.moji.view.write.defaultstyle;

import android.content.Context;
import android.widget.TextView;

import com.drasatro.moji.R;

import ui.adapter.ItemViewHolder;
import ui.adapter.BaseListAdapter;

import app.util.AppPrefs;
import app.util.AppResources;

public class FontSizeAdapter extends BaseListAdapter<Integer> {

    /**
     * Read once at construction, so a later theme change shows only in a newly built adapter.
     */
    private final boolean nightMode;

    FontSizeAdapter(Context context) {
        super(context, 0);
        nightMode = AppPrefs.getInstance().shouldUseDarkTheme();
        for (int i = 12; i <= 30; i++) {
            add(i);
        }
        add(40);
        add(48);
        add(56);
        add(64);
        add(72);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_font_size;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Integer item, int position) {

        TextView textView = holder.getTextView(R.id.mTextSize);
        textView.setText(String.valueOf(item));
        if (position == selectedPosition) {
            textView.setTextColor(AppResources.getColor2(R.color.colorPrimary));

        } else {
            textView.setTextColor(nightMode ? AppResources.getColor2(R.color.textGray5) : AppResources.getColor2(R.color.textGray2));

        }

    }

    /**
     * Stops at the first equal size. A size not in the list, such as 35, leaves the selection
     * unchanged. The int comparison unboxes each Integer.
     */
    public void selectSize(int size) {
        for (int i = 0; i < items.size(); i++) {
            if (size == items.get(i)) {
                setSelectedPosition(i);
                break;
            }
        }
    }

}
