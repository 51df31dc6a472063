/*
 * View for the sentence page: shows the sentence, a loading state, completion or a network error.
 */
package sentence;

import com.drasatro.moji.model.Sentence;

/**
 * View of the sentence page (xf screens).
 */
public interface SentenceView {

    void setPresenter(SentenceRequester presenter);

    void showSentence(Sentence sentence);

    void showLoading();

    void onComplete();

    void showNetworkError();
}
