/*
 * Holds the shared item list behind each channel list and drives its three loaders. Subclasses
 * supply readCache, fetchMore and fetchLatest. loadCache and refresh replace the items with their
 * result, while loadMore appends to them. loadMore runs fetchMore on a new thread and blocks the
 * caller on lock until that thread finishes, so callers that arrive during a load share one fetch
 * and all receive its result.
 */
package app.comment;

import java.util.ArrayList;
import java.util.List;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.util.DebugLog;

public abstract class PagedList {

    /**
     * getItems returns this list directly, and subclasses read its size and last element to build
     * the next page request.
     */
    private List items = new ArrayList();
    private boolean loading = false;
    private final Object lock = new Object();
    /**
     * Result of the most recent loadMore; every caller woken from the wait returns it.
     */
    private ApiResult pendingResult = null;

    public List getItems() {
        return items;
    }

    public List loadCache() {
        List result = readCache();
        // A null cache leaves the items as they are, but null is still returned to the caller.
        if (result != null) {
            items.clear();
            items.addAll(result);
        }
        return result;
    }

    public ApiResult loadMore() {
        synchronized (lock) {
            // Only a caller that finds no load running starts a thread; later callers go straight
            // to the wait and return that thread's result.
            if (!loading) {
                loading = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logInfo("loadMore", "load thread "+Thread.currentThread().getName());
                        try {
                            pendingResult = fetchMore();
                        } catch (RuntimeException e) {
                            // A fetch that throws fails like any other, so the load still ends.
                            e.printStackTrace();
                            pendingResult = null;
                        }
                        if (ResponseUtils.isSuccess(pendingResult)) {
                            List data = (List) pendingResult.getData();
                            if (data != null) {
                                // Appended on the worker thread before loading is cleared, so
                                // waiting callers see the new items when they return.
                                items.addAll(data);
                            }
                        }
                        synchronized (lock) {
                            DebugLog.logInfo("loadMore", "load thread notifyall "+Thread.currentThread().getName());
                            loading = false;
                            lock.notifyAll(); // 唤醒所有等待的线程
                        }
                    }
                }).start();
            }
            // 使用 while 循环确保所有线程（包括被唤醒的）都重新检查条件
            while(loading) {
                try {
                    DebugLog.logInfo("loadMore", "I'm wait "+Thread.currentThread().getName());
                    lock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DebugLog.logInfo("loadMore", "I'm end "+Thread.currentThread().getName());
            return pendingResult;
        }
    }

    /**
     * Runs fetchLatest on the calling thread, unlike loadMore, and replaces the items only on
     * success with non-null data.
     */
    public ApiResult refresh() {
        ApiResult result = fetchLatest();
        if (ResponseUtils.isSuccess(result)) {
            List data = (List) result.getData();
            if (data != null) {
                items.clear();
                items.addAll(data);
            }
        }
        return result;
    }

    protected abstract List readCache();
    protected abstract ApiResult fetchMore();
    protected abstract ApiResult fetchLatest();
}
