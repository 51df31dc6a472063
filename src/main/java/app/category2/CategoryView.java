/*
 * Callbacks CategoryPresenterImpl uses to push loaded lists, add and edit results, and error
 * string resources to the screen.
 */
package app.category2;

import com.drasatro.moji.model.Category;

import mvp.base.ListView;

import java.util.List;

public interface CategoryView extends ListView<CategoryPresenter> {

    void showCategories(List<Category> categories);

    void showAddError(int error);

    void showUpdateError(int error);

    void onCategoryEdited(Category category, int position);

    void onCategoryAdded(Category category);

}
