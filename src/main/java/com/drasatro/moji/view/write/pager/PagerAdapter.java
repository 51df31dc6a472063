/*
 * Fills a strip of paper tiles. Each cell loads its image through a shared Glide RequestManager
 * and shows the paper's type name. A check mark appears on the selected cell, and a VIP badge
 * appears when isVipExcl is 1.
 */
package com.drasatro.moji.view.write.pager;

import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;

import com.drasatro.moji.model.Pager;
import com.drasatro.moji.widget.TileImageView;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class PagerAdapter extends BaseListAdapter<Pager> {
    private final RequestManager imageLoader;

    public PagerAdapter(Context context) {
        super(context, 0);
        // One RequestManager is created per adapter and reused for every bind; Glide.with ties it
        // to the lifecycle of this context.
        imageLoader = Glide.with(this.context);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Pager item, int position) {
        // The cast requires iv_pager in item_pager to be a TileImageView, which does the actual
        // image loading.
        TileImageView imageView = (TileImageView) holder.getImageView(com.drasatro.moji.R.id.iv_pager);
        imageView.loadPager(imageLoader, item);

        holder.setText(R.id.tv_name, item.getTypeName());
        holder.setVisibility(com.drasatro.moji.R.id.iv_checked, position == selectedPosition ? View.VISIBLE : View.GONE);
        // Only the exact value 1 shows the badge; any other value hides it.
        holder.setVisibility(com.drasatro.moji.R.id.vip_sign, item.getIsVipExcl() == 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    protected int getLayoutId(int viewType) {
        return com.drasatro.moji.R.layout.item_pager;
    }
}
