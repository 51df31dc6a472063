/*
 * Loads, creates, renames, deletes and reorders the current user's categories in the local
 * database for a CategoryView. Loads, adds and edits run on the io scheduler and report on the
 * Android main thread. deleteCategory and moveCategory run on the caller's thread. Add, edit and
 * delete call CategoryRepository.reloadCategories so the shared cache follows the table, while
 * moveCategory only updates the row. The user is read from UserCache once, at construction.
 */
package app.category2;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;

import database.DatabaseManager;
import app.diary.CategoryTracker;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.category.CategoryLoader;

import repository.CategoryRepository;

import app.support.UserCache;

import app.util.DateUtils;
import app.util.EventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class CategoryPresenterImpl implements CategoryPresenter {

    private final CategoryView view;
    private final User user;
    /**
     * Set while a load runs so overlapping loadCategories calls are dropped; cleared on result,
     * error or completion.
     */
    private boolean loading;
    private final boolean showAll;
    private final boolean hideUncategorized;

    CategoryPresenterImpl(CategoryView view, boolean showAll, boolean hideUncategorized) {
        this.view = view;
        this.user = UserCache.getUser();
        this.showAll = showAll;
        this.hideUncategorized = hideUncategorized;
        this.view.attachPresenter(this);
        start();
    }

    @Override
    public void start() {
    }

    public void loadCategories() {
        if (loading) {
            return;
        }
        loading = true;
        Observable.create(this::queryCategories)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Category>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<Category> categories) {
                        view.showCategories(categories);
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                    }
                });
    }

    private void queryCategories(ObservableEmitter<List<Category>> emitter) {
        FreshQueryBuilder<Category> builder = new CategoryLoader();
        // Status 4 is what deleteCategory writes for removed non-local categories, so those rows
        // are excluded. Sort is cast to integer for the descending order.
        builder.setCondition(String.format(
                "userGuid='%s' and status!='%s' ORDER BY cast(sort as integer) DESC",
                user.getGuid(), 4));

        List<Category> categories = DatabaseManager.getInstance().queryList(builder);
        if (categories == null) {
            categories = new ArrayList<>();
        }
        // Only a non-empty result replaces the repository cache, and it is cached before the
        // synthetic rows are added.
        if (!categories.isEmpty()) {
            CategoryRepository.cacheCategories(categories);
        }

        // skip counts the rows inserted at the front, so the uncategorized row lands after the
        // "all" row. With showAll true and hideUncategorized false the list becomes [all,
        // uncategorized, real...]. With hideUncategorized true it is [all, real...] whatever
        // showAll is.
        int skip = 0;
        if (showAll || hideUncategorized) {
            Category all = new Category();
            all.setId("-1");
            all.setName("全部分类");
            all.setColorHex("DCDCDC");
            // Counts the user's diaries with isDelete 0 or 3; the uncategorized count below also
            // requires categoryId "" or "0".
            all.setDiaryCount((int) DatabaseManager.getInstance().count(Diary.class,
                    "userGuid=? and (isDelete=? or isDelete=?)",
                    user.getGuid(),
                    String.valueOf(0),
                    String.valueOf(3)));
            categories.add(0, all);
            ++skip;
        }
        if (!hideUncategorized) {
            Category e = new Category();
            e.setId("");
            e.setName("未分类");
            e.setColorHex("DCDCDC");
            e.setDiaryCount((int) DatabaseManager.getInstance().count(Diary.class,
                    "userGuid=? and (isDelete=? or isDelete=?) and (categoryId=? or categoryId=?)",
                    user.getGuid(),
                    String.valueOf(0),
                    String.valueOf(3),
                    "", "0"));
            categories.add(skip, e);
        }

        // Only onNext is emitted, never onComplete, so the observer clears loading in onNext.
        emitter.onNext(categories);
    }

    /**
     * On success the view is told first, then the list reloads to include the new row. A duplicate
     * name, or any exception thrown inside create, reaches showAddError.
     */
    public void addCategory(String name, String color) {
        Observable.<Category>create(emitter -> createCategory(name, color, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Category>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Category category) {
                        view.onCategoryAdded(category);
                        loadCategories();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showAddError(R.string.error_category);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void createCategory(String name, String color, ObservableEmitter<Category> emitter) {
        FreshQueryBuilder<Category> builder = new CategoryLoader();
        // escapeSql doubles quotes so the name fits the quoted literal; an existing name for this
        // user ends in an error.
        builder.setCondition(String.format("userGuid='%s' and name='%s'", user.getGuid(), escapeSql(name)));
        Category exists = DatabaseManager.getInstance().queryFirst(builder);
        if (exists != null) {
            emitter.onError(new Throwable());
            return;
        }
        Category category = new Category();
        // Stripping the UUID's hyphens leaves 32 hex characters.
        category.setId(UUID.randomUUID().toString().replace("-", ""));
        category.setColorHex(color);
        category.setName(name);
        category.setCreateDate(DateUtils.getCurrentDateTime());
        category.setUpdateDate(category.getCreateDate());
        // The sort key is the current time in milliseconds, so in the descending query order the
        // new category sits above categories created earlier.
        category.setSort(String.valueOf(System.currentTimeMillis()));
        category.setUserGuid(user.getGuid());
        category.setStatus(1);
        category.setIsLocal(1);
        DatabaseManager.getInstance().insert(category);
        CategoryRepository.reloadCategories(user);
        // The view is notified before the count event is logged. That count runs on the io thread
        // and includes categories of every status.
        emitter.onNext(category);
        EventLogger.logEvent(
                MoJiApplication.getInstance(),
                "class_numb",
                String.valueOf(DatabaseManager.getInstance().count(Category.class,
                String.format("userGuid='%s'", user.getGuid())))
        );
    }

    /**
     * On success the view refreshes the row at position and CategoryTracker is notified; a
     * duplicate name goes to showUpdateError.
     */
    public void editCategory(Category category, String name, String color, int position) {
        Observable.<String>create(emitter -> updateCategory(name, category, color, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        view.onCategoryEdited(category, position);
                        CategoryTracker.notifyChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showUpdateError(R.string.error_category);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void updateCategory(String newName, Category category, String color, ObservableEmitter<String> emitter) {
        FreshQueryBuilder<Category> builder = new CategoryLoader();
        // The duplicate check excludes the category's own id, so saving it under its current name
        // succeeds.
        builder.setCondition(String.format("userGuid='%s' and name='%s' and id!='%s'",
                user.getGuid(),
                escapeSql(newName),
                category.getId()));
        Category exists = DatabaseManager.getInstance().queryFirst(builder);
        if (exists != null) {
            emitter.onError(new Throwable());
            return;
        }

        // Status 1 for local categories and 2 otherwise, the same rule moveCategory applies.
        if (category.isLocalCategory()) {
            category.setStatus(1);
        } else {
            category.setStatus(2);
        }
        // The passed Category is changed in place before the update is written.
        category.setName(newName);
        category.setColorHex(color);
        category.setUpdateDate(DateUtils.getCurrentDateTime());
        DatabaseManager.getInstance().update(category, "userGuid=? and id=?", user.getGuid(), category.getId());
        CategoryRepository.reloadCategories(user);
        emitter.onNext("");
    }

    /**
     * Runs on the caller's thread. Local categories lose their row, and others get status 4, which
     * queryCategories filters out. Either way their diaries' categoryId becomes "", so those
     * diaries count as uncategorized.
     */
    public void deleteCategory(Category category) {
        if (category == null) {
            return;
        }
        if (category.isLocalCategory()) {
            DatabaseManager.getInstance().delete(category.getClass(),
                    "userGuid=? and id=?", user.getGuid(), category.getId());
        } else {
            DatabaseManager.getInstance().updateColumn("category",
                    "status", 4,
                    String.format("userGuid='%s' and id='%s'", user.getGuid(), category.getId()));
        }

        DatabaseManager.getInstance().updateColumn("diary",
                "categoryId", "",
                String.format("userGuid='%s' and categoryId='%s'", user.getGuid(), category.getId()));
        CategoryRepository.reloadCategories(user);
    }

    public void moveCategory(Category category, List<Category> categories, boolean hasAll) {
        if (categories == null || categories.isEmpty()) {
            return;
        }

        if (category.isLocalCategory()) {
            category.setStatus(1);
        } else {
            category.setStatus(2);
        }

        // Worked example: neighbours with sort 1000 and 600 give 800, and a last row below a
        // neighbour of 600 gets 300. If parsing fails, the old sort stays but status and update
        // date are still written.
        int index = categories.indexOf(category);
        if (index >= 0 && index < categories.size()) {
            // Sort keys are ordered descending: the first real entry takes the current time,
            // the last one halves its upper neighbour, others take the mean of both neighbours.
            if (index > 0 && ("-1".equals(categories.get(index - 1).getId())
                    || "".equals(categories.get(index - 1).getId()))) {
                category.setSort(String.valueOf(System.currentTimeMillis()));
            } else if (index == categories.size() - 1) {
                Category target = categories.get(categories.size() - 2);
                try {
                    category.setSort(String.valueOf(Long.parseLong(target.getSort()) / 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Category target = categories.get(index - 1);
                    Category target2 = categories.get(index + 1);
                    category.setSort(String.valueOf((Long.parseLong(target.getSort()) + Long.parseLong(target2.getSort())) / 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            category.setUpdateDate(DateUtils.getCurrentDateTime());
            DatabaseManager.getInstance().update(category, "userGuid=? and id=?", user.getGuid(), category.getId());
        }

    }

    /**
     * Doubles single quotes, so "it's" becomes "it''s"; null stays null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
