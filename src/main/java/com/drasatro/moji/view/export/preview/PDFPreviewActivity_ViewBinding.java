/*
 * Binds PDFPreviewActivity's PDF view and page index text, and routes clicks on the back and save
 * buttons to its onClick. Butter Knife's DebouncingOnClickListener drops a second click that
 * arrives right after the first. unbind clears the fields and listeners; a second call throws
 * IllegalStateException.
 */
package com.drasatro.moji.view.export.preview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PDFPreviewActivity_ViewBinding implements Unbinder {

    private PDFPreviewActivity activity;

    private View backButton;
    private View saveButton;

    public PDFPreviewActivity_ViewBinding(PDFPreviewActivity activity, View view) {
        this.activity = activity;
        activity.mPDFView = Utils.findRequiredViewAsType(view, R.id.preview, "field 'mPDFView'", PDFView.class);
        activity.mTextIndex = Utils.findRequiredViewAsType(view, R.id.tv_index, "field 'mTextIndex'", TextView.class);

        // The clicked views are kept in fields so unbind can detach their listeners.
        backButton = Utils.findRequiredView(view, R.id.back, "method 'onClick'");
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.onClick(clickedView);
            }
        });
        saveButton = Utils.findRequiredView(view, R.id.save, "method 'onClick'");
        saveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        PDFPreviewActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is nulled before cleanup, so any later unbind hits the exception above.
        this.activity = null;

        activity.mPDFView = null;
        activity.mTextIndex = null;

        // Detaching the listeners stops them from calling into an activity whose bindings are
        // gone.
        backButton.setOnClickListener(null);
        backButton = null;

        saveButton.setOnClickListener(null);
        saveButton = null;
    }
}
