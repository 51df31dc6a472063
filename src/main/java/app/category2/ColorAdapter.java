/*
 * Lists a fixed palette of twelve hex colour strings for picking a category colour. For each
 * swatch, setColor gets the plain hex and setFillColor the "50"-prefixed hex. Only the row at
 * selectedPosition is marked selected and shows its check icon.
 */
package app.category2;

import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.ColorView;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

import app.util.AppResources;

class ColorAdapter extends BaseListAdapter<String> {

    ColorAdapter(Context context) {
        super(context, 0);
        // Stored as bare hex digits, so bindItem can prepend "50" for the fill.
        add("E54D42");
        add("FD9846");
        add("7FD098");
        add("4CC1FC");
        add("7C4DFF");
        add("FD80B0");
        add("FED2D3");
        add("FCF08D");
        add("50E3C2");
        add("4990E2");
        add("BD0FE1");
        add("C8A288");
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.list_item_color;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, String item, int position) {
        ColorView circleView = (ColorView) holder.getView(R.id.color_view);
        circleView.setColor(AppResources.parseColor(item));
        circleView.setFillColor(AppResources.parseColor("50" + item));
        circleView.setSelected(position == selectedPosition);
        holder.setVisibility(R.id.check, position == selectedPosition ? View.VISIBLE : View.GONE);
    }
}
