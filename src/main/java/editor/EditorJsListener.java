/*
 * Interface that receives the page's events. EditorInterface passes each bridge call to the method
 * of the same name with the same arguments. For the style and text-count calls, it first copies
 * the values into its own public fields.
 */
package editor;

/**
 * Callbacks of the H5 editor and detail pages. The page calls them through
 * {@link EditorInterface} ("nativeEditor"); onHtml and onPageReady also come from the web views
 * themselves. They are delivered on the main thread.
 */
public interface EditorJsListener {

    /**
     * Style state at the caret: eight flags, the text colour, the font size, the alignment
     * (0 left, 1 centre, 2 right) and whether a section is selected.
     */
    void onStyleChanged(boolean canUndo, boolean isBold, boolean isItalic, boolean isStrike,
                        boolean isUnderline, boolean hasOrderedList, boolean hasUnorderedList,
                        boolean canRedo, String textColor, int fontSize, int alignment,
                        boolean sectionSelected);

    /**
     * When this runs, EditorInterface.textCount already holds textCount.
     */
    void onTextCountChanged(boolean canSave, int textCount);

    /**
     * EditorInterface passes the page's value through unchanged; no unit conversion happens there.
     */
    void onHeightChanged(int height);

    void onKeyboardStateChanged(boolean visible);

    /**
     * Reply to a draft request (back key, leaving the page); the strings are the content, its
     * summary, the search text and the comma-separated media file names.
     */
    void onBackRequested(boolean shouldHandle, boolean preventFinish, String content,
                         String summary, String contentQuery, String mediaList);

    /**
     * Reply to a save request; the strings are as in onBackRequested.
     */
    void onSaveRequested(boolean shouldFinish, boolean isEmpty, String content,
                         String summary, String contentQuery, String mediaList);

    /**
     * EditorInterface forwards the string exactly as the page sent it.
     */
    void onHtml(String html);

    void onAddImage(int index, String placeholder);

    /**
     * photos arrives as one string, exactly as the page passed it.
     */
    void onImageClick(String fileName, int position, String photos);

    void onPageReady();

    void onDataFinish();

    /**
     * EditorInterface forwards this without arguments and without touching any cached state.
     */
    void onAutoSelect();
}
