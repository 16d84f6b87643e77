/*
 * Loads and shows comments for an article or a category, chosen by the comment_type argument,
 * using the id and category_fix_id read in onCreate. Once the view exists, it disables
 * pull-to-refresh, adds a header decoration, posts an initial refresh and lets the footer call
 * loadMore. createRequest picks the repository call by type. onFirstPageLoaded appends a page and
 * onDataLoaded replaces it, with footer state and hasMore updated only for non-article types. A
 * local send-success broadcast for the same id scrolls to the "NEW" marker and inserts the new
 * comment.
 */
package app.article.ui2;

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

import com.bramemex.app.wowtu.R;

import java.util.List;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.comment.AccountManager;
import app.comment.CommentRepository;
import app.evrorel.ItemBase;
import app.evrorel.CommentGroup;
import app.article.ui.CommentAdapter;
import app.article.ui.FooterListAdapter;
import app.util.IntentLauncher;
import x1.ListHeaderDecoration;

/**
 * 评论列表
 */
public class CommentListFragment extends BaseCommentListFragment implements View.OnClickListener {
  /**
   * Cast from the base's adapter in onActivityCreated. The load callbacks and the receiver
   * dereference it, so they depend on that method having run.
   */
  private CommentAdapter adapter = null;
  private CommentSentReceiver sendSuccessReceiver = null;
  /**
   * "comment_type_article" and "comment_type_category" select the request and footer handling. Any
   * other value gets a null request from createRequest.
   */
  private String commentType = "";
  /**
   * Besides choosing the request, this id filters which send-success broadcasts are applied.
   */
  private String id = "";
  /**
   * For category comments, an empty value hides the bottom bar in onActivityCreated.
   */
  private String categoryFixId = "";

