/*
 * Opens account cancellation: the user picks a reason from a radio group or, for one option, types
 * their own, and `mTextOff` passes it to `UserOffNextActivity`. `reason` is shared state rewritten
 * by radio checks, the text watcher and `focusEditAndScroll`, and `mTextOff` is enabled only once
 * one of them has supplied a reason. The activity registers on EventBus in `initViews`,
 * unregisters in `onDestroy`, and finishes on an `Event` of type 404.
 */
package com.drasatro.moji.view.off;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.KeyboardUtil;

/**
 * Cancel User Account
 */
@SuppressLint("NonConstantResourceId")
public class UserOffFirstActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.rgItems)
    RadioGroup mRgItems;
    @BindView(R.id.editOff)
    AppCompatEditText mEditOff;
    @BindView(R.id.textOff)
    TextView mTextOff;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;

    /**
     * Latest chosen label or typed text; null until a radio is checked, and passed on unchanged.
     */
    private String reason;

    /**
     * Used for preset reasons: the free-text field is locked and the keyboard hidden.
     */
    private void disableEditing() {
        mEditOff.setEnabled(false);
        KeyboardUtil.hideKeyboard(mEditOff);
    }

    /**
     * Posted 100 ms after radio9 is checked, so it may run after the activity is destroyed, hence
     * the guard.
     */
    private void focusEditAndScroll() {
        if (isDestroyed()) return;

        mEditOff.setEnabled(true);
        // Next is enabled only if text is already typed, and that text replaces the radio label as
        // the reason.
        if (mEditOff.getText().length() > 0) {
            mTextOff.setEnabled(true);
        } else {
            mTextOff.setEnabled(false);
        }

        reason = mEditOff.getText().toString();

        mEditOff.requestFocus();
        mEditOff.setFocusable(true);
        mEditOff.setFocusableInTouchMode(true);
        // Scrolling to the content child's full height brings the bottom of the page into view.
        mScrollView.scrollTo(0, mScrollView.getChildAt(0).getHeight());
    }

    /**
     * Each check enables next and, when the button is found, sets the reason to its label.
     */
    private void onRadioChecked(RadioGroup group, int checkId) {
        mTextOff.setEnabled(true);

        RadioButton radioButton = findViewById(checkId);
        if (radioButton == null) return;

        reason = radioButton.getText().toString();

        // Ids not listed here leave the free-text field as it is.
        switch (checkId) {
            case R.id.radio5:
            case R.id.radio6:
            case R.id.radio7:
            case R.id.radio8:
            case R.id.radio10:
            case R.id.radio11:
                disableEditing();
                break;
            // radio9 opens typing: the keyboard shows at once, then after 100 ms the field is
            // focused and the reason taken from its text.
            case R.id.radio9:
                mEditOff.setEnabled(true);
                KeyboardUtil.showKeyboardDelayed(mEditOff, 0);

                mScrollView.postDelayed(this::focusEditAndScroll, 100);
                break;
            default:
                break;
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, UserOffFirstActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_off;
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        // Both start disabled so next cannot be pressed before a reason is chosen.
        mTextOff.setEnabled(false);
        mEditOff.setEnabled(false);
        mRgItems.setOnCheckedChangeListener(this::onRadioChecked);
    }

    @Override
    protected void initData() {
        mEditOff.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field disables next and sets the reason to ""; typing "x" enables
                // it with reason "x".
                if (mEditOff.getText().length() > 0) {
                    mTextOff.setEnabled(true);
                } else {
                    mTextOff.setEnabled(false);
                }

                reason = mEditOff.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.textOff, R.id.iv_back})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textOff) {
            // The reason may be a radio label or typed text.
            UserOffNextActivity.launch(this, reason);
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in `initViews`.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (isDestroyed()) return;

        // 404 is the type `UserOffActivity` posts after a successful cancel, so this screen closes
        // with it.
        if (event.getType() == 404) {
            finish();
        }
    }
}
