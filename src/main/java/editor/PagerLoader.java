/*
 * Loads the list of pager items for a PagerListView, showing rows already saved in the local
 * "pager" table first and then replacing them with a list fetched from the server. The constructor
 * attaches this loader to the view and calls start(), which prepares a "pager" folder under the
 * app's files directory and pushes the cached rows. loadPagers() runs fetchPagers on an IO thread:
 * it sends an encrypted, signed request, decrypts and parses the reply, rewrites the table, emits
 * the list to the main thread for display, and then downloads each item's background file into
 * that folder. The static dirPath written by start() is read by downloadBackground, so start()
 * must run before loadPagers().
 */
package editor;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.write.pager.PagerListView;
import com.drasatro.moji.view.write.pager.PagerView;
import com.drasatro.moji.widget.media.MediaFileUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;
import app.support.VipUtil;

import app.util.CryptoUtils;

import database.DatabaseManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

class PagerLoader implements PagerView {
    private final PagerListView presenter;
    /**
     * Package-visible so TextStylePopup2.setUser can replace it; fetchPagers signs with its guid
     * and isVipUser checks it, so it must be non-null before loadPagers runs.
     */
    User user;

    PagerLoader(PagerListView presenter) {
        this.presenter = presenter;
        this.presenter.attachPresenter(this);
        user = UserCache.getUser();
        start();
    }

    /**
     * Holds "<filesDir>/pager/" with a trailing slash once start() runs, so a file name can be
     * appended directly; static, so every instance shares the last value written.
     */
    private static String dirPath = "";

    /**
     * Waits on the download future, so it must run off the main thread; fetchPagers calls it from
     * the IO thread for each item.
     */
    private static void downloadBackground(Pager pager) {
        String url = pager.getSysBackgroundPath() + "/" + pager.getFileName();
        Future<File> future = MoJiApplication.appHelper.load(url)
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {
            File dest = new File(dirPath + pager.getFileName());
            // Skips any name that resolves outside the pager folder; for example "../x.png"
            // canonicalises to the parent of that folder and fails the prefix check.
            if (!isInsideDir(new File(dirPath), dest)) {
                return;
            }
            File source = future.get();
            if (source == null || !source.exists()) {
                return;
            }
            MediaFileUtils.copyFile(source, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve "." and ".." first; the appended separator makes "/files/pager"
     * accept "/files/pager/a.png" but reject "/files/pager2/a.png", which shares the bare prefix.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    // Fetches the pager list, caches it in the database and downloads each background
    private void fetchPagers(ObservableEmitter emitter) throws IOException {
        // The request body carries the client version and a fixed GUID string, and is encrypted as
        // a whole before it is sent.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        ResultBean result = (ResultBean) ApiClient.requestPaymentSync(CryptoUtils.encrypt(jsonObject.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid())).body();
        // Returning without emitting leaves the view showing the cached rows that start() pushed.
        if (result == null || !result.isSuccess()) {
            return;
        }
        String jsonStr = CryptoUtils.decrypt(((String) result.getResult()));
        List<Pager> list = (List<Pager>) JsonUtils.fromJsonType(jsonStr, new TypeToken<List<Pager>>() {
        }.getType());
        if (list == null) {
            return;
        }
        // Clearing before the insert makes the table mirror only the latest server list, with no
        // rows left over from earlier fetches.
        DatabaseManager.getInstance().clearTable("pager");
        DatabaseManager.getInstance().insertList(list, "pager");
        // Emitted before the downloads so the list appears without waiting for files to arrive.
        emitter.onNext(list);
        for (Pager pager : list) {
            downloadBackground(pager);
        }
    }

    @Override
    public void start() {
        // With a files directory of "/data/files" this yields "/data/files/pager/".
        dirPath = String.format("%s/%s/", MoJiApplication.getInstance().getFilesDir(), "pager");
        File file = new File(dirPath);
        if (!file.exists()) file.mkdirs();

        DatabaseManager.getInstance().createTable(Pager.class);
        // Pushes whatever the table already holds, so the view has content before any network
        // call.
        presenter.showPagers(DatabaseManager.getInstance().queryList(Pager.class, null, null, null));
    }

    /**
     * Observable.create passes any exception thrown by fetchPagers, such as an IOException, to
     * onError; results are observed on the main thread because showPagers updates views.
     */
    public void loadPagers() {
        Observable.<List<Pager>>create(this::fetchPagers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Pager>>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onNext(List<Pager> pagerItems) {
                        presenter.showPagers(pagerItems);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Uses the current user field, so a user swapped in through setUser changes the answer.
     */
    boolean isVipUser() {
        return VipUtil.isVipActive(user);
    }
}
