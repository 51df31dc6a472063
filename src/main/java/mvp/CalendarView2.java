/*
 * Interface for the calendar screen. It takes the marked days keyed by date string and, for the
 * chosen day, diaries grouped by key.
 */
package mvp;

import com.drasatro.moji.model.Diary;
import com.haibin.calendarview.Calendar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mvp.base.BasePresenter2;

/**
 * View of the calendar screen: the days marked as having diaries, and the diaries of the day
 * picked.
 */
public interface CalendarView2 {

    void setPresenter(BasePresenter2 presenter);

    void showSchemeDates(Map<String, Calendar> schemeDateMap);

    void showEmpty();

    /**
     * groupKeys gives the order in which the groups in diariesMap are shown.
     */
    void showDiaries(LinkedHashMap<String, List<Diary>> diariesMap, List<String> groupKeys);
}
