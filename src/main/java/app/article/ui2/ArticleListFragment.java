/*
 * Shows a paged list of articles for one channel, supplying the data source, adapter, layout
 * manager and page size that BaseListFragment builds the list from. The channel type comes from
 * the arguments in onCreate, which runs before createDataSource and getPageSize are asked. For the
 * plain article channel, a local receiver redraws a row when ArticleDetailFragment broadcasts that
 * its article was read. onActivityResult handles a returning screen by resyncing the adapter and
 * scrolling so the article the user came back from is in view.
 */
package app.article.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.comment.ChannelManager;
import app.comment.ExposureList;
import app.article.ui.ArticleListAdapter;
import app.article.ui.FooterListAdapter;
import app.evrorel.PostBase;
import app.util.DebugLog;
import app.widget.ListDivider;

/**
 * Article list for one channel. The collection channel has no refresh, no exposure tracking and a page
 * size of 25. The article channel loads 10 per page.
 */
public class ArticleListFragment extends BaseListFragment {
    private ReadStatusReceiver readStatusReceiver = null;
    private String channelType = "";

    public static ArticleListFragment newInstance(String channelType) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString("channel_type", channelType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Using a LinearLayoutManager is required, because onActivityResult casts the layout manager
     * to that type.
     */
    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRecyclerView().addItemDecoration(new ListDivider(getContext()));
        // Only the plain article channel listens for read-status broadcasts, with one receiver per
        // fragment even when its view is made again.
        if ("channel_article".equals(channelType) && readStatusReceiver == null) {
            readStatusReceiver = new ReadStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_set_article_read_status");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(readStatusReceiver, filter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logInfo("onActivityResult", "ArticleListFragment");

        // For request code 5, the adapter is first replaced with the data source's items if their
        // counts differ, so the positions checked below refer to the current list.
        if(5 == requestCode){
            if(getDataSource().getItems().size() != getListAdapter().getItems().size()){
                getListAdapter().replaceItems(getDataSource().getItems());
            }
            if(Activity.RESULT_OK == resultCode && null != data){
                int index = data.getIntExtra("index",-1);
                int toIndex = data.getIntExtra("original_index",-1);
                String id = data.getStringExtra("id");
                // The returned article keeps its position when the row at that position still has
                // the same id. Otherwise it is searched for by id. For example, with index 4 but
                // the id now found at 6, index becomes 6; when the id is missing, index falls back
                // to original_index.
                if(-1 != index && -1 != toIndex){
                    List<PostBase> posts = getListAdapter().getItems();
                    if(null != posts && index < posts.size()){
                        String itemId = posts.get(index).getId();
                        if(!id.equals(itemId)){
                            int count = posts.size();
                            boolean isFound = false;
                            // looking for new position
                            for (int i = 0; i < count; i++) {
                                if(id.equals(posts.get(i).getId())){
                                    isFound = true;
                                    index = i;
                                    break;
                                }
                            }
                            if(!isFound){
                                index = toIndex;
                            }
                        }
                    }
                    // No scrolling happens when the position equals original_index.
                    if(index != toIndex){
                        LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                        int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        // If the row is visible but cut off at the top or bottom edge, the row
                        // before it is pinned to the top, or the row itself when it is first. If
                        // the row is off screen, it is scrolled to and then pinned the same way.
                        if(index >= firstVisiblePosition && index <= lastVisiblePosition){
                            if((index == firstVisiblePosition && firstVisiblePosition != firstCompletelyVisiblePosition) ||
                                    (index == lastVisiblePosition && lastVisiblePosition != lastCompletelyVisiblePosition)){
                                if(index > 0){
                                    layoutManager.scrollToPositionWithOffset(index - 1, 0);
                                }else {
                                    layoutManager.scrollToPositionWithOffset(index, 0);
                                }
                            }
                        }else {
                            layoutManager.scrollToPosition(index);
                            if(index > 0){
                                layoutManager.scrollToPositionWithOffset(index - 1, 0);
                            }else {
                                layoutManager.scrollToPositionWithOffset(index, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channelType = getArguments().getString("channel_type");
            if ("channel_article_collection".equals(channelType)) {
                setRefreshEnabled(false);
            }
        }
    }

    @Override
    ExposureList createDataSource() {
        // The channel object comes from ChannelManager; exposure tracking is switched off on it
        // for the collection channel.
        ExposureList channel = ChannelManager.getChannel(channelType);
        if ("channel_article_collection".equals(channelType)) {
            channel.setExposureEnabled(false);
        }
        return channel;
    }

    /**
     * Unregisters the read-status receiver, the counterpart of its registration in
     * onActivityCreated.
     */
    @Override
    public void onDestroy() {
        if (readStatusReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(readStatusReceiver);
        }
        super.onDestroy();
    }

    @Override
    FooterListAdapter createListAdapter() {
        return new ArticleListAdapter(this, channelType);
    }

    @Override
    public int getPageSize() {
        if ("channel_article_collection".equals(channelType)) {
            return 25;
        } else if ("channel_article".equals(channelType)) {
            return 10;
        }
        // Any other channel type falls back to the base class page size.
        return super.getPageSize();
    }

    private class ReadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_set_article_read_status")) {
                String articleId = intent.getStringExtra("article_id");
                int index = intent.getIntExtra("index", -1);
                // The broadcast's index is trusted only if the row there still has the same
                // article id, so a list that has shifted since the detail screen opened is left
                // unchanged.
                if (!TextUtils.isEmpty(articleId) && index >= 0) {
                    List<PostBase> posts = getListAdapter().getItems();
                    if (posts != null && index < posts.size() && articleId.equals(posts.get(index).getId())) {
                        getListAdapter().notifyItemChanged(index);
                    }
                }
            }
        }
    }
}
