/*
 * Callback pair marking when a media load begins and when it ends.
 */
package com.drasatro.moji.widget.media;

public interface MediaLoadListener {
    void onLoadStart();
    void onLoadEnd();
}
