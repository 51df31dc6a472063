package com.drasatro.moji.view.export.service;

import i4.ListView;

/**
 * Has only a private constructor, so it is never instantiated; it exists only as an implementation
 * of ListView.
 */
public class ExportBackgroundService implements ListView {

    private ExportBackgroundService() {
    }
}
