/*
 * Answers whether the fragment is added, not detached and hosted by an activity that is not
 * finishing, so late image callbacks can skip their work.
 */
package app.article.ui2;

import androidx.fragment.app.Fragment;

/**
 * Image page base. Loaders call isFragmentActive from background threads and image targets.
 */
public class BaseImageFragment extends Fragment {

    public boolean isFragmentActive() {
        return isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }
}
