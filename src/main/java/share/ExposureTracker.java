/*
 * Records every adapter position that becomes visible while a RecyclerView laid out by a
 * LinearLayoutManager scrolls. attach adds one shared listener and detach removes it. While
 * attached, each scroll event adds the current visible range to a set, so a position seen many
 * times counts once.
 */
package share;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * 列表曝光追踪：记录滚动时出现过的位置
 */
public class ExposureTracker {
    private final Set<Integer> exposedPositions = new HashSet<>();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int first = manager.findFirstVisibleItemPosition();
                int last = manager.findLastVisibleItemPosition();
                // The visible positions come back as -1 when nothing is shown; starting at 0 means
                // the loop then runs zero times.
                for (int i = Math.max(first, 0); i <= last; i++) {
                    exposedPositions.add(i);
                }
            }
        }
    };

    public void attach(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detach(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
    }
}
