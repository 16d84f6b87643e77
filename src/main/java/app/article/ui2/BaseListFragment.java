/*
 * Drives a swipe-refresh RecyclerView from an ExposureList source and a FooterListAdapter, with
 * one AsyncTask fetching at a time. onActivityCreated builds the layout manager, source and
 * adapter, attaches exposure tracking, shows the source's cached items and at once starts a
 * refresh. Results return through onLoaded, which replaces items on refresh, appends them on
 * load-more and sets the footer from the page size. The loading and hasMore flags gate every
 * request, and reportVisibleItems runs whenever scrolling stops or a load is applied.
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

import com.bramemex.app.wowtu.R;

import java.util.List;

import app.article.ui.FooterListAdapter;
import app.comment.ExposureList;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;

/**
 * A pull-to-refresh list over one data source. The cached items show first, then the latest page
 * is fetched; reaching the end of the list fetches the next page.
 */
public abstract class BaseListFragment extends Fragment {
    protected RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private FooterListAdapter listAdapter = null;
    private ExposureList dataSource = null;
    /**
     * Kept apart from the layout so a value set before onCreateView is applied when the view is
     * built, and so refresh knows whether to show the spinner.
     */
    private boolean refreshEnabled = true;
    private boolean loading = false;
    /**
     * Starts true so the first scroll to the end may fetch; updateMore rewrites it after every
     * applied page.
     */
    private boolean hasMore = true;

    public abstract RecyclerView.LayoutManager createLayoutManager();

    abstract ExposureList createDataSource();

    abstract FooterListAdapter createListAdapter();

    /**
     * The threshold updateMore compares each page with: with 20, a page of 19 items ends the list.
     */
    public int getPageSize() {
        return 20;
    }

    protected void reportVisibleItems() {
    }

    public void onDataLoaded(ApiResult result) {
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public FooterListAdapter getListAdapter() {
        return listAdapter;
    }

    public ExposureList getDataSource() {
        return dataSource;
    }

    /**
     * May be called before the view exists; the flag is applied when it is created.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout.setEnabled(refreshEnabled);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutManager = createLayoutManager();
        // The source is created before the adapter, so createListAdapter can already reach it
        // through getDataSource().
        dataSource = createDataSource();
        listAdapter = createListAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The end is reached when the list cannot scroll further down.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        // Paired with detachExposure in onDestroyView, so each created view is attached once and
        // released once.
        dataSource.attachExposure(recyclerView);
        listAdapter.replaceItems(dataSource.loadCache());
        // Every new view triggers a refresh; the cached items stay on screen until it succeeds.
        refresh();
    }

    @Override
    public void onDestroyView() {
        // dataSource is still null if the view is torn down before onActivityCreated ran, and the
        // detach is then skipped.
        if (dataSource != null && recyclerView != null) {
            dataSource.detachExposure(recyclerView);
        }
        super.onDestroyView();
    }

    public void refresh() {
        // A call before onActivityCreated, or while any load is running, is ignored.
        if (loading || dataSource == null) {
            return;
        }
        loading = true;
        // With refresh turned off the load still runs, only without the spinner; onLoaded clears
        // it either way.
        if (refreshEnabled) {
            swipeRefreshLayout.setRefreshing(true);
        }
        new LoadTask(true).execute();
    }

    private void loadMore() {
        // No null checks here: it is reached only from the scroll listener and the footer retry,
        // both set up after the adapter exists.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        listAdapter.setFooterState(FooterListAdapter.FOOTER_STATE_LOADING);
        new LoadTask(false).execute();
    }

    /**
     * Fewer items than a page means the end; a footer of the set height, if any, closes the list.
     */
    private void updateMore(List items) {
        // With the default page size of 20, a page of 20 sets hasMore and keeps the loading
        // footer, while a page of 7 or a null list clears it and hides the footer.
        hasMore = items != null && items.size() >= getPageSize();
        listAdapter.setFooterState(hasMore ? FooterListAdapter.FOOTER_STATE_LOADING : FooterListAdapter.FOOTER_STATE_GONE);
    }

    private void onLoaded(boolean isRefresh, ApiResult result) {
        loading = false;
        // loading is cleared first so a result arriving after the fragment is gone still frees
        // later requests; nothing else is touched then.
        if (!isAdded() || recyclerView == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        if (isRefresh) {
            if (ResponseUtils.isSuccess(result)) {
                // On success the adapter is rebuilt from the source's own item list while the page
                // in result decides hasMore; on failure the shown items and hasMore stay as they
                // were, yet onDataLoaded still receives the failed result.
                listAdapter.replaceItems(dataSource.getItems());
                updateMore((List) result.getData());
            }
            onDataLoaded(result);
        } else if (result == null) {
            // The list has no further pages.
            updateMore(null);
        } else if (ResponseUtils.isSuccess(result)) {
            List items = (List) result.getData();
            listAdapter.appendItems(items);
            updateMore(items);
        } else {
            // A failed page leaves hasMore unchanged and turns the footer into a tap target that
            // retries loadMore.
            listAdapter.setFooterState(FooterListAdapter.FOOTER_STATE_FULL);
            listAdapter.setFooterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }
        reportVisibleItems();
    }

    private class LoadTask extends AsyncTask<Void, Void, ApiResult> {
        private final boolean isRefresh;

        LoadTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {
            // Runs on a background thread; onPostExecute then hands the result to onLoaded on the
            // main thread.
            return isRefresh ? dataSource.refresh() : dataSource.loadMore();
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            onLoaded(isRefresh, result);
        }
    }
}
