/*
 * Shows a crash report: it reads a `Throwable` from the intent extra "message" and displays its
 * message, its localized message and the stack traces of it and of each cause in turn.
 */
package com.drasatro.moji.view.crash;

import android.annotation.SuppressLint;
import android.widget.TextView;

import butterknife.BindView;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashActivity extends BaseActivity {
    @BindView(R.id.text_crash) TextView mTextCrash;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crash;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        // The cast expects the extra to be present and to hold a `Throwable`; the next lines
        // dereference it.
        Throwable throwable = (Throwable) getIntent().getSerializableExtra("message");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        Throwable cause = throwable.getCause();
        // `printStackTrace` already prints the causal chain, so this loop adds each cause's trace
        // again as its own block.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String crashMessage = sw.toString();
        mTextCrash.setText(throwable.getMessage() + "\n\n" + throwable.getLocalizedMessage() + "\n\n" + crashMessage);
    }

    @Override
    protected void initData() {
    }
}
