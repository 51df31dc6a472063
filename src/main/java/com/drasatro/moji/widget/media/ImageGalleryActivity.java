/*
 * Full-screen image pager. launchWithPaths packs the image paths and a starting index into the
 * intent. initData reads them back, gives the pager an adapter that builds one Glide-loaded
 * ImageView per page, and jumps to the starting page. Every page finishes the activity when
 * tapped.
 */
package com.drasatro.moji.widget.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

/**
 * Shows a diary's images one per page, starting at the tapped one; a tap closes it.
 */
public class ImageGalleryActivity extends BaseActivity {

    /**
     * The extra keys "paths" and "position" must match what initData reads. position is the index
     * into paths of the page shown first.
     */
    public static void launchWithPaths(Context context, String[] paths, int position) {
        context.startActivity(new Intent(context, ImageGalleryActivity.class)
                .putExtra("paths", paths)
                .putExtra("position", position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_gallery;
    }

    @Override
    protected void initViews() {
        // Sideways drags page through the images.
        setSwipeBackEnabled(false);
    }

    @Override
    protected void initData() {
        String[] paths = getIntent().getStringArrayExtra("paths");
        ViewPager viewPager = findViewById(R.id.view_pager);
        // Each page is its own ImageView. So isViewFromObject compares by identity, and
        // destroyItem only detaches the view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Started without the paths extra, the pager shows no pages instead of failing.
                return paths == null ? 0 : paths.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // paths is not null here, because with a null array getCount is 0 and no page is
                // ever created.
                Glide.with(imageView).load(paths[position]).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // This runs after setAdapter so the pager already knows its page count. Without a position
        // extra it stays on the first page.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
