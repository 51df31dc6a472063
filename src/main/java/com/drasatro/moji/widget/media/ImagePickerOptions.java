/*
 * Settings for one picker run, filled only through Builder and read through the getters. The
 * selection list is the one piece that changes afterwards: screens holding this instance edit it
 * in place.
 */
package com.drasatro.moji.widget.media;

import java.util.ArrayList;
import java.util.List;

/**
 * What the image picker offers (how many images, camera, preview, crop size) and where the picked
 * paths go. The picker screens share one instance, which also holds the current selection.
 */
public class ImagePickerOptions {

    private int maxCount;
    private boolean showCamera;
    private boolean previewEnabled;
    private int cropWidth;
    private int cropHeight;
    private Callback callback;
    /**
     * Final and handed out by reference. Changes made through getSelectedPaths are the shared
     * selection, not a copy.
     */
    private final List<MediaItem> selectedPaths = new ArrayList<>();

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public Callback getCallback() {
        return callback;
    }

    public List<MediaItem> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Every setter writes into one instance, and build returns that same instance. A second build
     * gives the same object, and setter calls after build still change it.
     */
    public static class Builder {
        private final ImagePickerOptions options = new ImagePickerOptions();

        /**
         * In the picker, 1 or less means single pick without a done button; above 1 allows several
         * images up to this number.
         */
        public Builder setMaxCount(int maxCount) {
            options.maxCount = maxCount;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            options.showCamera = showCamera;
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            options.previewEnabled = previewEnabled;
            return this;
        }

        /** A crop size of 0 leaves the picked image as it is. */
        public Builder setCropSize(int width, int height) {
            options.cropWidth = width;
            options.cropHeight = height;
            return this;
        }

        public Builder setCallback(Callback callback) {
            options.callback = callback;
            return this;
        }

        public ImagePickerOptions build() {
            return options;
        }
    }

    /**
     * Gets the picked paths once, just before the picker closes. A camera photo arrives as a
     * content URI string.
     */
    public interface Callback {
        void onResult(String[] paths);
    }
}
