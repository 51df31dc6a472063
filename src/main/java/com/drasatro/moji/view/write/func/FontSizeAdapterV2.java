/*
 * Offers font sizes as a single-choice list: 12 through 30 in steps of one, then 40, 48, 56, 64
 * and 72, for 24 rows in all. The selected row's text is white, and the others use a body colour
 * chosen by theme. selectSize moves the selection to a given value.
 */
package com.drasatro.moji.view.write.func;

import android.content.Context;
import android.widget.TextView;

import com.drasatro.moji.R;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;
import app.util.AppPrefs;
import app.util.AppResources;

public class FontSizeAdapterV2 extends BaseListAdapter<Integer> {
    /**
     * The theme is read once in the constructor, so a later theme change needs a new adapter.
     */
    private final boolean nightMode;

    public FontSizeAdapterV2(Context context) {
        super(context, 0);

        nightMode = AppPrefs.getInstance().shouldUseDarkTheme();

        // Adds 19 entries, 12 and 30 both included.
        for (int i = 12; i <= 30; i++) {
            add(Integer.valueOf(i));
        }
        add(Integer.valueOf(40));
        add(Integer.valueOf(48));
        add(Integer.valueOf(56));
        add(Integer.valueOf(64));
        add(Integer.valueOf(72));
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Integer item, int position) {
        TextView textView = holder.getTextView(R.id.textView);
        textView.setText(String.valueOf(item));

        if (position == selectedPosition) {
            textView.setTextColor(AppResources.getColor2(R.color.white));
        } else {
            textView.setTextColor(AppResources.getColor2(nightMode ? R.color.text_body_dark : R.color.text_body));
        }
    }

    /**
     * If no entry equals defaultSize (for example 35), the selection is left as it was, unlike
     * ColorAdapterV2, which falls back to row 0.
     */
    public void selectSize(int defaultSize) {
        for (int i = 0; i < items.size(); i++) {
            if (defaultSize == items.get(i).intValue()) {
                setSelectedPosition(i);
                return;
            }
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_func_editor_size_v2;
    }
}
