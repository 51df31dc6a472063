/*
 * Loads the font colour palette from the bundled asset "font.json" with Gson and shows each colour
 * as a swatch in a list. In dark theme the first colour is replaced with a grey before the items
 * are set. While binding, the selected swatch shows its marker and has its row background tinted
 * with its own colour, and the other swatches are tinted with 0. selectColor maps a hex string
 * back to a list position, so the host can mark the colour of the current text.
 */
package com.drasatro.moji.view.write.font;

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

public class FontColorAdapter extends BaseListAdapter<FontColor>{

    public FontColorAdapter(Context context) {
        super(context, 0);
        List<FontColor> fontColorList = loadFontList();
        if (AppPrefs.getInstance().shouldUseDarkTheme()
                && fontColorList != null
                && fontColorList.size() > 0) {
            // The rewrite happens before setItems, so the grey is both the colour that gets drawn
            // and the value that selectColor matches against.
            fontColorList.get(0).setColorStr("9b9b9b");
        }
        setItems(fontColorList);
    }

    private List<FontColor> loadFontList() {
        StringBuilder result = new StringBuilder();
        Type listType = new TypeToken<List<FontColor>>() {
        }.getType();
        Gson gson = new Gson();
        try {
            InputStream inputStream = context.getAssets().open("font.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null){
                // Each line is trimmed and joined with no separator, so indentation and line
                // breaks are dropped before parsing.
                result.append(line.trim());
            }
            String jsonStr = new String(result.toString().getBytes(), StandardCharsets.UTF_8);
            return gson.fromJson(jsonStr, listType);
        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed JSON, is only printed and the
            // method returns null, so the constructor's null check skips the dark-theme rewrite.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_color;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, FontColor item, int position) {

        holder.getView(R.id.view_bg).setBackgroundColor(AppResources.parseColor(item.getColorStr()));
        // The marker and the tint both depend on selectedPosition, which is kept by the base
        // adapter and changed through setSelectedPosition.
        holder.setVisibility(R.id.view_selected, position == selectedPosition ? View.VISIBLE : View.GONE);
        if (position == selectedPosition) {
            DrawableTint.setTint(holder.itemView.getBackground(), AppResources.parseColor(item.getColorStr()));
        } else {
            // A tint of 0 clears the selected colour from a row that was selected before and has
            // been reused.
            DrawableTint.setTint(holder.itemView.getBackground(), 0);
        }
    }


    /**
     * Matching ignores case, so "FF0000" selects an item stored as "ff0000". The loop does not
     * break, so with duplicate colours the last match wins, and with no match the selection stays
     * as it was.
     */
    public void selectColor(String colorHex) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getColorStr().equalsIgnoreCase(colorHex)) {
                setSelectedPosition(i);
            }
        }
    }
}
