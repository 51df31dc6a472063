/*
 * Shows a list of font colours read from the bundled asset font.json. Each row's background is
 * tinted with its colour string, and a highlight marks the selected row. The constructor parses
 * the asset with Gson. In dark theme it then overwrites the first entry's colour with grey before
 * handing the list to the base adapter. selectColor picks a row by colour string.
 */
package com.drasatro.moji.view.write.func;

import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.model.FontColor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;
import graphics.DrawableTint;
import app.util.AppPrefs;
import app.util.AppResources;

public class ColorAdapterV2 extends BaseListAdapter<FontColor> {
    public ColorAdapterV2(Context context) {
        super(context, 0);

        // loadFontColors returns null when the asset cannot be opened or parsed, so the condition
        // below checks for null before touching the list.
        List<FontColor> items = loadFontColors();

        // 深色模式下第一个颜色显示为灰色
        if (AppPrefs.getInstance().shouldUseDarkTheme() && items != null && items.size() > 0) {
            // This changes only the parsed object in memory; the asset is untouched, and
            // selectColor afterwards matches against this grey value rather than the asset's first
            // colour.
            items.get(0).setColorStr("9b9b9b");
        }

        setItems(items);
    }

    private List<FontColor> loadFontColors() {
        InputStream is;
        StringBuilder stringBuilder = new StringBuilder();
        // The anonymous TypeToken subclass keeps the generic List<FontColor> type, so Gson builds
        // FontColor elements instead of generic maps.
        Type type = new TypeToken<List<FontColor>>() {
        }.getType();
        try {
            is = context.getAssets().open("font.json");

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and joined with no separator, which is harmless for JSON
                // structure but drops whitespace at line edges.
                stringBuilder.append(line.trim());
            }

            byte[] bytes = stringBuilder.toString().getBytes();

            String s = new String(bytes, StandardCharsets.UTF_8);
            return new Gson().fromJson(s, type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, FontColor item, int position) {
        View view = holder.getView(R.id.bg);
        DrawableTint.setTint(view.getBackground(), AppResources.parseColor(item.getColorStr()));
        // The selectedBg overlay is set in both directions because rows are recycled; otherwise a
        // reused row could keep an old highlight.
        holder.setVisibility(R.id.selectedBg, position == selectedPosition ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares ignoring case, so "9B9B9B" matches "9b9b9b"; the first match wins, and with no
     * match row 0 is selected.
     */
    public void selectColor(String defaultColor) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getColorStr().equalsIgnoreCase(defaultColor)) {
                setSelectedPosition(i);
                return;
            }
        }

        setSelectedPosition(0);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_func_editor_color_v2;
    }
}
