package app.sentence;

import com.drasatro.moji.model.Sentence;

import mvp.base.BasePresenter;

/**
 * 案例V层
 */
public interface SentenceView extends BasePresenter<SentencePresenter, Sentence> {


}
