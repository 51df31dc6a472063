/*
 * Binds Diary rows into a grouped RecyclerView list and wires each row's delete, more, content tap
 * and long-press views to listener fields that the owning screen assigns. onViewHolderCreated tags
 * every clickable view with its holder. bindItem then fills the text, colour indicator, cloud
 * icon, preview image and swipe state for the item. The isMember flag picks which of two colour
 * sets each bind applies, and refreshMemberStatus re-reads it and rebinds all rows. The four
 * nested listener bases turn a tagged view back into an adapter position before calling their
 * abstract method.
 */
package com.drasatro.moji.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.widget.CornerRadiusView;
import com.drasatro.moji.widget.swipe.SwipeItemLayout;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DateUtils;
import app.util.DiaryUtils;
import app.util.FileUtils;
import app.sticky.GroupAdapter;
import ui.adapter.ItemViewHolder;

public class DiaryListAdapter extends GroupAdapter<String, Diary> {

    /**
     * Read from the dark-theme preference at construction and in refreshMemberStatus; bindItem
     * uses it to choose applyDarkTheme or applyLightTheme for every row.
     */
    private boolean isMember;
    /**
     * These listeners are read only in onViewHolderCreated, so they must be assigned before the
     * list creates its first holders; holders created earlier keep whatever was set then, possibly
     * null.
     */
    OnDeleteClickListener deleteListener;
    OnMoreClickListener moreListener;
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;
    SwipeItemLayout.SwipeListener menuChangeListener;

    DiaryListAdapter(Context context) {
        super(context, 3);
        // The footer starts in state 1 with the flag false; MainFragment sets it again each time
        // grouped data arrives.
        setFooterState(1, false);
        isMember = AppPrefs.getInstance().shouldUseDarkTheme();
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_diary_list;
    }

    @Override
    protected void onViewHolderCreated(ItemViewHolder h) {
        // Each clickable view carries its holder as its tag, so the listener bases can look up the
        // holder's current adapter position at click time rather than the position it had when
        // bound.
        View deleteButton = h.getView(R.id.iv_delete);
        deleteButton.setTag(h);
        deleteButton.setOnClickListener(deleteListener);

        View moreButton = h.getView(R.id.iv_more);
        moreButton.setTag(h);
        moreButton.setOnClickListener(moreListener);

        View content = h.getView(R.id.ll_content);
        content.setTag(h);
        content.setOnClickListener(itemClickListener);
        content.setOnLongClickListener(itemLongClickListener);

        ((SwipeItemLayout) h.itemView).setMenuChangeListener(menuChangeListener);
    }

    @Override
    protected void bindItem(ItemViewHolder h, Diary item, int position) {
        h.setText(R.id.text_title, DiaryUtils.formatTitle(item.getTitle()));
        h.setText(R.id.tv_date, DateUtils.getIsoDate(item.getCreateDate()));
        h.setText(R.id.tv_week, DateUtils.getChineseWeekday(item.getWeekday()));
        h.setText(R.id.tv_time, DateUtils.getHourMinute(item.getCreateDate()));

        // Visibility is set on every branch because holders are recycled and would otherwise keep
        // the previous diary's indicator state.
        CornerRadiusView cornerRadiusView = (CornerRadiusView) h.getView(R.id.v_color_indicator);
        String categoryColorHex = item.getCategoryColorHex();
        if (!TextUtils.isEmpty(categoryColorHex)) {
            // The view is made visible before parsing so that a parse failure, caught below, can
            // hide it again; a malformed hex string leaves the row with no indicator instead of
            // aborting the bind.
            try {
                cornerRadiusView.setVisibility(View.VISIBLE);
                cornerRadiusView.setColor(AppResources.parseColor(categoryColorHex));
            } catch (Exception ex) {
                ex.printStackTrace();
                cornerRadiusView.setVisibility(View.GONE);
            }
        } else {
            cornerRadiusView.setVisibility(View.GONE);
        }

        // Shown only for local diaries whose id is not "-1"; for example, a local diary with id
        // "42" shows the icon, and one with "-1" hides it. The same "-1" id also disables swiping
        // a few lines below, so such rows expose neither delete nor more.
        boolean showCloudTag = item.isLocalDiary() && !"-1".equalsIgnoreCase(item.getDiaryId());
        h.setVisibility(R.id.iv_cloud, showCloudTag ? View.VISIBLE : View.GONE);

        // An empty path hides the image. Otherwise the path is resolved through FileUtils and
        // loaded without animation, showing the placeholder colour until the image arrives.
        if (TextUtils.isEmpty(item.getPreImg())) {
            h.setVisibility(R.id.iv_image, View.GONE);
        } else {
            h.setVisibility(R.id.iv_image, View.VISIBLE);
            MoJiApplication.appHelper.load(FileUtils.resolvePath(item.getPreImg())).apply(new RequestOptions().dontAnimate().placeholder(R.color.placeholder_bg)).into(h.getImageView(R.id.iv_image));
        }
        ((SwipeItemLayout) h.getView(R.id.swipe_layout)).setSwipeEnable(!"-1".equals(item.getDiaryId()));
        // The theme is reapplied on every bind because a recycled holder may still carry colours
        // from before the last theme switch.
        if (isMember) {
            applyDarkTheme(h);
        } else {
            applyLightTheme(h);
        }
    }

