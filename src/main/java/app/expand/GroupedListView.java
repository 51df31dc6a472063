/*
 * Contract for a list view of expandable groups, addressed by position, with header color and
 * message display.
 */
package app.expand;

import mvp.base.ListView;

public interface GroupedListView extends ListView<ExpandableGroup> {
    void insertGroup(int position);

    void refresh();

    void removeGroup(int position);

    void swapGroups(int from, int to);

    void selectGroup(int position);

    void showGroup(int position);

    void hideGroup(int position);

    void setHeaderColor(int color);


    void showMessage(String mess);
}
