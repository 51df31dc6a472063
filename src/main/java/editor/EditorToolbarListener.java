/*
 * Interface through which the edit presenter drives its screen. It hands over content to show,
 * pager previews, images to insert and toast text, and it closes the screen.
 */
package editor;

import com.drasatro.moji.model.Pager;
import com.drasatro.moji.widget.h5.JsonContent;

import mvp.base.BasePresenter2;

/**
 * View of the diary edit screens, as the edit presenter (DiaryEditor) calls it.
 */
public interface EditorToolbarListener {

    void setPresenter(BasePresenter2 presenter);

    /**
     * The edit is saved, deleted or dropped: the screen closes.
     */
    void finishEditing();

    void onPagerPreview(Pager pager);

    void showContent(JsonContent jsonContent);

    /**
     * One image is ready to go into the editor.
     */
    void onTextInserted(String path);

    /**
     * Takes several image paths at once, where onTextInserted takes one.
     */
    void onImagesInserted(String[] paths);

    void onToastRequested(String message);
}
