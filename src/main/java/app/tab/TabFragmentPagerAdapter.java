/*
 * Keeps the pager's primary fragment so hosts can reach the page on screen; the resume-only
 * behavior keeps other pages below RESUMED.
 */
package app.tab;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter that remembers the fragment of the page shown last.
 */
public abstract class TabFragmentPagerAdapter extends FragmentPagerAdapter {

  private Fragment currentFragment = null;

  public TabFragmentPagerAdapter(FragmentManager fm) {
    super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
    // Updated every time the pager reports its primary item; null until the first call.
    currentFragment = (Fragment) object;
  }

  public Fragment getCurrentFragment() {
    return currentFragment;
  }
}
