/*
 * Shows the user's exported PDFs in a list under a header that holds an empty-state text.
 * initViews wires the adapter's delete, preview and long-press hooks, then queries the user's PDF
 * records on an IO thread and sets them on the main thread. Deleting, from the row button or the
 * long-press dialog, removes the database row, then the file under filesDir/<guid>/pdf/<name>,
 * then the adapter item. While the fragment is registered with EventBus, a PDF event with a
 * non-empty name is added to the list.
 */
package com.drasatro.moji.view.export.list;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.support.UserCache;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.PDF;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.export.preview.PDFPreviewActivity;

import database.DatabaseManager;

import ui.BaseFragment;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.category.PdfQuery;

public class PDFListFragment extends BaseFragment {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private PDFListAdapter adapter;

    private TextView emptyView;

    private User user;

    /**
     * Rows are matched by name only. The file path has the same layout that PDFPreviewActivity and
     * PdfSavePresenter read from. If the file is already gone, only the row is deleted.
     */
    private void deletePdf(PDF pdf) {
        DatabaseManager.getInstance().delete(pdf.getClass(), "name=?", pdf.getName());
        String path = String.format("%s/%s/pdf/%s", MoJiApplication.getInstance().getFilesDir(), user.getGuid(), pdf.getName());
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs on the IO scheduler and emits the query result once; there is no onComplete.
     */
    private void queryPdfs(ObservableEmitter<List<PDF>> emitter) {
        FreshQueryBuilder<PDF> pdfQuery = new PdfQuery();
        pdfQuery.setCondition(String.format("userGuid='%s'", user.getGuid()));
        List<PDF> pdfs = DatabaseManager.getInstance().query(pdfQuery);
        emitter.onNext(pdfs);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        // The user must be set before any query or delete, since both read its guid.
        user = UserCache.getUser();
        EventBus.getDefault().register(this);
        View header = getLayoutInflater().inflate(R.layout.layout_pdf_list_header, null);
        // The empty text lives in the list header, so it sits above the rows and scrolls with
        // them.
        emptyView = header.findViewById(R.id.tv_empty);

        adapter = new PDFListAdapter(context);
        adapter.deleteListener = new PDFListAdapter.DeleteClickListener() {
            @Override
            void onDelete(View view, int position) {
                PDF pdf = adapter.getItem(position);
                // A null item stops the handler before anything in the database or on disk is
                // touched.
                if (pdf == null) return;
                deletePdf(pdf);
                // The adapter row is removed only after the storage delete, by the same position.
                adapter.remove(position);
            }
        };
        adapter.previewListener = new PDFListAdapter.PreviewClickListener() {
            @Override
            void onPreview(View view, int position) {
                PDF pdf = adapter.getItem(position);
                if (pdf == null) {
                    return;
                }
                PDFPreviewActivity.launch(context, pdf);
            }
        };
        adapter.longClickListener = new PDFListAdapter.ActionLongClickListener() {

            private void deleteItem(PDF pdf, int position) {
                deletePdf(pdf);
                adapter.remove(position);
            }

            @Override
            public boolean onActionLongClick(View view, int position, long itemId) {
                // The dialog is created on the first long press and reused afterwards. Its
                // listener deletes using the position captured by bind, not the position at
                // confirm time.
                if (actionDialog == null) {
                    actionDialog = new PDFActionDialog(context);
                    actionDialog.setActionListener((pdf, index) -> deleteItem(pdf, index));
                }
                PDF pdf = adapter.getItem(position);
                if (pdf == null) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
                actionDialog.bind(pdf, position);
                actionDialog.show();
                // Returns true, so the long press is reported as consumed.
                return true;
            }
        };
        // The header is set before the adapter is attached to the RecyclerView.
        adapter.setHeaderView(header);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);

        Observable.<List<PDF>>create(this::queryPdfs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PDF>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<PDF> pdfs) {
                        adapter.setItems(pdfs);
                        // The empty text is shown for both a null list and an empty list.
                        emptyView.setVisibility(pdfs == null || pdfs.isEmpty() ? View.VISIBLE : View.GONE);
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
     * Stays null until the first long press creates it.
     */
    private PDFActionDialog actionDialog;

    public static PDFListFragment newInstance() {
        return new PDFListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pdf_list;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(PDF pdf) {
        // Events that arrive after the activity is gone are ignored.
        if (isActivityGone()) {
            return;
        }
        // PDFs with an empty name are dropped. An accepted one also hides the empty text.
        if (!TextUtils.isEmpty(pdf.getName())) {
            adapter.add(pdf);
            emptyView.setVisibility(View.GONE);
        }
    }
}
