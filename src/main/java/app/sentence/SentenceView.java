package app.sentence;

import com.drasatro.moji.model.Sentence;

import base.BaseView;

/**
 * 案例V层
 */
public interface SentenceView extends BaseView<SentencePresenter, Sentence> {


}