  /**
   * @param id 文章id或category的id
   */
  public static CommentListFragment newInstance(String id, String categoryFixId, String type) {
    // onCreate reads these three keys back, so the fragment needs this Bundle.
    Bundle args = new Bundle();
    args.putString("id", id);
    args.putString("category_fix_id", categoryFixId);
    args.putString("comment_type", type);
    CommentListFragment fragment = new CommentListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public RecyclerView.Adapter createAdapter() {
    // Reads categoryFixId and commentType. If called before onCreate sets them, it would get the
    // empty defaults.
    return new CommentAdapter(getActivity(), categoryFixId, commentType);
  }

  @Override public RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

  @Override public int getLayoutResId() {
    return R.layout.fragment_comment_list;
  }

  @Override public int getRecyclerViewId() {
    return R.id.recycler_view;
  }

  @Override public int getSwipeRefreshId() {
    return R.id.swipe_refresh;
  }

  @Override public ApiResult createPreloadRequest() {
    if ("comment_type_article".equals(commentType)) {
      return null;
    } else if ("comment_type_category".equals(commentType)) {
      return null;
    }
    return null;
  }

  @Override public void onActivityCreated(Bundle savedInst) {
    super.onActivityCreated(savedInst);
    // Pull-to-refresh stays off, and loading begins from the refresh posted below.
    setRefreshEnabled(false);

    getRecyclerView().addItemDecoration(new ListHeaderDecoration(getActivity(), commentType));
    // Bottom layout.
    View bottomLayout = getView().findViewById(R.id.bottom);
    bottomLayout.setOnClickListener(this);
    if ("comment_type_category".equals(commentType)
        && TextUtils.isEmpty(categoryFixId)) {
      bottomLayout.setVisibility(View.GONE);
    }

    // Posted, so refresh runs later on the main thread instead of during this setup.
    getSwipeRefreshLayout().post(new Runnable() {
      @Override public void run() {
        refresh();
      }
    });

    // The cast relies on createAdapter returning a CommentAdapter.
    adapter = (CommentAdapter) getRecyclerAdapter();
    adapter.setFooterClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadMore();
      }
    });

    sendSuccessReceiver = new CommentSentReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_send_comment_success");
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sendSuccessReceiver, intentFilter);
  }

  /**
   * An article result is ignored here. A successful category page is appended, and the footer
   * shows LOADING while more pages exist, EMPTY otherwise. A failure sets FULL.
   */
  @Override public void onFirstPageLoaded(ApiResult result) {
    if (ResponseUtils.isSuccess(result)) {
      CommentGroup group = (CommentGroup) result.getData();
      if (!"comment_type_article".equals(commentType)) {
        adapter.appendPage(group);
        setHasMore(group.hasMore());
        if (group.hasMore()) {
          adapter.setFooterState(FooterListAdapter.FOOTER_STATE_LOADING);
        } else {
          adapter.setFooterState(FooterListAdapter.FOOTER_STATE_EMPTY);
        }
      }
    } else {
      if (!"comment_type_article".equals(commentType)) {
        adapter.setFooterState(FooterListAdapter.FOOTER_STATE_FULL);
      }
    }
  }

  /**
   * Both branches replace the page. Only non-article types update hasMore, and the footer is set
   * only when more exist; otherwise it keeps its current state.
   */
  @Override public void onDataLoaded(ApiResult result) {
    if (ResponseUtils.isSuccess(result)) {
      CommentGroup group = (CommentGroup) result.getData();
      if ("comment_type_article".equals(commentType)) {
        adapter.replacePage(group);
      } else {
        adapter.replacePage(group);
        setHasMore(group.hasMore());
        if (group.hasMore()) {
          adapter.setFooterState(FooterListAdapter.FOOTER_STATE_LOADING);
        }
      }
    }
  }

  @Override public ApiResult createRequest() {
    if ("comment_type_article".equals(commentType)) {
      return CommentRepository.loadPostComments(id);
    } else if ("comment_type_category".equals(commentType)) {
      return CommentRepository.loadCategoryComments(id);
    }
    return null;
  }

  /**
   * getArguments() is dereferenced without a check, so the Bundle from newInstance must be
   * present.
   */
  @Override public void onCreate(Bundle args) {
    super.onCreate(args);
    id = getArguments().getString("id");
    categoryFixId = getArguments().getString("category_fix_id");
    commentType = getArguments().getString("comment_type");
  }

  /**
   * Only the bottom bar is handled. Logged-in users open the editor with the id, category fix id
   * and type; others get the login dialog.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bottom:
        if (AccountManager.isLoggedIn()) {
          IntentLauncher.openCommentEdit(getActivity(), id, null, categoryFixId, null,
              commentType);
        } else {
          AccountManager.showWechatLoginDialog(getActivity());
        }
        break;
    }
  }

  /**
   * Unregisters the receiver registered in onActivityCreated. The null check covers the case where it never ran.
   */
  @Override public void onDestroyView() {
    if (sendSuccessReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sendSuccessReceiver);
    }
    super.onDestroyView();
  }

  /**
   * Broadcasts whose "id" extra differs from this fragment's id are ignored. A null comment extra
   * also leaves the list unchanged.
   */
  private class CommentSentReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String articleId = intent.getStringExtra("id");
      if (id.equals(articleId)) {
        final ItemBase comment
            = (ItemBase) intent.getSerializableExtra("comment");
        if (comment != null) {
          List<?> objects = adapter.getItems();
          // indexOf matches the marker by String equality. If it is absent (-1), nothing scrolls
          // but the comment is still added.
          int newTitlePosition = objects.indexOf("NEW");
          if (newTitlePosition != -1) {
            RecyclerView.LayoutManager layoutManager = getListLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
              ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(newTitlePosition, 0);
            } else {
              layoutManager.scrollToPosition(newTitlePosition);
            }
          }
          // The insert runs 300 ms later, so the jump to the marker is requested before the
          // adapter list changes.
          getRecyclerView().postDelayed(new Runnable() {
            @Override public void run() {
              adapter.addComment(comment);
            }
          }, 300);
        }
      }
    }
  }
}
