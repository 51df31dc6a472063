package com.drasatro.moji.base.activity;

import android.view.View;
import android.widget.ImageButton;

import com.drasatro.moji.R;

/**
 * Activity with a back button in the toolbar. Subclasses implement the method
 * {@link BackActivity#getLayoutId()}, which should provide a layout that contains
 * {@code back_btn}.
 */
public abstract class BackActivity extends BaseActivity {

    protected ImageButton backButton;

    @Override
    protected void initViews() {
        // Layouts without back_btn are allowed; the view is then left null and no listener is
        // attached.
        backButton = findViewById(R.id.back_btn);
        if (backButton != null) {
            backButton.setOnClickListener(this::onBackClicked);
        }
    }

    /**
     * Routes to onBackPressed so subclass overrides and the fragment back stack handle the button
     * too.
     */
    private void onBackClicked(View v) {
        onBackPressed();
    }
}
