/*
 * Runs one background request at a time for a swipe-refresh comment list and hands each result to
 * subclass hooks on the main thread. onCreateView wires the views, and onActivityCreated installs
 * the layout manager, adapter and an end-of-list scroll listener. Nothing is loaded until refresh,
 * loadMore or reloadData is called. A refresh that has not yet shown a first page may first
 * publish a preload result, so a first page can appear before the full request returns. All three
 * entry points share the loading flag, which only a finished task clears.
 */
package app.article.ui2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramemex.app.wowtu.net.ApiResult;

/**
 * A comment list whose request runs in the background, one at a time. refresh delivers to
 * onFirstPageLoaded (first time only) and onDataLoaded; loadMore and reloadData deliver to
 * onMoreLoaded.
 */
public abstract class BaseCommentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private boolean firstPageLoaded = false;
    /**
     * Set on the main thread before a task starts and cleared in onPostExecute, so a call made
     * while a request is out is dropped, not queued.
     */
    private boolean loading = false;
    /**
     * Starts false, so scrolling to the bottom loads nothing until a subclass calls
     * setHasMore(true).
     */
    private boolean hasMore = false;

    public abstract RecyclerView.Adapter createAdapter();

    public abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract int getLayoutResId();

    public abstract int getRecyclerViewId();

    public abstract int getSwipeRefreshId();

    /**
     * Both request factories are called inside doInBackground, off the main thread, so they must
     * not touch views; a null preload is simply skipped.
     */
    public abstract ApiResult createPreloadRequest();

    public abstract ApiResult createRequest();

    public void onFirstPageLoaded(ApiResult result) {
    }

    public void onDataLoaded(ApiResult result) {
    }

    public void showLoading() {
    }

    /**
     * The request returns the whole list again, so by default it is taken like the first page.
     */
    public void onMoreLoaded(ApiResult result) {
        onFirstPageLoaded(result);
        onDataLoaded(result);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Valid only after onActivityCreated has set the adapter and layout manager; before
     * onCreateView recyclerView is still null.
     */
    public RecyclerView.Adapter getRecyclerAdapter() {
        return recyclerView.getAdapter();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView.LayoutManager getListLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    /**
     * Needs the view: calling it before onCreateView dereferences a null layout.
     */
    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        recyclerView = (RecyclerView) view.findViewById(getRecyclerViewId());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(getSwipeRefreshId());
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(createAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means a downward scroll and canScrollVertically(1) false means the bottom
                // is reached, so this fires when the user drags past the end while more is
                // expected.
                if (hasMore && dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Does not turn the spinner on itself: a swipe already shows it, but a call from code runs
     * with no indicator until onPostExecute clears it.
     */
    public void refresh() {
        if (!loading) {
            loading = true;
            new RequestTask(true).execute();
        }
    }

    public void loadMore() {
        if (!loading) {
            loading = true;
            // showLoading runs just before the task starts so a subclass can show its footer
            // state; it is skipped entirely when a request is already out.
            showLoading();
            new RequestTask(false).execute();
        }
    }

    public void reloadData() {
        loadMore();
    }

    private class RequestTask extends AsyncTask<Void, ApiResult, ApiResult> {
        private final boolean isRefresh;

        RequestTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {
            // Example: the first refresh with a non-null preload calls onFirstPageLoaded(preload)
            // through progress, then onDataLoaded(result) on completion; later refreshes never ask
            // for a preload.
            if (isRefresh && !firstPageLoaded) {
                ApiResult preload = createPreloadRequest();
                if (preload != null) {
                    publishProgress(preload);
                }
            }
            return createRequest();
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            if (isAdded()) {
                // Marking the first page here keeps onPostExecute from calling onFirstPageLoaded
                // again with the full result; if the fragment is not added the preload is dropped
                // and the flag stays false.
                firstPageLoaded = true;
                onFirstPageLoaded(values[0]);
            }
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // Cleared before the attachment check, so a task that finishes after the fragment has
            // left does not block later requests.
            loading = false;
            if (!isAdded() || getView() == null) {
                return;
            }
            if (isRefresh) {
                swipeRefreshLayout.setRefreshing(false);
                if (!firstPageLoaded) {
                    firstPageLoaded = true;
                    onFirstPageLoaded(result);
                }
                onDataLoaded(result);
            } else {
                onMoreLoaded(result);
            }
        }
    }
}
