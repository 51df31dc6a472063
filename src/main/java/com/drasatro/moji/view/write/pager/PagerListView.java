/*
 * View contract for the paper list: the presenter pushes each loaded list to showPagers.
 */
package com.drasatro.moji.view.write.pager;

import com.drasatro.moji.model.Pager;

import java.util.List;

import mvp.base.ListView;

public interface PagerListView extends ListView<PagerView> {
    void showPagers(List<Pager> pagers);
}
