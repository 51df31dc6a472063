/*
 * Binds diary entries to swipeable list rows, filling in title, date, weekday and time, a category
 * colour strip, a preview image and a mask, and theming the edit and preview buttons for light or
 * dark mode. Host code assigns the public listener fields. onViewHolderCreated attaches them to
 * each new row and tags the views with their holder. The nested abstract listeners read that tag
 * back to turn a view click into an adapter position before calling their abstract callback.
 */
package com.drasatro.moji.view.calendar;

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

import app.sticky.GroupAdapter;
import ui.adapter.ItemViewHolder;
import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DateUtils;
import app.util.DiaryUtils;
import app.util.FileUtils;

public class DiaryAdapter extends GroupAdapter<String, Diary> {

    /**
     * Read once in the constructor, so a theme change only reaches rows bound by a newly built
     * adapter.
     */
    private boolean nightMode;

    /**
     * These listeners are attached when a holder is created, not when it is bound, so they must be
     * assigned before rows are first laid out; a holder created earlier keeps the value, possibly
     * null, that the field held at that time.
     */
    public PreviewClickListener onPreviewClickListener;

    public EditClickListener onEditClickListener;

    public ItemClickListener onItemClickListener;

    public ItemLongClickListener onItemLongClickListener;

    public SwipeItemLayout.SwipeListener swipeMenuChangeListener;


    public DiaryAdapter(Context context) {
        super(context, 0);
        nightMode = AppPrefs.getInstance().shouldUseDarkTheme();
    }

    @Override
    protected int getLayoutId(int type) {
        // Every row uses this layout whatever type is passed. Its root must be a SwipeItemLayout,
        // because onViewHolderCreated casts holder.itemView to one.
        return R.layout.item_list_diary;
    }


    @Override
    protected void bindItem(ItemViewHolder holder, final Diary diary, int position) {
        holder.setText(R.id.tvDiaryTitle, DiaryUtils.formatTitle(diary.getTitle()));
        holder.setText(R.id.tvDate, DateUtils.getIsoDate(diary.getCreateDate()));
        holder.setText(R.id.tvWeekday, DateUtils.getChineseWeekday(diary.getWeekday()));
        holder.setText(R.id.tvTime, DateUtils.getHourMinute(diary.getCreateDate()));
        // A null or empty preview image path hides the image container.
        holder.setVisibility(R.id.layout_has_img, TextUtils.isEmpty(diary.getPreImg()) ? View.GONE : View.VISIBLE);
        //  设置日记分类颜色显示
        CornerRadiusView vCategoryColorIndicator = (CornerRadiusView) holder.getView(R.id.v_color_indicator);
        // A null or empty colour hex hides the strip; any other value is parsed into a colour.
        if (!TextUtils.isEmpty(diary.getCategoryColorHex())) {
            vCategoryColorIndicator.setVisibility(View.VISIBLE);
            vCategoryColorIndicator.setColor(AppResources.parseColor(diary.getCategoryColorHex()));
        } else {
            vCategoryColorIndicator.setVisibility(View.GONE);
        }
        //  设置蒙版显示
        holder.setVisibility(R.id.ivMask, diary.isLocalDiary() && !"-1".equalsIgnoreCase(diary.getDiaryId()) ? View.VISIBLE : View.GONE);

        // The load is issued on every bind, even for an empty path, so a recycled row's image
        // target gets a new request; fitCenter scales the image and the placeholder colour shows
        // until it arrives.
        MoJiApplication.appHelper.load(FileUtils.resolveImagePath(diary.getPreImg()))
                .apply(new RequestOptions()
                        .fitCenter()
                        .placeholder(R.color.placeholder_img))
                .into(holder.getImageView(R.id.layout_has_img));

        // set preview and edit button background
        if (nightMode) {
            // set edit button img
            ImageView ivEdit = (ImageView) holder.getView(R.id.ivEdit);
            // In night mode the edit icon is tinted with textColor3 and both buttons get the dark
            // circle background; the light branch uses the darker theme colour and the light
            // circle.
            ivEdit.setColorFilter(AppResources.getColor2(R.color.textColor3));
            ivEdit.setBackgroundResource(R.drawable.dark_image_circle_bg);
            holder.getView(R.id.ivPreview).setBackgroundResource(R.drawable.dark_image_circle_bg);
        } else {
            ImageView ivEdit = (ImageView) holder.getView(R.id.ivEdit);
            ivEdit.setColorFilter(AppResources.getColor2(R.color.colorAppThemeDarker));
            ivEdit.setBackgroundResource(R.drawable.light_image_circle_bg);
            holder.getView(R.id.ivPreview).setBackgroundResource(R.drawable.light_image_circle_bg);
        }
    }

    @Override
    protected void onViewHolderCreated(ItemViewHolder holder) {
        // set button listener
        View ivPreview = holder.getView(R.id.ivPreview);
        // Storing the holder as the tag lets one listener object serve every row and still find
        // which row was tapped.
        ivPreview.setTag(holder);
        ivPreview.setOnClickListener(onPreviewClickListener);

        View ivEdit = holder.getView(R.id.ivEdit);
        ivEdit.setTag(holder);
        ivEdit.setOnClickListener(onEditClickListener);

        View itemView = holder.getView(R.id.item_list_diary);
        itemView.setTag(holder);
        itemView.setOnClickListener(onItemClickListener);
        // The boolean from onItemLongClick decides whether the long press is consumed; returning
        // true stops Android from also delivering a click.
        itemView.setOnLongClickListener(onItemLongClickListener);

        SwipeItemLayout swipeItemLayout = (SwipeItemLayout) holder.itemView;
        swipeItemLayout.setMenuChangeListener(swipeMenuChangeListener);
    }

    public static abstract class ItemLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while changes are pending
            // or after the row is removed, and that -1 is passed straight to the callback.
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
            return onItemLongClick(v, viewHolder.getAdapterPosition(), viewHolder.getItemId());
        }

        public abstract boolean onItemLongClick(View v, int index, long id);
    }

    public static abstract class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
            onItemClick(v, viewHolder.getAdapterPosition());
        }

        public abstract void onItemClick(View v, int index);
    }

    public static abstract class EditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
            onEditClick(v, viewHolder.getAdapterPosition());
        }

        public abstract void onEditClick(View v, int index);
    }

    public static abstract class PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
            onPreviewClick(v, viewHolder.getAdapterPosition());
        }

        public abstract void onPreviewClick(View v, int index);
    }
}
