/*
 * Extends FragmentStatePagerAdapter to remember the fragment the pager last made primary, so
 * callers can reach the page on screen. Subclasses still supply the pages and their count.
 */
package ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager of fragments that knows which page is showing.
 */
public abstract class TabPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment currentFragment;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes back the object that instantiateItem returned, which for a
        // FragmentStatePagerAdapter is a Fragment, so the cast holds.
        currentFragment = (Fragment) object;
    }

    /** The fragment of the page on screen, or null before the first page is shown. */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
