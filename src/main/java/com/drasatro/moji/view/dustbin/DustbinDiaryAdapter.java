/*
 * Binds each deleted diary into a row of a grouped list keyed by strings. Each row shows the
 * display title, ISO date, weekday, time, an optional category colour bar and an optional preview
 * image loaded through the app's Glide helper. The groups and their order come from GroupAdapter,
 * which DustbinFragment fills through setData.
 */
package com.drasatro.moji.view.dustbin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.widget.CornerRadiusView;

import app.sticky.GroupAdapter;

import app.util.AppResources;
import app.util.DateUtils;
import app.util.DiaryUtils;
import app.util.FileUtils;

import ui.adapter.ItemViewHolder;

class DustbinDiaryAdapter extends GroupAdapter<String, Diary> {

    public DustbinDiaryAdapter(Context context) {
        super(context, 0);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Every view type uses the same row layout.
        return R.layout.item_dustbin_diary;
    }


    @Override
    protected void bindItem(ItemViewHolder holder, Diary diary, int position) {
        holder.setText(R.id.text_title, DiaryUtils.getDisplayTitle(diary.getTitle()));
        holder.setText(R.id.tv_date, DateUtils.getIsoDate(diary.getCreateDate()));
        // The weekday text comes from the stored weekday field, not from createDate.
        holder.setText(R.id.tv_week, DateUtils.getChineseWeekday(diary.getWeekday()));
        holder.setText(R.id.tv_time, DateUtils.getHourMinute(diary.getCreateDate()));

        CornerRadiusView cornerView = (CornerRadiusView) holder.getView(R.id.v_color_indicator);
        // Every branch sets visibility because holders are recycled. A bar hidden for one diary
        // would otherwise stay hidden for the next. A hex string that fails to parse hides the bar
        // instead of failing the bind.
        if (!TextUtils.isEmpty(diary.getCategoryColorHex())) {
            try {
                cornerView.setVisibility(View.VISIBLE);
                cornerView.setColor(AppResources.parseColor(diary.getCategoryColorHex()));
            } catch (Exception e) {
                e.printStackTrace();
                cornerView.setVisibility(View.GONE);
            }
        } else {
            cornerView.setVisibility(View.GONE);
        }

        // Visibility is set explicitly in both branches for the same recycling reason as the
        // colour bar.
        if (TextUtils.isEmpty(diary.getPreImg())) {
            holder.setVisibility(R.id.iv_image, View.GONE);
        } else {
            holder.setVisibility(R.id.iv_image, View.VISIBLE);
            // dontAnimate stops a fade when a recycled row is rebound, and the placeholder colour
            // fills the view while the file loads.
            MoJiApplication.appHelper.load(FileUtils.getImagePath(diary.getPreImg()))
                    .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().placeholder(R.color.placeholder_bg))
                    .into(holder.getImageView(R.id.iv_image));
        }
    }

}
