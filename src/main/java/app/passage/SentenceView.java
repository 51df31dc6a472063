/*
 * Contract for the sentence list view. CommentListFragment implements it and SentencePresenterImpl
 * drives it.
 */
package app.passage;

import com.drasatro.moji.model.Sentence;

import mvp.base.BasePresenter;

public interface SentenceView extends BasePresenter<SentencePresenter, Sentence> {
}
