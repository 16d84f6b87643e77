/*
 * Shows one channel's rows of CommentBase items in a vertical RecyclerView, with data source,
 * adapter, refresh and page size all chosen from the channel type passed to newInstance. Six
 * collection types turn off pull-to-refresh and exposure and load 25 per page, and six hot types
 * load 50. When GIF autoplay is allowed, visible rows are handed to CategoryTracker after loads
 * and visibility reports, and newly attached rows may be highlighted. A local vote-status
 * broadcast redraws only the matching row, and a result for request code 5 re-syncs the adapter
 * and scrolls to the returned item.
 */
package app.article.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import share.CategoryTracker;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.comment.ChannelManager;
import app.comment.ExposureList;
import app.evrorel.CommentBase;
import app.article.ui.CategoryListAdapter;
import app.article.ui.FooterListAdapter;
import app.viewholder.CategoryViewHolder;
import app.util.CommonUtils;
import app.util.PrefUtils;

public class ChannelListFragment extends BaseListFragment {
  /**
   * Set from the "channel_type" argument in onCreate. createDataSource, createListAdapter and
   * getPageSize all branch on it, and the collection list is repeated in three places, so a new
   * type must be added to each.
   */
  private String channelType = "";
  /**
   * Created and registered in onActivityCreated and unregistered in onDestroy.
   */
  private VoteStatusReceiver voteStatusReceiver = null;

  /**
   * onCreate reads the type back from these arguments. Without them channelType stays empty and
   * every type branch falls through to its default.
   */
  public static ChannelListFragment newInstance(String type) {
    ChannelListFragment fragment = new ChannelListFragment();
    Bundle arguments = new Bundle();
    arguments.putString("channel_type", type);
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * The tracking call is posted to the RecyclerView, so it runs later on the main thread after
   * work already queued there, rather than inside the base report.
   */
  @Override protected void reportVisibleItems() {
    super.reportVisibleItems();
    if (PrefUtils.isAutoPlayGifAllowed()) {
      getRecyclerView().post(new Runnable() {
        @Override public void run() {
          CategoryTracker.trackVisibleItems(getActivity(), getRecyclerView(), getListAdapter());
        }
      });
    }
  }

  @Override public RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

  /**
   * Adds the scroll-driven playback stopper, the attach-time highlight and the vote receiver.
   * onDestroy removes the receiver and the attach listeners.
   */
  @Override public void onActivityCreated(Bundle savedInst) {
    super.onActivityCreated(savedInst);

    getRecyclerView().addOnScrollListener(new CategoryTracker.OffscreenPlaybackStopper(getActivity(), getListAdapter()));
    getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
      @Override public void onChildViewDetachedFromWindow(View child) {

      }

      // This runs on every attach, so a row scrolled back into view is checked by shouldHighlight
      // again.
      @Override public void onChildViewAttachedToWindow(View child) {
        final RecyclerView.ViewHolder holder = getRecyclerView().getChildViewHolder(child);
        if (holder != null && holder instanceof CategoryViewHolder) {
          int position = getRecyclerView().getChildAdapterPosition(child);
          // A position of -1 means the child has no adapter position. The upper bound against getItemCount()
          // keeps getItem in range if items were removed first.
          if (position != -1 && position < getListAdapter().getItemCount()) {
            // The cast relies on every CategoryViewHolder row holding a CommentBase.
            CommentBase category = (CommentBase) getListAdapter().getItem(position);
            if (CategoryTracker.shouldHighlight(category)) {
              CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
              categoryHolder.highlightView.setVisibility(View.VISIBLE);
              CategoryTracker.startHighlight(categoryHolder);
            }
          }
        }
      }
    });

