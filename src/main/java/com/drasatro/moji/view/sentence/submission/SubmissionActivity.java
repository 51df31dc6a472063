/*
 * Collects an author, title and content plus a type picked from tabs, and hands them to a
 * presenter that checks and sends them. The activity reports errors or success with toasts.
 * initData creates the presenter, initViews fills the tabs from a string array, and onClick routes
 * the back and submit taps. Leaving with any typed text asks for confirmation first.
 */
package com.drasatro.moji.view.sentence.submission;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.google.android.material.tabs.TabLayout;

import app.util.AppResources;
import app.util.ToastUtils;

import mvp.base.BasePresenter2;
import submit.SubmissionView;

public class SubmissionActivity extends BaseActivity implements View.OnClickListener, SubmissionView {

    @BindView(R.id.edit_author) AppCompatEditText mEditAuthor;
    @BindView(R.id.edit_title) AppCompatEditText mEditTitle;
    @BindView(R.id.edit_content) AppCompatEditText mEditContent;
    @BindView(R.id.tab_layout) TabLayout mTabLayout;

    private SubmissionPresenterImpl mPresenter;

    /**
     * True only when all three fields are empty; text in any one of them makes the back button
     * show the discard dialog instead of closing.
     */
    private boolean isInputEmpty() {
        return mEditAuthor.getText().length() <= 0
                && mEditTitle.getText().length() <= 0
                && mEditContent.getText().length() <= 0;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SubmissionActivity.class));
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_submission;
    }

    @Override protected void initData() {
        mPresenter = new SubmissionPresenterImpl(this);
        mPresenter.start();
    }

    @Override protected void initViews() {
        // Existing tabs are cleared first, so the tab list ends up with exactly one tab per array
        // entry, in array order.
        String[] submission = getResources().getStringArray(R.array.submission_types);
        mTabLayout.removeAllTabs();
        for (String title : submission) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
    }

    /**
     * Both buttons land here through the debouncing listeners set up by the generated view
     * binding.
     */
    @OnClick({ R.id.button_back, R.id.button_submit }) @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                if (isInputEmpty()) {
                    finish();
                } else {
                    // The positive button closes the screen through onDialogConfirm; no negative
                    // listener is set, so cancel only dismisses the dialog.
                    new BaseDialog.Builder(this).setTitle(R.string.submission_dialog_title)
                            .setMessage(R.string.submission_dialog_content)
                            .setPositiveListener(this::onDialogConfirm)
                            .setPositiveText(R.string.sure)
                            .setPositiveTextColor(AppResources.getColor2(R.color.accent_color))
                            .setNegativeText(R.string.cancel)
                            .build()
                            .show();
                }
                break;
            case R.id.button_submit:
                // Raw field text is passed as is; the empty checks are done by the presenter, not
                // here.
                mPresenter.submit(getText(mEditAuthor), getText(mEditTitle), getText(mEditContent),
                        getSelectedType());
                break;
        }
    }

    @Override public void showErrorText(String content) {
        // The presenter's network callback can arrive after the screen has closed, so toasts are
        // skipped once the activity is destroyed.
        if (isDestroyed()) return;
        ToastUtils.showToastTextFallback(this, content);
    }

    @Override public void showErrorMessage(int msgId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, msgId);
    }

    /**
     * Shows the success message before finishing, so the toast appears as the screen closes.
     */
    @Override public void onSubmitSuccess(int msgId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, msgId);
        finish();
    }

    /**
     * Left empty: the activity keeps the presenter it built in initData and does nothing with the
     * one the presenter passes back from its constructor.
     */
    @Override public void setPresenter(BasePresenter2 presenter) {

    }

    private String getText(AppCompatEditText view) {
        return view.getText().toString();
    }

    /**
     * The type sent is the visible label of the selected tab, not its index.
     */
    private String getSelectedType() {
        return mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getText().toString();
    }

    private void onDialogConfirm(View v) {
        finish();
    }
}
