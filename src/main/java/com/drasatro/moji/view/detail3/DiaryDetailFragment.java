/*
 * Shows one diary page inside the pager. newInstance stores a clone of the diary in the arguments,
 * and initViews builds a DiaryContentPresenter from it, starts loading, and asks for a tiled
 * background when the user is not a member. The presenter answers through the ContentView
 * callbacks. Edits reported by DetailView are saved after a 300 ms delay, and photo taps open a
 * gallery. Order events grant VIP to the presenter's user and save it, and type 2 events refresh
 * the content.
 */
package com.drasatro.moji.view.detail3;

import app.contract.ContentView;
import mvp.base.BasePresenter2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;

import com.drasatro.moji.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.view.detail2.DetailView;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.media.ImageGalleryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ui.BaseFragment;

import app.util.AppPrefs;
import app.util.DeviceUtils;
import app.util.EventLogger;

import app.support.VipUtil;

@SuppressLint("NonConstantResourceId")
public class DiaryDetailFragment extends BaseFragment implements ContentView {
    private DiaryContentPresenter presenter;
    @BindView(R.id.iv_background)
    ImageView mImagePager;
    @BindView(R.id.daily_pager)
    DetailView mDetailView;

    private void onPhotoClicked(String filename, int position, String photos) {
        // The comma-separated photo list is split and mapped to file paths, and position selects
        // the start image in the gallery.
        String[] mappedPhotos = presenter.mapFilePaths(photos.split(","));
        ImageGalleryActivity.launchWithPaths(context, mappedPhotos, position);
        EventLogger.logEvent(context, "diary_photo", presenter.isLoggedIn() ? "会员" : "非会员");
    }

    private void onDataChanged(String content) {
        // Each change cancels pending callbacks before it schedules a save. If the earlier save is
        // among those dropped, changes 100 ms apart end in one save 300 ms after the last change.
        DeviceUtils.cancelPendingCallbacks();
        DeviceUtils.postDelayed(() -> refreshData(content), 300);
    }

    static DiaryDetailFragment newInstance(Diary diary) {
        DiaryDetailFragment fragment = new DiaryDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("diary", diary.cloneDiary());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showBackground(String url) {
        if (isActivityGone()) return;
        // The background is skipped for members, as it is in initViews.
        if (isMember) return;
        MoJiApplication.appHelper.asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (isActivityGone()) return false;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        // Repeating on both axes tiles the bitmap across the view instead of
                        // stretching it.
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        drawable.setDither(false);
                        // submit delivers on the loader's thread; the view changes on the main
                        // thread.
                        mImagePager.post(() -> mImagePager.setBackground(drawable));
                        // Returning false lets Glide finish the request in the normal way.
                        return false;
                    }
                })
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        // The diary comes from the arguments written by newInstance. A fragment created without
        // them fails here.
        Diary diary = (Diary) getArguments().getSerializable("diary");
        presenter = new DiaryContentPresenter(this, diary);
        presenter.start();
        presenter.loadAndShow();
        if (!isMember) {
            presenter.loadBackground();
        }
        mDetailView.setOnImageClickListener((filename, position, photos) -> onPhotoClicked(filename, position, photos));
        // 监听数据改变
        mDetailView.setOnDataChangeListener(jsonString -> onDataChanged(jsonString));
    }

    @Override
    public void hideBackground() {
        if (isActivityGone()) return;
        // Clears the color first, then runs a Glide request into mImagePager with animation turned
        // off.
        mImagePager.setBackgroundColor(Color.TRANSPARENT);
        MoJiApplication.appHelper.asBitmap()
                .load("")
                .apply(new RequestOptions().dontAnimate())
                .into(mImagePager);
    }

    @Override
    public void showContent(Diary diary, JsonContent jsonContent) {
        if (isActivityGone()) {
            return;
        }
        mDetailView.bindDiary(diary, jsonContent);
    }

    @Override
    public void onImagesCached() {
        if (isActivityGone()) {
            return;
        }
        mDetailView.refreshWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Order order) {
        // The grant is applied only when a presenter and its user exist, and the updated user is
        // saved to AppPrefs.
        if (presenter != null && presenter.user != null) {
            VipUtil.grantVip(presenter.user, order.getVipType());
            AppPrefs.getInstance().saveUser(presenter.user);
        }
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (isActivityGone()) {
            return;
        }
        if (presenter == null) {
            return;
        }
        // Only type 2 is handled, and it reloads this page's content.
        switch (event.getType()) {
            case 2:
                presenter.refresh();
                break;
        }
    }

    private void refreshData(String data) {
        presenter.saveDiaryContent(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_daily_page;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setPresenter(BasePresenter2 presenter) {

    }
}
