/*
 * Shows a single article in a screen whose scrolling list holds a header, one web view with the
 * article body, and the article's comments. The web view first loads a bundled placeholder page.
 * When that page finishes loading, showContent takes the article HTML from the post or the local
 * database, trims it and passes it to the page's show_content script. The page then reports its
 * content height back so the list item can be sized. Articles whose status is "open" also fetch
 * comments in the background, accept new comments through a local broadcast, and let the user
 * write comments. Opening an article records it as read and broadcasts that change to the list
 * screen.
 */
package app.article.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.activity.MyCollectionActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.article.ui.ArticleDetailAdapter;
import com.bramemex.app.wowtu.base.BaseActivity;
import app.comment.AccountManager;
import app.comment.CollectionStore;
import app.comment.CommentRepository;
import app.image.ImageLoader;
import app.evrorel.CommentGroup;
import app.evrorel.ItemBase;
import app.evrorel.PostBase;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import task.ActivityTask;
import app.util.CommonUtils;
import app.util.DebugLog;
import app.util.IntentLauncher;
import share.DatabaseHelper;
import share.ShareUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ArticleDetailFragment extends BaseFragment implements View.OnClickListener, ArticleDetailAdapter.ArticleDetailListener {
    private View progressCover = null;
    private View writeBar = null;
    private View writeTip = null;
    private View sendButton = null;
    private ImageView commentButton = null;
    private RecyclerView recyclerView = null;
    private ArticleDetailAdapter adapter = null;
    private WebView webView = null;
    private ArticleDetailAdapter.HeaderHolder headerHolder = null;

    private PostBase post = null;
    /**
     * The list position passed to newInstance; it is sent back unchanged in the read-status
     * broadcast so the list can refresh that row.
     */
    private int index;
    private boolean isOpenArticle = false;
    /**
     * Guards loadComments so only one comment fetch runs at a time; onCommentsLoaded clears it.
     */
    private boolean isLoadingComments = false;
    /**
     * Set once the current web view has finished loading its page and content has been requested;
     * initWebView resets it.
     */
    private boolean isPageLoaded = false;
    /**
     * Lets onHeaderBound hide the header progress when the header is bound again after the content
     * is already showing.
     */
    private boolean isContentShown = false;

    /**
     * Runs the delayed second height measurement; onDestroyView clears every pending callback on
     * it.
     */
    private final Handler handler = new Handler();
    private CommentReceiver commentReceiver = null;

    /**
     * Group 1 captures the src value of an img tag, with or without quotes; for example, <img
     * class="a" src="/s/pic.jpg"> captures /s/pic.jpg.
     */
    private static final Pattern IMG_SRC_PATTERN = Pattern.compile("<img[^<>]*?\\ssrc=['\"]?(.*?)['\"].*?>");

    /**
     * The post travels as a Serializable argument, and onCreateView reads it back with the index
     * each time the view is built.
     */
    public static ArticleDetailFragment newInstance(PostBase post, int index) {
        Bundle args = new Bundle();
        args.putSerializable("post", post);
        args.putInt("index", index);

        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        ViewGroup contentView = (ViewGroup)inflater.inflate(R.layout.fragment_post_detail, container, false);
        progressCover = contentView.findViewById(R.id.progress_cover);
        writeBar = contentView.findViewById(R.id.write_bar);
        writeTip = writeBar.findViewById(R.id.tip);
        sendButton = writeBar.findViewById(R.id.send);
        commentButton = (ImageView)contentView.findViewById(R.id.comment);
        recyclerView = (RecyclerView)contentView.findViewById(R.id.recycler_view);

        post = (PostBase)getArguments().get("post");
        index = getArguments().getInt("index");

        // Only status "open" enables the comment section, comment loading, the write bar and the
        // comment receiver.
        isOpenArticle = "open".equals(post.getStatus());
        adapter = new ArticleDetailAdapter(getActivity(), this);
        adapter.setArticle(post);
        // Width is used as a starting height, with a floor of 1, until measureContentHeight
        // reports the real content height.
        adapter.setContentHeight(Math.max(1, CommonUtils.windowWidth(getContext())));
        adapter.setReady(isOpenArticle);

        // For closed articles the comment UI is hidden, so writeComment and scrollToComments have
        // nothing to act on.
        if (isOpenArticle) {
            adapter.setCommentState(ArticleDetailAdapter.COMMENT_STATE_LOADING);
        } else {
            writeBar.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        initWebView();

        contentView.findViewById(R.id.back).setOnClickListener(this);
        commentButton.setOnClickListener(this);
        contentView.findViewById(R.id.more).setOnClickListener(this);

        // The bar, its tip and its send button all open the editor rather than sending text from
        // here.
        View.OnClickListener writeCommentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeComment();
            }
        };

        writeBar.setOnClickListener(writeCommentListener);
        if (writeTip != null) {
            writeTip.setOnClickListener(writeCommentListener);
        }
        if (sendButton != null) {
            sendButton.setOnClickListener(writeCommentListener);
        }


        // The receiver exists only for open articles. onDestroyView unregisters it and sets the field back to
        // null.
        if (isOpenArticle) {
            commentReceiver = new CommentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_send_comment_success");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentReceiver, filter);
        }

        return contentView;
    }

    /**
     * The web view is built in code instead of inflated from the layout; the adapter later asks
     * for it through onContentReady and it is attached to the wrapper there.
     */
    private void initWebView() {
        isPageLoaded = false;
        webView = new WebView(getActivity());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.setWebChromeClient(new WebChromeClient());
        // onPageFinished fires for the placeholder page, and that call is what starts content
        // injection through showContent.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The flag is reset only for a new web view, so content is injected at most once
                // per web view, even if onPageFinished fires again.
                if (!isPageLoaded) {
                    isPageLoaded = true;
                    showContent();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("file://")) {
                        url = url.replace("file://", "http://");
                    }
                    IntentLauncher.openLink(getActivity(), url);
                }
                return true;
            }
        });

        // Page scripts reach JsBridge.showImg through a global object named "article".
        webView.addJavascriptInterface(new JsBridge(this), JsBridge.JS_OBJ_NAME);
    }

    /**
     * The post's own text wins. Otherwise the article table is read by article_id, and the method
     * returns an empty string when no row exists.
     */
    private String loadCachedContent() {
        String htmlContent = post.getTextContent();
        if (!CommonUtils.isEmpty(htmlContent)) {
            return htmlContent;
        }

        // read from db
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String query = "SELECT content FROM article WHERE article_id=?";
        Cursor c = db.rawQuery(query, new String[] {post.getId()});
        if (c.moveToNext()) {
            htmlContent = c.getString(c.getColumnIndex("content"));
        } else {
            htmlContent = "";
        }
        c.close();
        return htmlContent;
    }

    /**
     * The loading state is shown before the fetch starts, so the user sees progress while
     * CommentFetchTask runs.
     */
    private void loadComments() {
        if (isOpenArticle && !isLoadingComments) {
            isLoadingComments = true;
            adapter.setCommentState(ArticleDetailAdapter.COMMENT_STATE_LOADING);
            new CommentFetchTask(this).execute(new String[] {post.getId()});
        }
    }

    /**
     * Called from onPageFinished and from the retry tap. When there is no HTML, the retry view
     * appears, the article is not marked read, and no comments are fetched.
     */
    private void showContent() {
        String html = loadCachedContent();
        if (CommonUtils.isEmpty(html)) {
            showRetryView();
            return;
        }
        renderContent(html);
        markAsRead();

        if (isOpenArticle) {
            loadComments();
        }
    }

    /**
     * Uses the thumbnail, or the cover when the thumbnail is empty. The listener returns false in
     * both callbacks, so the default handling of the request still runs.
     */
    private void loadHeaderImage(final ImageView imageView) {
        String url = post.getThumbnail();
        if (CommonUtils.isEmpty(url)) {
            url = post.getCover();
        }

        ImageLoader.with(this).load(url).apply(new RequestOptions()
                .centerInside().diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Only the first img tag is checked. It is removed when its last path segment matches the
     * cover's, so the same picture is not shown twice. For example, ".../covers/pic.jpg" and
     * ".../s/pic.jpg" both end in "pic.jpg", and that tag is cut out.
     */
    private String stripDuplicateImage(String html, String coverUrl) {
        if (TextUtils.isEmpty(html) || TextUtils.isEmpty(coverUrl)) {
            return html;
        }

        int beginIndex, endIndex;
        Matcher matcher = IMG_SRC_PATTERN.matcher(html);
        if (matcher.find()) {
            String uri = Uri.parse(matcher.group(1)).getLastPathSegment();
            String cover = Uri.parse(coverUrl).getLastPathSegment();
            if (!TextUtils.isEmpty(uri) && uri.equals(cover)) {
                beginIndex = matcher.start();
                endIndex = matcher.end();

                html = html.substring(0, beginIndex) + html.substring(endIndex);
            }
        }

        return html;
    }

    /**
     * Everything from the share-links div to the end of the HTML is dropped, including any markup
     * after it.
     */
    private String stripShareSection(String html) {
        String shareDiv = "<div class=\"share-links\">";
        int index = html.indexOf(shareDiv);
        if (index != -1) {
            return html.substring(0, index);
        }
        return html;
    }

    /**
     * The page must already be loaded, because show_content is defined by the placeholder page;
     * onPageFinished ensures that order.
     */
    private void renderContent(String html) {
        html = stripDuplicateImage(html, post.getCover());
        html = stripShareSection(html);
        // use medium images instead of small ones
        html = html.replace("http://tankr.net/s/small", "http://tankr.net/s/medium");

        if (headerHolder != null) {
            headerHolder.progressContainer.setVisibility(View.GONE);
        }

        String primaryTextColor = CommonUtils.colorAttrToRgba(getActivity(), R.attr.jd_primary_text_color);
        String secondaryTextColor = CommonUtils.colorAttrToRgba(getActivity(), R.attr.jd_secondary_text_color);
        String accentColor = CommonUtils.colorAttrToRgba(getActivity(), R.attr.colorAccent);
        String dividerColor = CommonUtils.colorAttrToRgba(getActivity(), R.attr.jd_divider_color);
        String htmlCellColor = CommonUtils.colorAttrToRgba(getActivity(), R.attr.jd_html_secondary_background_color);

        // JSONObject.quote escapes each value into a quoted string literal, so quotes and line
        // breaks in the HTML cannot break the script call.
        String url = "javascript:show_content(" +
                JSONObject.quote(html) + ", " +
                JSONObject.quote(primaryTextColor) + ", " +
                JSONObject.quote(secondaryTextColor) + ", " +
                JSONObject.quote(accentColor) + ", " +
                JSONObject.quote(dividerColor) + ", " +
                JSONObject.quote(htmlCellColor) + ");";
        webView.loadUrl(url);
        isContentShown = true;

        // Height is measured now and again 300 ms later, so content that grows after the first
        // pass, such as loading images, is picked up. onDestroyView removes the pending callback.
        measureContentHeight();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                measureContentHeight();
            }
        }, 300);
    }

    /**
     * Loads the bundled page that defines show_content and measure_content_height; its finished
     * load drives showContent.
     */
    @Override
    protected void loadPlaceholderPage() {
        if (webView != null) {
            webView.loadUrl("file:///android_asset/post_detail.html");
        }
    }

    /**
     * Does nothing after onDestroyView has cleared the web view.
     */
    private void measureContentHeight() {
        if (webView == null) {
            return;
        }

        webView.evaluateJavascript("measure_content_height()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The callback can arrive after teardown, so it returns when isAdded() is false or the
                // adapter is gone.
                if (!isAdded() || adapter == null || value == null) {
                    return;
                }

                try {
                    // The script result arrives JSON-encoded, so an undefined or null result is
                    // the text "null" and a string result keeps its quotes.
                    if (!"null".equals(value)) {
                        // Page pixels are turned into device pixels: "812.5" on a density-3 screen
                        // gives 812.5 × 3 = 2437.5, which rounds to 2438.
                        int height = Math.round(Float.parseFloat(value.replace("\"", "")) * getResources().getDisplayMetrics().density);
                        if (height > 0) {
                            adapter.setContentHeight(height);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes the header progress area a tappable retry. onClick handles the tap under
     * content_progress_container.
     */
    private void showRetryView() {
        if (headerHolder == null) {
            return;
        }
        headerHolder.progressBar.setVisibility(View.GONE);
        headerHolder.progressTip.setVisibility(View.VISIBLE);
        headerHolder.progressContainer.setClickable(true);
        headerHolder.progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The holder is kept so renderContent and showRetryView can reach the progress views later;
     * onDestroyView drops it.
     */
    @Override
    public void onHeaderBound(ArticleDetailAdapter.HeaderHolder holder) {
        headerHolder = holder;
        int width = CommonUtils.windowWidth(getContext());
        // Header height is 9/16 of the window width with integer division; for example, 1080 × 9 /
        // 16 = 607.
        ArticleDetailAdapter.bindHeader(holder, post, width * 9 / 16);

        loadHeaderImage(holder.coverImage);
        holder.progressContainer.setOnClickListener(this);

        if (isContentShown) {
            holder.progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWriteClick() {
        writeComment();
    }

    /**
     * Moves the single web view into whichever wrapper the adapter supplies.
     */
    @Override
    public void onContentReady(FrameLayout wrapper) {
        ArticleDetailAdapter.attachWebView(wrapper, webView);
    }

    /**
     * Retries for COMMENT_STATE_EMPTY and for state 2, which is the state onCommentsLoaded sets
     * when a fetch fails.
     */
    @Override
    public void onRetryClick(int state) {
        if (state == 2 || state == ArticleDetailAdapter.COMMENT_STATE_EMPTY) {
            loadComments();
        }
    }

    private void onCommentsLoaded(ApiResult result) {
        // The flag is cleared before the isAdded() check, so a late result never leaves loading
        // blocked.
        isLoadingComments = false;
        if (!isAdded()) {
            return;
        }

        // A successful response whose data is not a CommentGroup is treated the same as a failure.
        if (ResponseUtils.isSuccess(result) && result.getData() instanceof CommentGroup) {
            CommentGroup page = (CommentGroup)result.getData();
            adapter.setCommentPage(page);
        } else {
            adapter.setCommentState(2);
        }
    }

    /**
     * Forwards the fragment's pause and resume to the web view, when it exists, so the page's
     * activity follows the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Does nothing when the adapter reports -1, meaning it has no write-prompt position.
     */
    private void scrollToComments() {
        int position = adapter.getWritePromptPosition();
        if (position != -1) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Builds a bottom-sheet menu with share and collection actions. The collection label, icon and
     * action all depend on post.isRead().
     */
    private void showMoreMenu() {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_article_detail_menu, null);
        contentView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareArticle(getActivity(), post);
                dialog.dismiss();
            }
        });

        TextView txtDesc = (TextView)contentView.findViewById(R.id.collection_txt);
        ImageView iconView = (ImageView)contentView.findViewById(R.id.collection_icon);
        if (post.isRead()) {
            txtDesc.setText(R.string.str_cancel_collection);
            iconView.setImageResource(R.drawable.ic_star_grey600_24dp);
        } else {
            txtDesc.setText(R.string.str_add_collection);
            iconView.setImageResource(R.drawable.ic_star_outline_grey600_24dp);
        }
        contentView.findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.isRead()) {
                    CollectionStore.remove(post);
                    post.setRead(false);
                    ((BaseActivity)getActivity()).showMessage(R.string.removed_from_favorites);
                } else {
                    // The snackbar action opens the collection screen with the same channel type
                    // that ArticleListFragment treats as the collection channel.
                    CollectionStore.save(post);
                    post.setRead(true);
                    Snackbar snackbar = Snackbar.make(((BaseActivity)getActivity()).getRootLayout(), R.string.added_to_favorites, Snackbar.LENGTH_SHORT);
                    snackbar.setAction(R.string.str_view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =  new Intent(getActivity(), MyCollectionActivity.class);
                            intent.putExtra("channel_type", "channel_article_collection");
                            startActivity(intent);
                        }
                    });
                    snackbar.show();
                }

                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Opens the editor with the article id and the article comment type when the user is logged
     * in; otherwise it shows the login dialog.
     */
    private void writeComment() {
        if (!isOpenArticle) {
            return;
        }
        if (AccountManager.isLoggedIn()) {
            IntentLauncher.openCommentEdit(getActivity(), post.getId(), null, "", null, "comment_type_article");
        } else {
            AccountManager.showWechatLoginDialog(getActivity());
        }
    }

    /**
     * Works as an upsert: update returns the number of rows changed, and only when that is 0 is a
     * new row inserted with is_read set to 1.
     */
    private void saveReadStatus(String articleId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        ContentValues values = new ContentValues();
        values.put("article_id", articleId);
        values.put("is_read", 1);

        if (db.update("article", values, "article_id = ?", new String[] {articleId}) == 0) {
            db.insert("article", "", values);
        }
    }

    /**
     * Runs its body once per post object because of the flag it sets. The broadcast carries
     * article_id and index, which ArticleListFragment's ReadStatusReceiver uses to redraw one row.
     */
    private void markAsRead() {
        if (!post.isFavorite()) {
            post.setFavorite(true);
            saveReadStatus(post.getId());

            //broadcast to ui
            Intent intent = new Intent();
            intent.setAction("action_set_article_read_status");
            intent.putExtra("article_id", post.getId());
            intent.putExtra("index", index);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroyView() {
        if (commentReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentReceiver);
            commentReceiver = null;
        }

        // Drops the pending 300 ms height measurement so it cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);

        // The web view is detached from its parent before it is destroyed, and the field is nulled
        // so measureContentHeight and loadPlaceholderPage become no-ops.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }
            CommonUtils.destroyWebView(webView);
            webView = null;
        }

        headerHolder = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.comment:
                scrollToComments();
                break;
            case R.id.more:
                showMoreMenu();
                break;
            // A tap on the retry area opens the post's URL externally when there is still no
            // cached HTML, and otherwise runs showContent again.
            case R.id.content_progress_container:
                String html = loadCachedContent();
                if (CommonUtils.isEmpty(html)) {
                    if (!CommonUtils.isEmpty(post.getUrl())) {
                        IntentLauncher.openLink(getActivity(), post.getUrl());
                    }
                } else {
                    showContent();
                }
            default:break;
        }
    }

    /**
     * Holds the fragment only through a weak reference, so the page's script object does not keep
     * a destroyed fragment alive.
     */
    private static class JsBridge {
        public static final String JS_OBJ_NAME = "article";

        private final WeakReference fragmentRef;
        private final Handler handler;

        public JsBridge(ArticleDetailFragment fragment) {
            fragmentRef = new WeakReference(fragment);
            // The Handler binds to the looper of the thread that builds the bridge, which is the
            // thread running initWebView. Calls from the page arrive on another thread and are
            // posted back through it.
            handler = new Handler();
        }

        /**
         * data is a "|"-separated list of image URLs and index is the decimal position to open at;
         * for example, index "1" with "a.jpg|b.jpg|c.jpg" opens three images at the second one.
         */
        @JavascriptInterface
        public void showImg(final String index, final String data) {
            final ArticleDetailFragment fragment = (ArticleDetailFragment)fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logInfo("showImg", "index: " + index + " data: " + data);
                    String[] urls = data.split("\\|");
                    IntentLauncher.openImageUrls(fragment.getActivity(), Integer.valueOf(index), urls);
                }
            });
        }
    }

    /**
     * Acts only on broadcasts whose "id" matches this post and which carry a comment. It scrolls
     * to the write prompt, then adds the comment 300 ms later through the recycler view's own
     * queue.
     */
    private class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String articleId = intent.getStringExtra("id");
            if (post == null || !post.getId().equals(articleId)) {
                return;
            }

            final ItemBase comment = (ItemBase) intent.getSerializableExtra("comment");
            if (comment == null || adapter == null) {
                return;
            }

            int position = adapter.getWritePromptPosition();
            if (position != -1) {
                recyclerView.scrollToPosition(position);
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addComment(comment);
                }
            }, 300);
        }
    }

    /**
     * Runs CommentRepository.loadPostComments with the article id passed to execute. It keeps only
     * a weak reference to the fragment, so a finished fetch is dropped when the fragment is gone.
     */
    private static class CommentFetchTask extends ActivityTask {
        private final WeakReference fragmentRef;

        CommentFetchTask(ArticleDetailFragment fragment) {
            super(fragment.getActivity());
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchComments((String[]) params);
        }

        @Override
        public void onPostExecute(Activity activity, ApiResult result) {
            ArticleDetailFragment fragment = (ArticleDetailFragment)fragmentRef.get();
            if (fragment != null) {
                fragment.onCommentsLoaded(result);
            }
        }

        protected ApiResult fetchComments(String... params) {
            return CommentRepository.loadPostComments(params[0]);
        }
    }
}