    // onReceive checks for the same action string again before acting.
    voteStatusReceiver = new VoteStatusReceiver();
    IntentFilter intentFilter = new IntentFilter("action_category_vote_status_changed");
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(voteStatusReceiver, intentFilter);
  }

  @Override public void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 5 is handled. Its extras describe one item by a current index, a starting
    // index and an id.
    if (5 == requestCode) {
      // Only the sizes are compared, so a same-size change in the data source is not copied. The
      // adapter list is brought up to date before the index is resolved against it.
      List<?> allList = getDataSource().getItems();
      if (allList.size() != getListAdapter().getItems().size()) {
        getListAdapter().replaceItems(getDataSource().getItems());
      }
      if (Activity.RESULT_OK == resultCode && data != null) {
        int index = data.getIntExtra("index", -1);
        int originalIndex = data.getIntExtra("original_index", -1);
        String id = data.getStringExtra("id");
        if (-1 != index && -1 != originalIndex) {
          List<CommentBase> items = getListAdapter().getItems();
          boolean changed = false;
          // Use id to find changed index.
          if (items != null && index < items.size() && !id.equals(items.get(index).getId())) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
              if (id.equals(items.get(i).getId())) {
                changed = true;
                index = i;
                break;
              }
            }
            if (!changed) {
              index = originalIndex;
            }
          }
          // If the index changed, scroll to it when it is off screen.
          if (index != originalIndex && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int start = layoutManager.findFirstCompletelyVisibleItemPosition();
            int end = layoutManager.findLastCompletelyVisibleItemPosition();
            if (index < start || index > end) {
              layoutManager.scrollToPositionWithOffset(index, 0);
            }
          }
        }
      }
    }
  }

  /**
   * After the base handles the result, a successful non-empty page triggers the same posted GIF
   * tracking as reportVisibleItems, gated on the same preference.
   */
  @Override public void onDataLoaded(ApiResult result) {
    super.onDataLoaded(result);
    if (ResponseUtils.isSuccess(result)) {
      List<CommentBase> categories = (List<CommentBase>) result.getData();
      if (categories.size() > 0 && PrefUtils.isAutoPlayGifAllowed()) {
        getRecyclerView().post(new Runnable() {
          @Override public void run() {
            CategoryTracker.trackVisibleItems(getActivity(), getRecyclerView(), getListAdapter());
          }
        });
      }
    }
  }

  /**
   * The same six collection names also decide exposure in createDataSource and page size in
   * getPageSize.
   */
  @Override public void onCreate(Bundle arguments) {
    super.onCreate(arguments);
    Bundle args = getArguments();
    if (args != null) {
      channelType = args.getString("channel_type");
      if ("channel_picture_collection".equals(channelType)
          || "channel_ooxx_collection".equals(channelType)
          || "channel_joke_collection".equals(channelType) || "channel_comment_hot_collection".equals(channelType)
          || "channel_fml_collection".equals(channelType) || "channel_girl_collection".equals(channelType)) {
        setRefreshEnabled(false);
      }
    }
  }

  /**
   * The list comes from ChannelManager, keyed by channel type. Exposure is turned off on it for
   * the collection types.
   */
  @Override ExposureList createDataSource() {
    ExposureList channel = ChannelManager.getChannel(channelType);
    if ("channel_picture_collection".equals(channelType)
        || "channel_ooxx_collection".equals(channelType)
        || "channel_joke_collection".equals(channelType)
        || "channel_comment_hot_collection".equals(channelType)
        || "channel_fml_collection".equals(channelType) || "channel_girl_collection".equals(channelType)) {
      channel.setExposureEnabled(false);
    }
    return channel;
  }

  /**
   * clearOnChildAttachStateChangeListeners removes every attach-state listener on the
   * RecyclerView, not only the highlight listener added here.
   */
  @Override public void onDestroy() {
    // Null if onActivityCreated never ran, so there is nothing to unregister.
    if (voteStatusReceiver != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(voteStatusReceiver);
    }
    if (getRecyclerView() != null) {
      getRecyclerView().clearOnChildAttachStateChangeListeners();
    }
    super.onDestroy();
  }

  /**
   * The footer height of 8 dp is converted to pixels for the screen density, for example 16 px at
   * density 2.
   */
  @Override FooterListAdapter createListAdapter() {
    CategoryListAdapter categoryListAdapter = new CategoryListAdapter(this, channelType);
    categoryListAdapter.setFooterHeight(CommonUtils.dpToPx(getContext(), 8.0F));
    return categoryListAdapter;
  }

  /**
   * Returns 25 for the collection types, 50 for the hot types and the base default for anything
   * else, including an empty type.
   */
  @Override public int getPageSize() {
    if ("channel_picture_collection".equals(channelType)
        || "channel_ooxx_collection".equals(channelType)
        || "channel_joke_collection".equals(channelType) || "channel_comment_hot_collection".equals(channelType)
        || "channel_fml_collection".equals(channelType) || "channel_girl_collection".equals(channelType)) {
      return 25;
    } else if ("channel_picture_hot".equals(channelType) || "channel_ooxx_hot".equals(channelType)
        || "channel_joke_hot".equals(channelType) || "channel_comment_hot".equals(channelType) ||
        "channel_recent_hot".equals(channelType) || "channel_week_hot".equals(channelType)) {
      return 50;
    } else {
      return super.getPageSize();
    }
  }

  /**
   * A row is redrawn only when the broadcast index is in range and the adapter item there has the
   * same id. If the list order differs from the sender's, the wrong row is never redrawn; the
   * update is simply skipped.
   */
  private class VoteStatusReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("action_category_vote_status_changed")) {
        String id = intent.getStringExtra("category_id");
        int index = intent.getIntExtra("index", -1);
        if (!TextUtils.isEmpty(id) && index >= 0) {
          List<CommentBase> items = getListAdapter().getItems();
          if (items != null && index < items.size() && id.equals(items.get(index).getId())) {
            getListAdapter().notifyItemChanged(index);
          }
        }
      }
    }
  }
}
