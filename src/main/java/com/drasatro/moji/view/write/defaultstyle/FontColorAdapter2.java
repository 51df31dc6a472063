/*
 * Supplies the color swatches for the style screen. The list comes from the font.json asset,
 * parsed with Gson into FontColor items, and in dark theme the first item's color is replaced with
 * "9b9b9b". Each row tints the background of mImageColor with its color and shows mImageSelected
 * only at selectedPosition.
 */
package com.drasatro.moji.view.write.defaultstyle;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import ui.adapter.ItemViewHolder;
import ui.adapter.BaseListAdapter;

import app.util.AppPrefs;
import app.util.AppResources;
import graphics.DrawableTint;

public class FontColorAdapter2 extends BaseListAdapter<FontColor> {


    /**
     * Reads the asset line by line, trimming each line and joining them before parsing; any
     * failure while opening, reading or parsing is printed, and the method returns null.
     */
    private List<FontColor> loadFontColors() {
        StringBuilder sb = new StringBuilder();
        // The anonymous TypeToken subclass keeps the generic List<FontColor> type at runtime, so
        // Gson builds FontColor objects instead of maps.
        Type listType = new TypeToken<List<FontColor>>() {
        }.getType();
        try {
            InputStream is = context.getAssets().open("font.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line.trim());
            }
            Gson gson = new Gson();
            return gson.fromJson(new String(sb.toString().getBytes(), StandardCharsets.UTF_8), listType);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    FontColorAdapter2(Context context) {
        super(context, 0);
        List<FontColor> fontColors = loadFontColors();
        // Only slot 0 changes in dark theme; the null and size check keeps a failed or empty load
        // from throwing here.
        if (AppPrefs.getInstance().shouldUseDarkTheme()) {
            //夜间模式字体颜色修改
            if (fontColors != null && fontColors.size() > 0) {
                fontColors.get(0).setColorStr("9b9b9b");
            }
        }
        setItems(fontColors);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_font_color2;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, FontColor item, int position) {
        View imageView = holder.getView(R.id.mImageColor);
        Drawable wrappedDrawable = imageView.getBackground();
        DrawableTint.tint(wrappedDrawable, AppResources.parseColor(item.getColorStr()));
        holder.setVisibility(R.id.mImageSelected, position == selectedPosition ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares case-insensitively and does not stop at a match, so the last matching swatch wins;
     * with no match the selection stays as it was.
     */
    public void selectColor(String color) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getColorStr().equalsIgnoreCase(color)) {
                setSelectedPosition(i);
            }
        }
    }


}
