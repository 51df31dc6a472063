/*
 * Lists the same 24 font sizes as FontSizeAdapterV2 but with its own row layout. It marks the
 * selected row with a visible line view as well as white text. It has no select-by-value method,
 * so the selection comes only through the base adapter.
 */
package com.drasatro.moji.view.write.func;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasatro.moji.R;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;
import app.util.AppPrefs;
import app.util.AppResources;

public class SizeAdapter extends BaseListAdapter<Integer> {
    /**
     * Set once from the dark-theme preference in the constructor and only read afterwards.
     */
    private boolean nightMode;

    public SizeAdapter(Context context) {
        super(context, 0);

        nightMode = AppPrefs.getInstance().shouldUseDarkTheme();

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
            // Both branches set the text colour and the line visibility because rows are recycled;
            // setting only one side would leave a reused row looking selected.
            holder.setVisibility(R.id.line, View.VISIBLE);
        } else {
            textView.setTextColor(AppResources.getColor2(nightMode ? R.color.text_body_dark : R.color.text_body));
            holder.setVisibility(R.id.line, View.GONE);
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_func_editor_size;
    }
}
