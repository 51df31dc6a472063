/*
 * A popup strip of font colors read from the font.json asset, laid out horizontally in a
 * RecyclerView under a TrianglePopupLinearLayout whose pointer is aimed at the anchor view.
 * ColorAdapter owns the parsed list and the selected position. By default a tap just moves the
 * selection, and setSelectedColor or selectPosition set it from outside. The shown flag becomes
 * true in showBelow and false about 100 ms after dismiss through a background post, so
 * isPanelShown briefly reports true after the popup is gone.
 */
package com.drasatro.moji.view.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import gallery.GridSpacingDecoration;
import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

import com.drasatro.moji.R;
import com.drasatro.moji.model.FontColor;
import com.drasatro.moji.widget.TrianglePopupLinearLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class DemoColorPopupWindow extends PopupWindow {

    @SuppressLint("InflateParams")
    public DemoColorPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_demo_color, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null background together with outside touchability lets a tap outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        View v = getContentView();
        recyclerView = v.findViewById(R.id.recyclerView);
        triangleLayout = v.findViewById(R.id.triangle_layout);

        setupRecyclerView(context);
    }

    private void setupRecyclerView(Context context) {
        adapter = new ColorAdapter(context);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(context, 16.0F), DeviceUtils.dp2px(context, 12.0F)));

        adapter.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        DeviceUtils.postDelayedBackground(this::markHidden, 100L);
    }

    public void showBelow(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        // Width is MATCH_PARENT, so the x offset -loc[0] pulls the popup back to the window's left
        // edge; the y offset -(anchor height + 56 dp) lifts its top from the anchor's bottom to 56
        // dp above the anchor's top.
        showAsDropDown(anchor, -loc[0], -anchor.getHeight() - DeviceUtils.dp2px(getContentView().getContext(), 56.0F));
        // The pointer centre is the anchor's horizontal middle in window pixels plus 3 dp, and the
        // 0 dp term subtracts nothing; at density 2 with loc[0] = 200 and width 40 this gives 200
        // + 20 + 6 = 226.
        triangleLayout.setTriangleCenterIndex(loc[0] + anchor.getWidth() / 2 + DeviceUtils.dp2px(getContentView().getContext(), 3.0F) - DeviceUtils.dp2px(getContentView().getContext(), 0.0F));

        shown = true;
    }

    private void markHidden() {
        shown = false;
    }

    private void onItemClick(View view, int position, long viewType) {
        adapter.setSelectedPosition(position);
    }

    public static class ColorAdapter extends BaseListAdapter<FontColor> {

        private ColorAdapter(Context context) {
            super(context, 0);

            List<FontColor> items = loadFontColors();
            // In the dark theme the first color's string is overwritten with 9b9b9b; a null or
            // empty list skips this, and a null list from a failed load is still handed to
            // setItems.
            if (AppPrefs.getInstance().shouldUseDarkTheme()) {
                if (items != null && items.size() > 0) {
                    items.get(0).setColorStr("9b9b9b");
                }
            }

            setItems(items);
        }

        /**
         * Reads assets/font.json line by line, trims each line and joins them with no separator,
         * then parses the result with Gson as a List<FontColor>. Any exception, such as a missing
         * asset or malformed JSON, is printed and the method returns null.
         */
        private List<FontColor> loadFontColors() {
            StringBuilder sb = new StringBuilder();

            Type type = new TypeToken<List<FontColor>>() {
            }.getType();

            try {
                InputStream is = context.getAssets().open("font.json");
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String str;
                while ((str = br.readLine()) != null) {
                    sb.append(str.trim());
                }

                Gson gson = new Gson();

                String json = new String(sb.toString().getBytes(), StandardCharsets.UTF_8);

                return gson.fromJson(json, type);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected int getLayoutId(int i) {
            return R.layout.item_demo_color;
        }

        @Override
        protected void bindItem(ItemViewHolder holder, FontColor element, int position) {
            Drawable dw = holder.getView(R.id.view_color).getBackground();
            androidx.core.graphics.drawable.DrawableCompat.setTint(dw, AppResources.parseColor(element.getColorStr()));

            // The swatch is the view_color background tinted to the parsed color string, and only
            // the row at selectedPosition shows its selected marker.
            holder.setVisibility(R.id.view_selected, position == selectedPosition ? View.VISIBLE : View.GONE);
        }

        /**
         * Matches case-insensitively, so FF0000 selects an item stored as ff0000; the first match
         * wins, and when nothing matches, position 0 is selected instead.
         */
        public void selectByColorStr(String selectColorStr) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getColorStr().equalsIgnoreCase(selectColorStr)) {
                    setSelectedPosition(i);
                    return;
                }
            }

            setSelectedPosition(0);
        }

    }

    public ColorAdapter getAdapter() {
        return adapter;
    }

    public boolean isPanelShown() {
        return shown;
    }

    public void setSelectedColor(String colorStr) {
        adapter.selectByColorStr(colorStr);
    }

    public void setItemClickListener(BaseListAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void selectPosition(int position) {
        adapter.setSelectedPosition(position);
    }

    private ColorAdapter adapter;
    private final RecyclerView recyclerView;
    private final TrianglePopupLinearLayout triangleLayout;

    private boolean shown;

}
