/*
 * Template for the app's fragments. onCreateView inflates the subclass layout, binds views with
 * ButterKnife, then calls initViews and initData in that order. rootView lives only between
 * onCreateView and onDestroyView. isActivityGone lets late async callbacks see that the screen is
 * gone before touching views.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import app.util.AppPrefs;
import app.util.DeviceUtils;

/**
 * Base class for the fragments: inflates {@link #getLayoutId()}, binds the views, then runs
 * {@link #initViews()} and {@link #initData()}.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so it is null before attachment.
     */
    protected Context context;
    protected LayoutInflater inflater;
    protected View rootView;
    /** Dark theme in use. */
    protected boolean isMember;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Read once per view creation, so a theme change takes effect only when the view is
        // created again.
        isMember = AppPrefs.getInstance().shouldUseDarkTheme();
        // Not attached here; the fragment manager adds the returned view to the container.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding must come before initViews, which reads the bound fields.
        ButterKnife.bind(this, rootView);
        initViews();
        // initData runs after initViews, so the views it fills already exist.
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so isActivityGone reports true once the view is gone, even if the activity is
        // still alive.
        rootView = null;
    }

    /** True once the fragment has no live screen, so late callbacks must not touch the views. */
    protected boolean isActivityGone() {
        Activity activity = getActivity();
        // Any of these conditions means there is no usable screen. For example, a callback
        // arriving after onDestroyView sees a null rootView.
        return rootView == null || activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Keeps the content below the transparent status bar. */
    protected void applyStatusBarPadding() {
        // Adds to the current top padding, so each call pushes the content down by another status
        // bar height.
        rootView.setPadding(rootView.getPaddingLeft(),
                rootView.getPaddingTop() + DeviceUtils.getStatusBarHeight(context),
                rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    /** The first view of the given type in the layout, or null. */
    protected static <V extends View> V findViewByType(View view, Class<V> type) {
        // Depth-first, with the root checked first; the first match in child order wins.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findViewByType(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected void openUrl(String url) {
        try {
            // Any failure here, such as no app able to open the URL, is printed and ignored.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();
}
