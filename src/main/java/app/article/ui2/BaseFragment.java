/*
 * Gives fragments one hook, loadPlaceholderPage, which runs right after the host activity is
 * created; the default does nothing.
 */
package app.article.ui2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Loads the placeholder page once the host activity is created; subclasses supply the page.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPlaceholderPage();
    }

    protected void loadPlaceholderPage() {
    }
}
