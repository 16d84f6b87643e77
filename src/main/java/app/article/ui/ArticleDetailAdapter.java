/*
 * Builds the article detail screen as one RecyclerView list. It has a header row, a content row
 * whose frame hosts a view handed to the listener, a write-comment prompt, and then either one
 * comment-state row or a mix of comment rows and title strings. The ready flag gates every row
 * after the content row: until setReady(true), the list shows only the first two rows and the
 * comment setters return early. setCommentPage, setCommentState and addComment keep contentItems
 * (the rows) and comments (the list given to CommentBinder) in step, and each picks a full refresh
 * or a narrower notification. Listener callbacks hand row views back to the owner, which fills
 * them, for example with bindHeader and attachWebView.
 */
package app.article.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;

import java.util.ArrayList;
import java.util.List;

import app.category.ui.CommentBinder;
import app.category.ui.CommentTitleBinder;
import app.evrorel.CommentGroup;
import app.evrorel.ItemBase;
import app.evrorel.PostBase;
import app.util.CommonUtils;
import app.viewholder.CommentGroupViewHolder;
import app.viewholder.CommentViewHolder;

public class ArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * View types for the fixed rows at positions 0, 1 and 2, for the single state row, and for the
   * title and comment rows drawn from contentItems.
   */
  private static final int VIEW_TYPE_HEADER = 1;

  private static final int VIEW_TYPE_CONTENT = 2;

  private static final int VIEW_TYPE_WRITE = 3;

  private static final int VIEW_TYPE_STATE = 4;

  private static final int VIEW_TYPE_TITLE = 5;

  private static final int VIEW_TYPE_COMMENT = 6;

  /**
   * Number of fixed rows before comment data starts, so contentItems index i is shown at adapter
   * position i + 3.
   */
  public static final int COMMENT_OFFSET = 3;

  /**
   * Of these comment states, only COMMENT_STATE_CONTENT shows contentItems; any value other than
   * these three makes the state row show the load-failed retry text.
   */
  public static final int COMMENT_STATE_CONTENT = 3;

  public static final int COMMENT_STATE_EMPTY = 1;

  public static final int COMMENT_STATE_LOADING = 0;

  private final Activity activity;

  private final ArticleDetailListener listener;

  /**
   * One cache shared by every comment row this adapter binds, passed into
   * CommentBinder.bindComment on each bind.
   */
  private final CommentBinder.WidthCache widthCache = new CommentBinder.WidthCache();

  private PostBase article;

  /**
   * Starts as loading, so once ready the state row shows the loading text until a page or a new
   * state arrives.
   */
  private int commentState = COMMENT_STATE_LOADING;

  /**
   * Height applied to the content row on each bind; it stays WRAP_CONTENT until setContentHeight
   * receives a positive value.
   */
  private int contentH = ViewGroup.LayoutParams.WRAP_CONTENT;

  /**
   * Rows after the three fixed ones: String entries become title rows and ItemBase entries become
   * comment rows, and the "NEW" string marks where added comments go.
   */
  private final List contentItems = new ArrayList();

  /**
   * Comment objects from the page's items plus added ones, passed whole to the binder with each
   * comment row; it is kept apart from contentItems, which also holds titles.
   */
  private final List comments = new ArrayList();

  public ArticleDetailAdapter(Activity activity, ArticleDetailListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  /**
   * Only rebinds row 0; the header views themselves are filled by the listener in onHeaderBound,
   * for example through bindHeader.
   */
  public void setArticle(PostBase article) {
    this.article = article;
    notifyItemChanged(0);
  }

  /**
   * Ignored until ready. Both lists are rebuilt from scratch, and the state depends only on the
   * page's others, so a page with items but no others still ends in the empty state.
   */
  public void setCommentPage(CommentGroup page) {
    if (!ready) {
      return;
    }
    contentItems.clear();
    comments.clear();
    if (page != null) {
      List items = page.getItems();
      if (items != null) {
        comments.addAll(items);
      }
    }
    if (page != null) {
      List others = page.getOthers();
      if (others != null && !others.isEmpty()) {
        contentItems.addAll(others);
        commentState = COMMENT_STATE_CONTENT;
      } else {
        commentState = COMMENT_STATE_EMPTY;
      }
    } else {
      commentState = COMMENT_STATE_EMPTY;
    }
    // Both the row count and every row type may change here, so a full refresh is used.
    notifyDataSetChanged();
  }

  /**
   * Ignored until ready. Leaving the content state drops the rows but keeps the comments list.
   */
  public void setCommentState(int state) {
    if (!ready) {
      return;
    }
    int oldCount = getItemCount();
    commentState = state;
    if (state != COMMENT_STATE_CONTENT) {
      contentItems.clear();
    }
    // If the count is unchanged, only rows from the write prompt on are rebound. For example,
    // LOADING to EMPTY keeps 4 rows and notifies positions 2 and 3, which refreshes the state text
    // and the state captured by the retry click.
    int newCount = getItemCount();
    if (oldCount != newCount) {
      notifyDataSetChanged();
    } else {
      int offset = getWritePromptPosition();
      int count = Math.max(1, newCount - offset);
      notifyItemRangeChanged(offset, count);
    }
  }

  /**
   * Ignored until ready and for null. A new comment goes under a "NEW" title near the top of
   * contentItems and at the front of comments.
   */
  public void addComment(ItemBase comment) {
    if (!ready || comment == null) return;
    if (commentState == COMMENT_STATE_CONTENT && !contentItems.isEmpty()) {
      // With comments already shown, the first new comment inserts the title and the comment at
      // indexes 0 and 1 and refreshes everything. Later comments go right below the title: with
      // the title at index 0, the comment lands at index 1, adapter position 0 + 1 + 3 = 4.
      int newIndex = contentItems.indexOf("NEW");
      if (newIndex < 0) {
        contentItems.add(0, "NEW");
        contentItems.add(1, comment);
        comments.add(0, comment);
        notifyDataSetChanged();
      } else {
        contentItems.add(newIndex + 1, comment);
        comments.add(0, comment);
        notifyItemInserted(newIndex + 1 + getCommentOffset());
      }
    } else {
      // In the loading or empty state, or when there are no rows, earlier rows and comments are
      // replaced by just the title and this comment, and the list switches to the content state.
      contentItems.clear();
      contentItems.add("NEW");
      contentItems.add(comment);
      comments.clear();
      comments.add(comment);
      commentState = COMMENT_STATE_CONTENT;
      notifyDataSetChanged();
    }
  }

  public int getCommentOffset() {
    return COMMENT_OFFSET;
  }

  /**
   * Non-positive heights fall back to WRAP_CONTENT, and an unchanged height skips the rebind of
   * row 1.
   */
  public void setContentHeight(int height) {
    if (height <= 0) height = ViewGroup.LayoutParams.WRAP_CONTENT;
    if (contentH == height) return;
    contentH = height;
    notifyItemChanged(1);
  }

  @Override
  public int getItemCount() {
    // Before ready, only the header and content rows exist.
    if (!ready) {
      return 2;
    }
    // In the content state, each contentItems entry is a row after the three fixed ones; otherwise
    // one state row follows them. For example, 5 entries give 8 rows, and any other state gives 4.
    if (commentState == COMMENT_STATE_CONTENT) {
      return getCommentOffset() + contentItems.size();
    } else {
      return getCommentOffset() + 1;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Positions 0 and 1 are fixed. Past position 2, the state decides between the single state row
    // and contentItems entries.
    if (position == 0) {
      return VIEW_TYPE_HEADER;
    } else if (position == 1) {
      return VIEW_TYPE_CONTENT;
    } else if (!ready) {
      return VIEW_TYPE_CONTENT;
    } else if (position == 2) {
      return VIEW_TYPE_WRITE;
    } else if (commentState != COMMENT_STATE_CONTENT) {
      return VIEW_TYPE_STATE;
    } else {
      // Any entry that is not an ItemBase, such as the "NEW" marker, is given the title type, and
      // its bind casts it to String.
      Object item = contentItems.get(position - getCommentOffset());
      if (item instanceof ItemBase) {
        return VIEW_TYPE_COMMENT;
      } else {
        return VIEW_TYPE_TITLE;
      }
    }
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    // Clears the content frame when its holder is recycled, so the hosted view is detached from
    // it.
    if (holder instanceof ContentHolder) {
      FrameLayout container = ((ContentHolder) holder).contentHost;
      container.removeAllViews();
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int viewType = getItemViewType(position);
    if (viewType == VIEW_TYPE_HEADER) {
      HeaderHolder headerHolder = (HeaderHolder) holder;
      if (listener != null) listener.onHeaderBound(headerHolder);
    } else if (viewType == VIEW_TYPE_CONTENT) {
      ContentHolder contentHolder = (ContentHolder) holder;
      // The row height is set on each bind, reusing existing layout params when present, so a new
      // contentH takes effect once setContentHeight rebinds row 1.
      ViewGroup.LayoutParams lpcontent = contentHolder.itemView.getLayoutParams();
      if (lpcontent == null) {
        lpcontent = new RecyclerView.LayoutParams(
          RecyclerView.LayoutParams.MATCH_PARENT,
          contentH
        );
      } else {
        lpcontent.height = contentH;
      }
      contentHolder.itemView.setLayoutParams(lpcontent);
      // The owner gets the host frame after the row is sized and decides what to put in it.
      if (listener != null) listener.onContentReady(contentHolder.contentHost);
    } else if (viewType == VIEW_TYPE_WRITE) {
      // A new click listener is set on every bind; it forwards to onWriteClick.
      holder.itemView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (listener != null) listener.onWriteClick();
          }
        }
      );
    } else if (viewType == VIEW_TYPE_STATE) {
      StateHolder stateHolder = (StateHolder) holder;
      if (commentState == COMMENT_STATE_LOADING) {
        stateHolder.stateText.setText(R.string.str_loading_comments);
      } else if (commentState == COMMENT_STATE_EMPTY) {
        stateHolder.stateText.setText(R.string.str_no_comments_yet);
      } else {
        stateHolder.stateText.setText(R.string.str_loading_failed_retry);
      }
      // The state is copied at bind time, so the retry callback reports the state the row was
      // showing. setCommentState rebinds the row, which keeps this copy current.
      int finalCommentState = commentState;
      holder.itemView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (listener != null) listener.onRetryClick(finalCommentState);
          }
        }
      );
    } else if (viewType == VIEW_TYPE_COMMENT) {
      ItemBase comment =
        (ItemBase) contentItems.get(position - getCommentOffset());
      // Article comments pass an empty source; the whole comments list and the shared width cache
      // go with each row.
      CommentBinder.bindComment(
        activity,
        (CommentViewHolder) holder,
        comment,
        comments,
        "",
        "comment_type_article",
        widthCache
      );
    } else if (viewType == VIEW_TYPE_TITLE) {
      String commentTitle = (String) contentItems.get(
        position - getCommentOffset()
      );
      // The title binder receives the adapter position, not the contentItems index.
      CommentTitleBinder.bindCommentTitle(
        (CommentGroupViewHolder) holder,
        commentTitle,
        position
      );
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
    ViewGroup parent,
    int viewType
  ) {
    // Types come from getItemViewType, and any unknown type falls back to a content row.
    RecyclerView.ViewHolder holder = null;
    LayoutInflater li = LayoutInflater.from(parent.getContext());
    switch (viewType) {
      case VIEW_TYPE_HEADER:
        holder =
          new HeaderHolder(
            li.inflate(
              R.layout.layout_article_detail_header,
              parent,
              false
            )
          );
        break;
      case VIEW_TYPE_CONTENT:
        holder =
          new ContentHolder(
            li.inflate(
              R.layout.row_article_detail_content,
              parent,
              false
            )
          );
        break;
      case VIEW_TYPE_WRITE:
        holder =
          new WritePromptHolder(
            li.inflate(
              R.layout.row_article_detail_write_prompt,
              parent,
              false
            )
          );
        break;
      case VIEW_TYPE_STATE:
        holder =
          new StateHolder(
            li.inflate(
              R.layout.row_article_detail_comment_state,
              parent,
              false
            )
          );
        break;
      case VIEW_TYPE_TITLE:
        holder =
          new CommentGroupViewHolder(
            li.inflate(R.layout.row_comment_group_title_item, parent, false)
          );
        break;
      case VIEW_TYPE_COMMENT:
        holder = new CommentViewHolder(
          li.inflate(R.layout.row_comment_item, parent, false)
        );
        break;
      default:
        holder =
          new ContentHolder(
            li.inflate(
              R.layout.row_article_detail_content,
              parent,
              false
            )
          );
        break;
    }
    return holder;
  }

  /**
   * Only a change triggers a refresh, since the count jumps between 2 and at least 4 rows.
   */
  public void setReady(boolean isReady) {
    if (ready == isReady) {
      return;
    }
    ready = isReady;
    notifyDataSetChanged();
  }

  /**
   * Static helper for onHeaderBound; a null holder or article leaves the header untouched. The
   * cover height is written into the image view's existing layout params.
   */
  public static void bindHeader(
    ArticleDetailAdapter.HeaderHolder headerHolder,
    PostBase article,
    int headerHeight
  ) {
    if (headerHolder == null || article == null) {
      return;
    }
    headerHolder.coverImage.getLayoutParams().height = headerHeight;
    headerHolder.titleText.setText(article.getTitle());
    // The author line is hidden when empty. The excerpt text is always set, and its view is hidden
    // when the excerpt is empty.
    if (CommonUtils.isEmpty(article.getAuthor())) {
      headerHolder.nameText.setVisibility(View.GONE);
    } else {
      headerHolder.nameText.setText(article.getAuthor());
      headerHolder.nameText.setVisibility(View.VISIBLE);
    }
    headerHolder.timeText.setText(article.getDate());
    headerHolder.descrText.setText(article.getExcerpt());
    if (CommonUtils.isEmpty(article.getExcerpt())) {
      headerHolder.descrText.setVisibility(View.GONE);
    } else {
      headerHolder.descrText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A view can have only one parent, so the web view is first removed from any current parent. The
   * frame is then emptied and the web view added to fill it.
   */
  public static void attachWebView(FrameLayout frame, WebView webView) {
    if (frame == null || webView == null) return;
    if (webView.getParent() instanceof ViewGroup) {
      ViewGroup parent = (ViewGroup) webView.getParent();
      parent.removeView(webView);
    }
    frame.removeAllViews();
    frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  /**
   * Holds the header layout's views for bindHeader and the listener.
   */
  public static class HeaderHolder extends RecyclerView.ViewHolder {

    public final ImageView coverImage;

    public final TextView titleText;

    public final TextView nameText;

    public final TextView timeText;

    public final TextView descrText;

    public final View progressContainer;

    public final View progressBar;

    public final View progressTip;

    public HeaderHolder(View view) {
      super(view);
      coverImage = view.findViewById(R.id.header_img);
      titleText = view.findViewById(R.id.title);
      nameText = view.findViewById(R.id.name);
      timeText = view.findViewById(R.id.time);
      descrText = view.findViewById(R.id.descr);
      progressContainer = view.findViewById(
        R.id.content_progress_container
      );
      progressBar = view.findViewById(R.id.content_progress_bar);
      progressTip = view.findViewById(R.id.content_progress_tip);
    }
  }

  public static class WritePromptHolder extends RecyclerView.ViewHolder {

    public WritePromptHolder(View view) {
      super(view);
    }
  }

  public static class StateHolder extends RecyclerView.ViewHolder {

    public final TextView stateText;

    public StateHolder(View view) {
      super(view);
      stateText = view.findViewById(R.id.state_text);
    }
  }

  /**
   * Marked not recyclable, so the holder that hosts the content view is not reused for other
   * positions.
   */
  public static class ContentHolder extends RecyclerView.ViewHolder {

    public final FrameLayout contentHost;

    public ContentHolder(View view) {
      super(view);
      contentHost = view.findViewById(R.id.content_host);
      setIsRecyclable(false);
    }
  }

  /**
   * Changed only through setReady and false until then, which keeps the list at its first two
   * rows.
   */
  private boolean ready;

  /**
   * Position of the write prompt, or -1 before ready, when that row does not exist.
   */
  public int getWritePromptPosition() {
    if (!ready) {
      return -1;
    }
    return 2;
  }

  /**
   * Callbacks through which the owner fills the header and content rows and handles clicks on the
   * write prompt and the state row.
   */
  public interface ArticleDetailListener {
    void onHeaderBound(ArticleDetailAdapter.HeaderHolder headerHolder);
    void onContentReady(FrameLayout container);
    void onWriteClick();
    void onRetryClick(int state);
  }
}
