/*
 * Supplies the paper list. start() creates a pager folder under the app's files directory, ensures
 * the pager table exists and shows the cached rows. loadPagers runs fetchPagers on an IO thread to
 * get a fresh list. That list replaces the table contents and is handed to the main thread; then
 * each paper's image is downloaded and copied into the folder. cacheDir is static, so every
 * instance shares the path set by the latest start().
 */
package com.drasatro.moji.view.write.pager;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.drasatro.moji.widget.media.MediaFileUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;

import database.DatabaseManager;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;
import app.support.VipUtil;
import app.util.CryptoUtils;

class PagerPresenter implements PagerView {
    private final PagerListView view;
    User user;
    /**
     * Empty until start() runs; cacheImage and isInsideCacheDir resolve paths against it, and the
     * constructor calls start() for that reason.
     */
    private static String cacheDir = "";

    PagerPresenter(PagerListView v) {
        view = v;
        view.attachPresenter(this);
        user = UserCache.getUser();
        start();
    }

    /**
     * Blocks on future.get() until the download ends, so it is only called from fetchPagers on the
     * IO thread.
     */
    private static void cacheImage(Pager item) {
        // This may block, so you shouldn't call from the UI thread. Throws checked exceptions.
        Future<File> future = MoJiApplication.appHelper.load(item.getSysBackgroundPath() + "/" + item.getFileName())
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {
            File file = future.get();
            if (file == null || !file.exists()) return;
            // The file name comes from the server and is appended to cacheDir, for example "a.png"
            // giving <filesDir>/pager/a.png; a name like "../x" resolves outside the folder and is
            // skipped.
            File itemFile = new File(cacheDir + item.getFileName());
            if (!isInsideCacheDir(itemFile)) return;
            MediaFileUtils.copyFile(file, itemFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideCacheDir(File file) throws IOException {
        // The trailing separator keeps a sibling folder such as "pagerX" from matching the "pager"
        // prefix.
        String base = new File(cacheDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void fetchPagers(ObservableEmitter<List<Pager>> emitter) throws IOException {
        JsonObject param = new JsonObject();
        param.addProperty("versionNum", ApiClient.version);
        param.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        String requestBody = CryptoUtils.encrypt(param.toString());

        User user = this.user;
        ResultBean resultBean = (ResultBean) ApiClient.requestPaymentSync(requestBody, RequestSigner.signWithString(user.getGuid(), user.getGuid())).body();
        // A failed or empty response emits nothing, so the cached list already on screen stays.
        if (resultBean == null || !resultBean.isSuccess()) return;

        String json = CryptoUtils.decrypt((String) resultBean.getResult());
        List<Pager> pagers = JsonUtils.fromJsonType(json, new TypeToken<List<Pager>>() {
        }.getType());
        if (pagers == null) return;

        // The table is cleared before inserting, so the cache holds exactly the latest list,
        // written before it is shown.
        DatabaseManager.getInstance().clearTable("pager");
        DatabaseManager.getInstance().insertAll(pagers, "pager");
        // The list is emitted before the image downloads, so the UI updates without waiting for
        // them.
        emitter.onNext(pagers);

        for (Pager item : pagers) {
            cacheImage(item);
        }
    }

    @Override
    public void start() {
        // Produces "<filesDir>/pager/" with a trailing slash because cacheImage appends the file
        // name directly.
        cacheDir = String.format("%s/%s/", MoJiApplication.getInstance().getFilesDir(), "pager");
        File f = new File(cacheDir);
        if (!f.exists()) f.mkdirs();

        DatabaseManager.getInstance().createTable(Pager.class);
        // With null selection arguments the query returns every cached row.
        List<Pager> cachedList = DatabaseManager.getInstance().query(Pager.class, null, null, null);
        view.showPagers(cachedList);
    }

    public void loadPagers() {
        // Exceptions thrown in fetchPagers reach onError, which does nothing, so the screen keeps
        // whatever list it last showed.
        Observable.create(this::fetchPagers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Pager>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<Pager> pagers) {
                        view.showPagers(pagers);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Checked against the current user field, which setUser can replace at any time.
     */
    boolean isVip() {
        return VipUtil.isVipActive(user);
    }
}
