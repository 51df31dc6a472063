/*
 * Shows one image of a rich note inside a frame and sizes itself from the image's aspect ratio.
 * imageWidth and imageHeight are shared by setOriginalSize, setImagePath, displayBitmap and
 * onMeasure: zero means unknown, and once both are set onMeasure fixes the height from the
 * measured width. Images load through a Glide request whose listener feeds displayBitmap. Focus
 * drives the highlight, while Enter and Delete go to the parent RichLinearLayout, which is found
 * only at the first layout, so key and long-click handling assume the panel has been laid out.
 */
package com.drasatro.moji.widget.rich;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.ImageSection;

import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.KeyboardUtil;

public class ImagePanel extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
  private final ImageView imageView;
  /**
   * Image size in pixels; zero in either means unknown, which sends onMeasure and setImagePath
   * down their default paths.
   */
  private int imageHeight;
  private int imageWidth;
  private RichLinearLayout parentLayout;
  public boolean selected;
  String imagePath;

  public ImagePanel(Context context) {
    this(context, null);
  }

  public ImagePanel(Context context, AttributeSet attrs) {
    super(context, attrs);

    final boolean attachToRoot = true;
    // Attaching to this frame makes the layout's views its children, so findViewById can find the
    // image view.
    LayoutInflater.from(context).inflate(R.layout.panel_note_image, this, attachToRoot);
    imageView = findViewById(R.id.imageView);

    setOnClickListener(this);
    setOnLongClickListener(this);
  }

  private void displayBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }

    final int bitmapWidth = bitmap.getWidth();
    final int bitmapHeight = bitmap.getHeight();
    // Guards the division below against a zero width.
    if (bitmapWidth <= 0 || bitmapHeight <= 0) {
      return;
    }

    int width = getMeasuredWidth();
    if (width == 0) {
      // Before the first measure the width is guessed as screen width less 32dp.
      width = DeviceUtils.getScreenWidth(getContext()) - DeviceUtils.dp2px(getContext(), 32.0F);
    }

    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
    // Keeps the bitmap's ratio: width 1000 with a 2000x1000 bitmap gives height 500; the sizes are
    // stored so later measures keep it.
    int height = width * bitmapHeight / bitmapWidth;
    params.height = height;
    imageWidth = width;
    imageHeight = height;
    imageView.setLayoutParams(params);
    imageView.setImageBitmap(bitmap);
  }

  private void loadImage() {
    // Returning false lets Glide still set the bitmap into imageView itself, and into delivers on
    // the main thread, so displayBitmap runs directly.
    RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
      @Override
      public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                        DataSource dataSource, boolean isFirstResource) {
        displayBitmap(resource);
        return false;
      }

      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                        boolean isFirstResource) {
        return false;
      }
    };

    MoJiApplication.appHelper.asBitmap()
        .load(imagePath)
        .apply(new RequestOptions().fitCenter())
        .listener(requestListener)
        .into(imageView);
  }

  void disableFocus() {
    setFocusable(false);
    setFocusableInTouchMode(false);
    clearFocus();
  }

  /**
   * Height comes first; only the stored size changes, and requestLayout makes onMeasure use it.
   */
  public void setOriginalSize(int height, int width) {
    imageHeight = height;
    imageWidth = width;
    requestLayout();
  }

  void enableFocus() {
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
  }

  void select(int index) {
    selected = true;
    setHighlighted(selected);
  }

  void setHighlighted(boolean isSelected) {
    // Highlighting adds 1dp padding so the background shows as a border around the image; only
    // clearing resets selected, so highlighting leaves the flag unchanged.
    if (isSelected) {
      setBackgroundResource(R.drawable.img_highlight_bg);

      int padding = DeviceUtils.dp2px(getContext(), 1);
      setPadding(padding, padding, padding, padding);
    } else {
      setBackgroundColor(Color.WHITE);
      selected = false;
      setPadding(0, 0, 0, 0);
    }
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    // Since selected is cleared here and gaining focus only highlights, a focused panel has
    // selected false unless select runs afterwards.
    selected = false;
    setHighlighted(gainFocus);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_ENTER: {
        // Enter takes focus from both the parent's selected panel and this one before the parent
        // handles it with false; returning false leaves the event unconsumed.
        ImagePanel lastPanel = parentLayout.selectedImagePanel;
        if (lastPanel != null) {
          lastPanel.disableFocus();
        }

        disableFocus();
        parentLayout.handleImagePanelKey(this, false);
        return false;
      }
      case KeyEvent.KEYCODE_DEL: {
        // Delete is reported with true and then still passed to the default handling.
        parentLayout.handleImagePanelKey(this, true);
        break;
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    if (parentLayout == null) {
      // The cast requires this panel to sit directly in a RichLinearLayout.
      parentLayout = (RichLinearLayout) getParent();
    }
  }

  @Override
  public boolean onLongClick(View view) {
    parentLayout.scrollView.richBar.thirdButton.setVisibility(GONE);
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();

    // Only an editable note hides the keyboard and records this panel as the parent's selection;
    // returning true consumes the long press.
    if (parentLayout != null && parentLayout.scrollView != null && !parentLayout.scrollView.isReadOnly()) {
      KeyboardUtil.hideSoftInput(view);
      parentLayout.selectedImagePanel = this;
    }

    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (imageHeight == 0 || imageWidth == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    int defaultWidth = MeasureSpec.getSize(widthMeasureSpec);
    // Height follows the measured width: width 1080 with a 540x300 image gives factor 2 and an
    // exact height of 600.
    float factor = defaultWidth / (float) imageWidth;
    int defaultHeight = (int) (factor * imageHeight);
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY));
  }

  @Override
  public void onClick(View v) {
  }

  void setImagePath(String path) {
    imagePath = path;

    // Without a known size the image is loaded at its natural size.
    if (imageHeight == 0 || imageWidth == 0) {
      loadImage();
      return;
    }

    int width = imageWidth;
    int height = imageHeight;

    // Scale down images taller than the maximum height, keeping the aspect ratio
    final int maxHeight = 16000;
    // For example 1000x32000 gives factor 2 and a request of 500x16000.
    if (imageHeight > maxHeight) {
      float factor = imageHeight / (float) maxHeight;
      width = (int) (imageWidth / factor);
      height = (int) (imageHeight / factor);
    }

    // Scaling can round a very narrow image to zero, as 1x32000 becomes 0x16000, which falls back
    // to an unsized load.
    if (width == 0 || height == 0) {
      // Load image by default size
      RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                          DataSource dataSource, boolean isFirstResource) {
          displayBitmap(resource);
          return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                          boolean isFirstResource) {
          return false;
        }
      };

      MoJiApplication.appHelper.asBitmap()
          .load(path)
          .apply(new RequestOptions().fitCenter())
          .listener(requestListener)
          .into(imageView);
      return;
    }

    RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
      @Override
      public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                        DataSource dataSource, boolean isFirstResource) {
        // submit delivers on the loader's thread; the views change on the main thread.
        post(() -> displayBitmap(resource));
        return false;
      }

      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                        boolean isFirstResource) {
        return false;
      }
    };

    // submit has no view target, so the image reaches imageView only through displayBitmap in the
    // listener.
    MoJiApplication.appHelper.asBitmap()
        .load(path)
        .apply(new RequestOptions().fitCenter())
        .listener(requestListener)
        .submit(width, height);
  }

  void setImageSection(ImageSection imageSection) {
    setImagePath(FileUtils.getImagePath(imageSection));
  }

  String getFileName() {
    // Returns the part after the last slash, or the whole path when there is none; imagePath must
    // have been set first.
    int index = imagePath.lastIndexOf("/");
    return imagePath.substring(index + 1);
  }
}
