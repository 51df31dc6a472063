/*
 * Contract for a media source that is given a load listener and begins loading when load is
 * called.
 */
package com.drasatro.moji.widget.media;

public interface MediaLoader {

    void setPickerFragment(MediaLoadListener listener);

    void load();
}
