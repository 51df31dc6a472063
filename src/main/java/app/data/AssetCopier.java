/*
 * Copies bundled asset files into an "exe" folder under the app's private files directory, so they
 * exist there as ordinary files. install() runs copyAssets on an RxJava I/O thread and uses a
 * static flag to skip new calls while a run is in progress. copyAssets copies twelve assets byte
 * for byte, then writes mj.js from mj_editor.js after passing its text through
 * CryptoUtils.decrypt. rewriteTemplates redoes a subset synchronously on the caller's thread.
 */
package app.data;

import android.content.Context;

import com.drasatro.moji.app.MoJiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import app.util.CryptoUtils;
import app.util.FileUtil;
import app.util.IoUtil;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

public final class AssetCopier {

    /**
     * Set by install() before subscribing and cleared by whichever of onNext, onError or
     * onComplete fires, so install() does nothing while a copy is running.
     */
    private static boolean installing;

    /**
     * The target file is created or truncated. Any exception is printed and dropped, so the caller
     * cannot tell a missing asset from a good copy, and the remaining assets are still copied.
     * Both streams are closed in finally even when opening one of them failed.
     */
    private static void copyAsset(Context context, String assetName, String targetFilePath) {
        FileOutputStream out = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(targetFilePath);

            byte[] buffer = new byte[1444];
            int read;
            // read returns -1 only at end of stream, and only the count actually read is written,
            // so a short final chunk is not padded.
            while (-1 != (read = in.read(buffer))) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(out, in);
        }
    }

    /**
     * Runs on the I/O scheduler through Observable.create. An exception thrown here, for example
     * by the decrypt or write step, ends the stream through onError instead of onNext.
     */
    private static void copyAssets(ObservableEmitter<String> emitter) {
        String scrDir = MoJiApplication.getInstance().getFilesDir() + "/exe/";
        FileUtil.createDirectories(scrDir);

        // The mkdirs result is ignored, so if the folder still cannot be made, the failure appears
        // only as swallowed copy errors.
        File file = new File(scrDir);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        copyAsset(MoJiApplication.getInstance(), "mj.html", scrDir + "mj.html");
        copyAsset(MoJiApplication.getInstance(), "detail.html", scrDir + "detail.html");
        copyAsset(MoJiApplication.getInstance(), "pdf_detail.html", scrDir + "pdf_detail.html");
        copyAsset(MoJiApplication.getInstance(), "mj.css", scrDir + "mj.css");
        copyAsset(MoJiApplication.getInstance(), "pdf_mj.js", scrDir + "pdf_mj.js");
        copyAsset(MoJiApplication.getInstance(), "mj_detail.css", scrDir + "mj_detail.css");
        copyAsset(MoJiApplication.getInstance(), "pdf_detail.css", scrDir + "pdf_detail.css");
        copyAsset(MoJiApplication.getInstance(), "pdf_font.otf", scrDir + "pdf_font.otf");
        copyAsset(MoJiApplication.getInstance(), "ic_code.png", scrDir + "ic_code.png");
        copyAsset(MoJiApplication.getInstance(), "ic_code_light.png", scrDir + "ic_code_light.png");
        copyAsset(MoJiApplication.getInstance(), "ic_img_error.svg", scrDir + "ic_img_error.svg");
        copyAsset(MoJiApplication.getInstance(), "ic_checkbox_check.svg", scrDir + "ic_checkbox_check.svg");

        // mj_editor.js 经处理后写入 mj.js
        String content = FileUtil.readAsset(MoJiApplication.getInstance(), "mj_editor.js");
        // mj.js is the only output that is not a verbatim copy: the asset text goes through
        // decrypt and is written as UTF-8.
        String mjEditorContent = CryptoUtils.decrypt(content);
        writeFile(scrDir + "mj.js", mjEditorContent);

        // The empty string carries no data; it only tells the observer to clear the flag.
        emitter.onNext("");
        emitter.onComplete();
    }

    /**
     * Replaces any existing content with the string's UTF-8 bytes. Only IOException is caught
     * here, so any other exception reaches the caller.
     */
    private static void writeFile(String file, String txt) {
        File f = new File(file);
        FileOutputStream out = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            }

            out = new FileOutputStream(f);
            out.write(txt.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(out);
        }
    }

    /**
     * Returns at once, so the files are not yet in place when this method returns.
     */
    public static void install() {
        if (installing) {
            return;
        }
        installing = true;
        Observable.create(AssetCopier::copyAssets)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String string) {
                        installing = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        installing = false;
                    }

                    @Override
                    public void onComplete() {
                        installing = false;
                    }
                });
    }

    /**
     * 从 assets 资源文件覆盖 files/exe 目录下的 mj.html、mj.css 与 mj.js
     * */
    public static void rewriteTemplates() {
        // Does blocking file I/O on the calling thread, and it neither checks nor sets the
        // installing flag.
        String content = FileUtil.readAsset(MoJiApplication.getInstance(), "mj.html");
        String scrDir = MoJiApplication.getInstance().getFilesDir() + "/exe/";
        FileUtil.createDirectories(scrDir);

        File file = new File(scrDir);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        writeFile(scrDir + "mj.html", content);

        String cssContent = FileUtil.readAsset(MoJiApplication.getInstance(), "mj.css");
        writeFile(scrDir + "mj.css", cssContent);

        String jsContent = FileUtil.readAsset(MoJiApplication.getInstance(), "mj_editor.js");
        String mjEditorContent = CryptoUtils.decrypt(jsContent);
        writeFile(scrDir + "mj.js", mjEditorContent);
    }
}
