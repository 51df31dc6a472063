/*
 * A screen where a user writes a sentence submission (author, title, content) and picks a type
 * from tabs built out of a string array. Clicks on back and submit arrive through onClick. Submit
 * hands the raw field text and the selected tab's label to SubmissionPresenter, which validates
 * and sends them, then reports back through the SubmissionView callbacks implemented here. Back
 * leaves at once when every field is empty; otherwise it asks for confirmation first, so typed
 * text is not dropped silently. Each callback returns early once the activity is destroyed,
 * because a network reply can arrive after the screen has closed.
 */
package com.drasatro.moji.view.sentencexf.submission;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import mvp.base.BasePresenter2;
import submit.SubmissionView;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.google.android.material.tabs.TabLayout;

import app.util.AppResources;
import app.util.ToastUtils;

public class SubmissionActivity extends BaseActivity implements View.OnClickListener, SubmissionView {

    @BindView(R.id.tablayout)
    TabLayout mTabLayout;
    @BindView(R.id.edit_author)
    AppCompatEditText mEditAuthor;
    @BindView(R.id.edit_title)
    AppCompatEditText mEditTitle;
    @BindView(R.id.edit_content)
    AppCompatEditText mEditContent;

    private SubmissionPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submission;
    }

    @Override
    protected void initData() {
        // The presenter's constructor calls setPresenter on this activity, which does nothing
        // here, so the presenter is kept only in this field.
        presenter = new SubmissionPresenter(this);
        presenter.start();
    }

    @Override
    protected void initViews() {
        String[] types = getResources().getStringArray(R.array.submission_types);
        // Clearing first keeps tabs from the layout or an earlier call from piling up. TabLayout
        // selects the first tab added, so when the array is not empty getSelectedType has a tab to
        // read after this loop.
        mTabLayout.removeAllTabs();
        for (String type : types) {
            mTabLayout.addTab(mTabLayout.newTab().setText(type));
        }
    }

    @Override
    @OnClick({R.id.back_button, R.id.button_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                if (isInputEmpty()) {
                    finish();
                } else {
                    // Confirming closes the screen through onDialogConfirm. Cancelling only
                    // dismisses the dialog and keeps the typed text.
                    new BaseDialog.Builder(this)
                            .setTitle(R.string.submission_dialog_title)
                            .setMessage(R.string.submission_dialog_content)
                            .setConfirmListener(this::onDialogConfirm)
                            .setConfirmText(R.string.sure)
                            .setConfirmTextColor(AppResources.getColor2(R.color.accent_color))
                            .setCancelText(R.string.cancel)
                            .create().show();
                }
                break;
            case R.id.button_submit:
                // Values go through unchecked. The presenter checks the required fields and
                // ignores this call while a request is still in flight.
                presenter.submit(textOf(mEditAuthor), textOf(mEditTitle), textOf(mEditContent), getSelectedType());
                break;
        }
    }

    /**
     * True only when author, title and content are all zero-length. Whitespace counts as input, so
     * a field holding one space still brings up the discard dialog. Author is optional for
     * submitting but still counts here.
     */
    private boolean isInputEmpty() {
        if (mEditAuthor.getText().length() > 0) return false;
        if (mEditTitle.getText().length() > 0) return false;
        if (mEditContent.getText().length() > 0) return false;
        return true;
    }

    private String textOf(AppCompatEditText view) {
        return view.getText().toString();
    }

    private String getSelectedType() {
        // The tab's label text itself is the type sent to the server. For example, when the second
        // tab is selected, the second entry of submission_types is sent.
        return mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getText().toString();
    }

    private void onDialogConfirm(View view) {
        finish();
    }

    @Override
    public void showErrorText(String content) {
        if (isDestroyed()) return;
        ToastUtils.showToastText(this, content);
    }

    @Override
    public void showErrorMessage(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastRes(this, resId);
    }

    @Override
    public void onSubmitSuccess(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastRes(this, resId);
        // The screen closes only on success. On errors it stays open so the user can edit and
        // submit again.
        finish();
    }

    /**
     * Left empty because the activity already holds the presenter it created in initData.
     */
    @Override
    public void setPresenter(BasePresenter2 presenter) {

    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SubmissionActivity.class));
    }
}
