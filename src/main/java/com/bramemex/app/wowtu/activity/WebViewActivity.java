/*
 * Shows a web page in a WebView, chosen by the intent's content_type extra. Type 0 opens a URL
 * passed in directly. Type 1 opens the link in a serialized comment item and adds a vote and
 * comment bar. Type 2 opens a login page with cookies and cache cleared and returns the session
 * cookie once a matching page finishes. Type 3 runs a donation flow: LoadDataTask checks for a
 * completed trade, registers a guest if there is none, and loads the donation page for that guest,
 * while payment callbacks are caught in shouldOverrideUrlLoading. The two client classes track the
 * current URL, drive the progress bar and send non-web links to other apps.
 */
package com.bramemex.app.wowtu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.view.MyMaterialProgressBar;
import com.bramemex.app.wowtu.view.VoteView;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import com.bramemex.app.wowtu.base.BaseActivity;
import content.ShareContent;
import app.comment.DonateManager;
import app.evrorel.CommentBase;
import app.evrorel.Linked;
import share.ShareUtils;
import task.ActivityTask;
import app.util.CommonUtils;
import app.util.DebugLog;
import app.util.IntentLauncher;
import app.util.PermissionUtils;
import app.util.PrefUtils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView = null;
    private MyMaterialProgressBar progressBar = null;
    /**
     * Set only for type 1; the vote view, the comment count and the comment button all read it.
     */
    private CommentBase contentData = null;
    /**
     * Follows the page being shown and is updated in onPageStarted; share, copy and
     * open-in-browser act on it.
     */
    private String currentUrl = "";
    private String initialUrl = "";

    private int contentType;
    /**
     * True once the current page has reached 100%; it is reset on every page start, so the bar
     * finishes only once per load.
     */
    private boolean loadCompleted = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Type 3 never walks back through history, so back always leaves the activity there.
        if (webView.canGoBack() &&
                3 != contentType) {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            int currentIndex = backForwardList.getCurrentIndex();
            if (currentIndex > 0) {
                // The entry before the current index is the page goBack will show, so its title is
                // set ahead of the navigation.
                WebHistoryItem historyItem = backForwardList.getItemAtIndex(currentIndex - 1);
                setTitleText(historyItem.getTitle());
            }

            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment:
                // Bound only for type 1, where onCreate has already checked that contentData is
                // non-null.
                IntentLauncher.openCommentList(this, contentData.getId(), "comment_type_category");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = "";
        contentType = getIntent().getIntExtra("content_type", -1);
        // A missing content_type gives -1 and closes the activity before any view is set up.
        if (-1 == contentType) {
            finish();
            return;
        }

        switch (contentType) {
            case 1: {
                contentData = (CommentBase) getIntent().getSerializableExtra("content_data");
                if (contentData == null) {
                    finish();
                    return;
                }

                List<Linked> linkedList = contentData.getVideos();
                // The first video link wins; when there is none, the URL is the first substring of
                // the text that the pattern matches.
                if (linkedList != null && linkedList.size() > 0) {
                    url = linkedList.get(0).getUrl();
                } else {
                    url = CommonUtils.firstMatch("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*",
                            contentData.getContent());
                }
                break;
            }

            case 0: {
                // open url directly
                url = getIntent().getStringExtra("content_data");
                if (TextUtils.isEmpty(url)) {
                    finish();
                    return;
                }
                break;
            }

            case 2: {
                url = "https://passport.weibo.cn/signin/login";
                break;
            }

            case 3: {
                // Type 3 leaves url empty here; its page is loaded by LoadDataTask after a guest
                // registration succeeds.
                setTitleRes(R.string.str_alipay);
                break;
            }

            default:
                break;
        }

        progressBar = (MyMaterialProgressBar) findViewById(R.id.progress);
        // The max is 1000 so that the WebView's 0 to 100 progress can be scaled by ten.
        progressBar.setMax(1000);

        webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new WebPageClient());
        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The bottom bar with votes and the comment count exists only for type 1.
        if (1 == contentType) {
            findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);

            VoteView voteView = (VoteView) findViewById(R.id.vote);
            voteView.setVoteData(contentData);
            findViewById(R.id.comment).setOnClickListener(this);

            TextView txtComment = (TextView) findViewById(R.id.comment_count);
            txtComment.setText(contentData.getSubCommentCount());
        }

        if (2 == contentType ||
                3 == contentType) {
            // Login and donation pages start with no cache and no cookies, so no earlier session
            // carries over.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }

        // initialUrl keeps the starting address, while currentUrl follows later navigation.
        currentUrl = initialUrl = url;
        webView.loadUrl(initialUrl);

        if (3 == contentType) {
            // Mode 0 checks for a finished trade first; onPostExecute chains to the other mode.
            LoadDataTask task = new LoadDataTask(this, 0);
            task.setShowProgress(true);
            task.setProgressMessage(R.string.str_loading);
            task.executeTask();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);

        // Types 2 and 3 get an always-visible refresh icon and lose share, copy and
        // open-in-browser.
        if (2 == contentType ||
                3 == contentType) {
            menu.findItem(R.id.action_refresh)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setIcon(R.drawable.ic_refresh_white_24dp);

            menu.removeItem(R.id.action_share);
            menu.removeItem(R.id.action_copy_url);
            menu.removeItem(R.id.action_open_in_browser);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        CommonUtils.destroyWebView(webView);
        webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                webView.reload();
                break;

            case R.id.action_share:
                ShareUtils.shareContent(this, "", currentUrl, "", ShareContent.ShareType.TEXT);
                break;

            case R.id.action_copy_url:
                CommonUtils.copyToClipboard(this, currentUrl);
                break;

            case R.id.action_open_in_browser:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                startActivity(intent);
                break;

            default:
                break;
        }

        // After any case, the item still goes to the base class, which handles the entries not
        // listed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the WebView stops and restarts its processing together
        // with the activity.
        webView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 in type 3 concerns saving the cdkey; a denial shows a dialog naming the
        // app instead.
        if (3 == contentType && 1 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DonateManager.saveCdkeyToFile(this);
            } else {
                PermissionUtils.showPermissionDialog(this,
                        getString(R.string.save_cdkey_no_permission_tips, getString(R.string.app_name)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();

    }

    private class WebPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.logInfo("onPageFinished", url);

            // The login counts as done once a page on the matching host finishes: its cookie is
            // stored and RESULT_OK is returned. The isFinishing check stops a second finish when
            // more pages on that host complete.
            if (2 == contentType && url.contains("m.weibo.cn")) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                PrefUtils.putString2("weibo_cookie", cookie);
                if (!isFinishing()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.logInfo("onPageStarted", url);

            // Each page start resets the load state and moves the bar to 100 of 1000, that is 10%;
            // onProgressChanged only moves it beyond that.
            currentUrl = url;
            loadCompleted = false;
            WebViewActivity.this.onPageLoadStarted();
            progressBar.reset();
            progressBar.setProgressWithAnimation(100);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The user decides: Continue proceeds with the load and Cancel stops it.
            new androidx.appcompat.app.AlertDialog.Builder(WebViewActivity.this)
                    .setMessage(R.string.webpage_ssl_error_descr)
                    .setPositiveButton(R.string.str_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    })
                    .show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.logInfo("shouldOverrideUrlLoading", url);

            Context context = view.getContext();
            // Web links are normally left for the WebView to load; only the type 3 callback that
            // carries all three query values is intercepted.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (3 == contentType && url.startsWith("http://www.google.com")) {
                    Uri uri = Uri.parse(url);
                    String userId = uri.getQueryParameter("user_id");
                    String deviceId = uri.getQueryParameter("device_id");
                    String cdkey = uri.getQueryParameter("cdkey");
                    if (!TextUtils.isEmpty(userId) &&
                            !TextUtils.isEmpty(deviceId) &&
                            !TextUtils.isEmpty(cdkey)) {

                        // Stores the payment result, tells the rest of the app and shows the
                        // premium dialog; returning true keeps the WebView from loading the
                        // callback page.
                        DonateManager.saveDonateInfo(userId, deviceId, cdkey);
                        DonateManager.broadcastPremiumSuccess(WebViewActivity.this);
                        DonateManager.showPremiumDialog(WebViewActivity.this);

                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            if (url.startsWith("intent://")) {
                try {
                    // Turns the intent: link into an Intent; clearing the component and selector
                    // and adding the browsable category limits it to apps that accept links from
                    // browsers.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            context.startActivity(intent);
                        } else {
                            // When no app resolves the intent, the link's browser_fallback_url
                            // extra is opened instead.
                            String fallback = intent.getStringExtra("browser_fallback_url");
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Parse errors and failed launches are only logged; true is returned either way,
                // so the WebView never tries to load the scheme itself.
                return true;
            }

            try {
                // Any other scheme is handed to the system as a view intent, and if no app takes
                // it the exception is only logged.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    private class WebChromeClientImpl extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            DebugLog.logInfo("onProgressChanged", "" + newProgress);

            if (!loadCompleted) {
                // Example: 45% becomes 450 and animates the bar; 10% becomes 100, which is not
                // past the start value, so the bar stays where it is.
                newProgress *= 10; // progress bar max is 1000
                if (newProgress >= 1000) {
                    // At 100% the bar fades out, the base class is told that the page finished,
                    // and later progress calls are ignored until the next page start.
                    loadCompleted = true;
                    progressBar.fadeOutAndHide();
                    WebViewActivity.this.onPageLoadFinished();
                } else if (newProgress > 100) {
                    progressBar.setProgressWithAnimation(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Type 3 keeps the fixed title set in onCreate.
            if (3 != contentType) {
                WebViewActivity.this.setTitleText(title);
            }
        }
    }

    /**
     * Runs one donation request on a background thread and handles the reply on the activity: mode
     * 0 checks the trade and mode 1 registers a guest.
     */
    private static class LoadDataTask extends ActivityTask {
        private int mode;

        LoadDataTask(Activity activity, int mode) {
            super(activity);
            this.mode = mode;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadResult((Void[]) objects);
        }

        @Override
        public void onPostExecute(Activity activity, ApiResult result) {
            WebViewActivity webViewActivity = (WebViewActivity) activity;

            switch (mode) {
                // If a trade is found, premium is granted at once; otherwise a guest is registered
                // so that a donation page can be shown.
                case 0: {
                    if (ResponseUtils.isSuccess(result)) {
                        DonateManager.broadcastPremiumSuccess(activity);
                        DonateManager.showPremiumDialog(activity);
                    } else {
                        // register as guest
                        LoadDataTask task = new LoadDataTask(webViewActivity, 1);
                        task.setShowProgress(true);
                        task.setProgressMessage(R.string.str_loading);
                        task.executeTask();
                    }
                }
                break;

                case 1: {
                    if (ResponseUtils.isSuccess(result)) {
                        // Once the guest exists, the donation page address carries the guest's
                        // donate user id and becomes both the initial and the current URL.
                        String usid = String.format("http://api.app-server.example/evrorel/donate?user_id=%s", DonateManager.getDonateUserId());
                        webViewActivity.currentUrl = webViewActivity.initialUrl = usid;
                        webViewActivity.webView.loadUrl(usid);
                    } else {
                        // The failure message stays on screen until the user retries, which
                        // restarts the whole chain from the trade check.
                        Snackbar snackbar = Snackbar.make(webViewActivity.getRootLayout(),
                                R.string.str_loading_failed, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.str_retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoadDataTask task = new LoadDataTask(webViewActivity,
                                        0);
                                task.setShowProgress(true);
                                task.setProgressMessage(R.string.str_loading);
                                task.executeTask();
                            }
                        });
                        snackbar.show();
                    }
                }
                break;

                default:
                    break;
            }
        }

        /**
         * Any mode other than 0 or 1 gives null.
         */
        protected ApiResult loadResult(Void... ignored) {
            switch (mode) {
                case 0: {
                    return DonateManager.checkTrade();
                }

                case 1: {
                    return DonateManager.registerGuest();
                }

                default:
                    return null;
            }
        }
    }
}