    /**
     * Re-reads the preference and rebinds every row so bindItem repaints them; MainFragment calls
     * this after its theme-change event.
     */
    @SuppressLint("NotifyDataSetChanged")
    void refreshMemberStatus() {
        this.isMember = AppPrefs.getInstance().shouldUseDarkTheme();
        notifyDataSetChanged();
    }

    /**
     * The light and dark variants set the same views in the same order, so a view added to one
     * must also be added to the other, or it keeps the previous theme's colour.
     */
    private void applyLightTheme(ItemViewHolder h) {
        h.getView(R.id.ll_content).setBackgroundResource(R.drawable.diary_item_bg_light);
        h.getView(R.id.swipe_layout).setBackgroundColor(AppResources.getColor2(R.color.day_list_bg));
        h.getTextView(R.id.text_title).setTextColor(AppResources.getColor2(R.color.day_text));
        h.getTextView(R.id.tv_date).setTextColor(AppResources.getColor2(R.color.day_text));
        h.getTextView(R.id.tv_week).setTextColor(AppResources.getColor2(R.color.day_weekday));
        h.getView(R.id.line).setBackgroundColor(AppResources.getColor2(R.color.day_divider));
        h.getImageView(R.id.iv_cloud).setColorFilter(AppResources.getColor2(R.color.day_icon));
        ImageView ivMore = (ImageView) h.getView(R.id.iv_more);
        ivMore.setColorFilter(AppResources.getColor2(R.color.day_text));
        ivMore.setBackgroundResource(R.drawable.diary_action_light);
        h.getView(R.id.iv_delete).setBackgroundResource(R.drawable.diary_action_light);
    }

    private void applyDarkTheme(ItemViewHolder h) {
        h.getView(R.id.ll_content).setBackgroundResource(R.drawable.menu_item_dark);
        h.getView(R.id.swipe_layout).setBackgroundColor(AppResources.getColor2(R.color.night_list_bg));
        h.getTextView(R.id.text_title).setTextColor(AppResources.getColor2(R.color.night_text));
        h.getTextView(R.id.tv_date).setTextColor(AppResources.getColor2(R.color.night_text));
        h.getTextView(R.id.tv_week).setTextColor(AppResources.getColor2(R.color.night_weekday));
        h.getView(R.id.line).setBackgroundColor(AppResources.getColor2(R.color.night_divider));
        h.getImageView(R.id.iv_cloud).setColorFilter(AppResources.getColor2(R.color.night_icon));
        ImageView ivMore = (ImageView) h.getView(R.id.iv_more);
        ivMore.setColorFilter(AppResources.getColor2(R.color.night_text));
        ivMore.setBackgroundResource(R.drawable.diary_action_dark);
        h.getView(R.id.iv_delete).setBackgroundResource(R.drawable.diary_action_dark);
    }

    /**
     * Base for the delete button: the view's tag is the holder set in onViewHolderCreated, and
     * getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is being changed.
     */
    abstract static class OnDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
            onDeleteClick(view, viewHolder.getAdapterPosition());
        }

        abstract void onDeleteClick(View view, int position);
    }

    abstract static class OnMoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
            onMoreClick(view, viewHolder.getAdapterPosition());
        }

        abstract void onMoreClick(View view, int position);
    }


    abstract static class OnItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
            onItemClick(view, viewHolder.getAdapterPosition());
        }

        abstract void onItemClick(View view, int position);
    }

    /**
     * Uses the same lookup as the click bases and also passes the holder's item id; the boolean
     * result goes back to the framework as whether the long press was consumed.
     */
    public abstract static class OnItemLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
            return onItemLongClick(v, viewHolder.getAdapterPosition(), viewHolder.getItemId());
        }

        public abstract boolean onItemLongClick(View v, int position, long id);

    }

}
