/*
 * A single callback that hands the screen each loaded Sentence.
 */
package contract;

import com.drasatro.moji.model.Sentence;

/**
 * The sentence screen as the comment presenter sees it: told of each sentence loaded, so the
 * share view shows it.
 */
public interface SentenceActivityView {

    void bindShareView(Sentence sentence);
}
