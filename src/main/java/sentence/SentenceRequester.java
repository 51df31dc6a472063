/*
 * Presenter interface for the sentence page; its single method loads the sentence if it is not
 * already loaded.
 */
package sentence;

/**
 * Presenter of the sentence page (xf screens): loads the sentence unless it is already there.
 */
public interface SentenceRequester {

    void loadIfNeeded();
}
