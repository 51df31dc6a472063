/*
 * Feedback form screen. The user picks one of three categories (0, 1 or 2 in feedbackType), enters
 * text and a contact email, and submits through FeedbackPresenterImpl, which reports back through
 * the OpinionView callbacks. initViews builds the presenter, and initData then reads the
 * presenter's cached user to prefill the email and, when a group number is present, the tip text.
 * Input is checked locally before any request: content must be non-empty, and email must be
 * non-empty and well formed. Each presenter callback checks isDestroyed first, because responses
 * can arrive after the screen is gone.
 */
package com.drasatro.moji.view.feedback;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

import app.settings.OpinionPresenter;
import app.settings.OpinionView;

import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.KeyboardUtil;
import app.util.ToastUtils;
import app.util.Validator;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, OpinionView {

    @BindView(R.id.tv_suggest)
    TextView mTextSuggest;
    @BindView(R.id.tv_error)
    TextView mTextError;
    @BindView(R.id.tv_help)
    TextView mTextHelper;
    @BindView(R.id.text_tip)
    TextView mTextTip;
    @BindView(R.id.index_suggest)
    View mIndexSuggest;
    @BindView(R.id.index_error)
    View mIndexError;
    @BindView(R.id.index_help)
    View mIndexHelp;
    @BindView(R.id.edit_content)
    AppCompatEditText mEditContent;
    @BindView(R.id.edit_email)
    AppCompatEditText mEditEmail;


    /**
     * Selected category, set only by the three tab clicks. It stays 0 until another tab is tapped,
     * so an untouched form submits as category 0.
     */
    private int feedbackType;


    /**
     * Created in initViews. initData and onClick both read its user field, so they depend on
     * initViews having run first.
     */
    private FeedbackPresenterImpl presenter;

    /**
     * Requests focus, makes the field focusable for touch, then asks for the soft keyboard on it.
     * It is called through postDelayed from initData.
     */
    private void focusContentEditor() {
        mEditContent.requestFocus();
        mEditContent.setFocusable(true);
        mEditContent.setFocusableInTouchMode(true);
        KeyboardUtil.showSoftInput(mEditContent, 0);
    }

    /**
     * Success path from the presenter. It shows the message and closes the screen, so the same
     * screen cannot submit again after a success.
     */
    @Override
    public void showProgress(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, resId);
        finish();
    }

    @Override
    public void showToast(String message) {
        if (isDestroyed()) return;
        ToastUtils.showToastTextFallback(this, message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        presenter = new FeedbackPresenterImpl(this);
    }

    @Override
    protected void initData() {
        // Picks the night or day navigation bar colour resource according to the darkMode flag.
        setNavigationBarColor(AppResources.getColor2(darkMode ? R.color.night_nav_bar : R.color.day_nav_bar));
        mEditEmail.setText(presenter.user.getEmail());
        // The tip keeps its layout text when the cached user has no group number.
        if (!TextUtils.isEmpty(presenter.user.getQqGroupNum())) {
            mTextTip.setText(String.format("紧急问题，请加QQ群:%s", presenter.user.getQqGroupNum()));
        }
        // Deferred by 80 ms through the edit field's message queue instead of focusing
        // immediately.
        mEditContent.postDelayed(() -> FeedbackActivity.this.focusContentEditor(), 80);
    }

    @OnClick({R.id.text_back, R.id.btn_save, R.id.ll_suggest, R.id.ll_error, R.id.ll_help, R.id.ll_qq_group})
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_back)
            finish();
        else if (view.getId() == R.id.btn_save) {
            // Content is not trimmed, so whitespace-only text passes the empty check. Email is
            // trimmed before both of its checks and before submission.
            String content = mEditContent.getText().toString();
            String email = mEditEmail.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToastResFallback(FeedbackActivity.this, R.string.feedback_content_empty_tip);
                return;
            }
            if (TextUtils.isEmpty(email)) {
                ToastUtils.showToastResFallback(FeedbackActivity.this, R.string.feedback_email_empty_tip);
                return;
            }
            if (!Validator.isEmail(email)) {
                ToastUtils.showToastTextFallback(this, "邮箱格式错误");
                return;
            }
            // Sends the raw tab index; the presenter translates it into the request's category
            // code.
            presenter.submitFeedback(content, email, feedbackType);

        } else if (view.getId() == R.id.ll_suggest) {
            // Each tab branch sets the index, gives its own label the primary text colour and the
            // other two the secondary colour, and shows only its own indicator. After any tab
            // click, exactly one indicator is visible.
            feedbackType = 0;
            mTextSuggest.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text : R.color.day_text));
            mTextError.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text_secondary : R.color.day_text_secondary));
            mTextHelper.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text_secondary : R.color.day_text_secondary));

            mIndexSuggest.setVisibility(View.VISIBLE);
            mIndexError.setVisibility(View.GONE);
            mIndexHelp.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ll_error) {
            feedbackType = 1;
            mTextError.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text : R.color.day_text));
            mTextSuggest.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text_secondary : R.color.day_text_secondary));
            mTextHelper.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text_secondary : R.color.day_text_secondary));

            mIndexError.setVisibility(View.VISIBLE);
            mIndexSuggest.setVisibility(View.GONE);
            mIndexHelp.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ll_help) {
            feedbackType = 2;
            mTextHelper.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text : R.color.day_text));
            mTextError.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text_secondary : R.color.day_text_secondary));
            mTextSuggest.setTextColor(AppResources.getColor2(darkMode ? R.color.night_text_secondary : R.color.day_text_secondary));

            mIndexHelp.setVisibility(View.VISIBLE);
            mIndexError.setVisibility(View.GONE);
            mIndexSuggest.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ll_qq_group) {
            // Copies the user's group number to the clipboard, or a fixed fallback string when the
            // user has none, then confirms with a toast.
            DeviceUtils.copyToClipboard(this, TextUtils.isEmpty(presenter.user.getQqGroupNum()) ? "123456789" : presenter.user.getQqGroupNum());
            ToastUtils.showToastTextFallback(this, "已复制到剪切板");
        }
    }

    /**
     * Failure path. It shows the message but, unlike showProgress, leaves the screen open so the
     * user can retry.
     */
    @Override
    public void showErrorCode(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(FeedbackActivity.this, resId);
    }

    /**
     * Left empty; the activity keeps the presenter reference it created in initViews.
     */
    @Override
    public void attachPresenter(OpinionPresenter presenter) {

    }
}
