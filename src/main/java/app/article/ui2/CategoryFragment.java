/*
 * Shows one category's comment list inside CommentListFragment. Pull-to-refresh is off, and
 * loading starts with reloadData once the activity is created. newInstance also stores id,
 * category_fix_id and comment_type in the arguments, which this class never reads back itself.
 * onMoreLoaded turns each page result into an adapter load state, and on the first result it can
 * scroll to position 1 once.
 */
package app.article.ui2;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.article.ui.CategoryCommentAdapter;
import app.evrorel.CommentBase;
import app.evrorel.CommentGroup;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;

public class CategoryFragment extends CommentListFragment {
    private CategoryCommentAdapter categoryAdapter = null;
    private CommentBase category = null;
    private String channelType = "";
    private int index;
    private boolean autoScrollToComment = false;

    public static CategoryFragment newInstance(CommentBase category, int index, String channelType, boolean autoScrollToComment) {
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putInt("index", index);
        args.putString("channel_type", channelType);

        args.putString("id", category.getId());
        args.putString("category_fix_id", category.getPostId());
        args.putString("comment_type", "comment_type_category");

        args.putBoolean("auto_scroll_to_comment", autoScrollToComment);

        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the adapter from the category, index and channel type that onCreate reads from the
     * arguments.
     */
    @Override
    public RecyclerView.Adapter createAdapter() {
        return new CategoryCommentAdapter(this, category, index, channelType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);      // disable option menu
        getSwipeRefreshLayout().setEnabled(false);     // disable swipe

        // The cast only works because createAdapter returns a CategoryCommentAdapter. Tapping
        // retry on the adapter calls reloadData again.
        categoryAdapter = (CategoryCommentAdapter)getRecyclerAdapter();
        categoryAdapter.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        reloadData();
    }

    @Override
    public void showLoading() {
        categoryAdapter.setLoadState(0);
    }

    @Override
    public void onMoreLoaded(ApiResult result) {
        // A successful page with entries in getOthers is appended, and the list scrolls to item 0
        // when more pages remain. A successful but empty page sets load state 2, and a failed
        // request sets load state 1.
        if (ResponseUtils.isSuccess(result)) {
            CommentGroup page = (CommentGroup)result.getData();
            if (page.getOthers() != null && page.getOthers().size() > 0) {
                categoryAdapter.appendPage(page);
                categoryAdapter.hideLoadingItem();
                setHasMore(page.hasMore());

                if (page.hasMore()) {
                    categoryAdapter.scrollToItem(0);
                }
            } else {
                categoryAdapter.setLoadState(2);
            }
        } else {
            categoryAdapter.setLoadState(1);
        }

        // The auto-scroll happens only on the first result, whether or not it succeeded, because
        // the flag is cleared right after.
        if (autoScrollToComment) {
            ((LinearLayoutManager)getListLayoutManager()).scrollToPositionWithOffset(1, 0);
        }
        autoScrollToComment = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            category = (CommentBase)bundle.get("category");
            index = bundle.getInt("index", 0);
            channelType = bundle.getString("channel_type");
            autoScrollToComment = bundle.getBoolean("auto_scroll_to_comment", false);
        }
    }
}
