/*
 * Interface the export presenter reports to: first the diaries that match the chosen range and
 * category, then the finished PDF.
 */
package exportcontract;

import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.PDF;

import java.util.List;

import mvp.base.BasePresenter2;

/**
 * View of the export settings: the diaries the chosen range and category would export.
 */
public interface DiaryExportView {

    void setPresenter(BasePresenter2 presenter);

    void onDiariesLoaded(List<Diary> diaries);

    /**
     * Delivers the created PDF object.
     */
    void onPdfCreated(PDF pdfFile);
}
