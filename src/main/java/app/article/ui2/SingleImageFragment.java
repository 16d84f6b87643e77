/*
 * Displays one MediaItem full-screen, choosing among a zoomable ImageView, a GifImageView and a
 * WebView page based on whether the item is a GIF, its size, and whether its large file is already
 * cached. onCreate reads the item and position from the arguments. onViewCreated may show a
 * medium-URL thumbnail, then starts ImageFileLoader, which checks the cache off the main thread
 * and calls loadByMode on the UI thread with 1 (cached) or 0. Downloads go through
 * ProgressImageTarget into LoadCallback, whose mode picks the web view, the GIF view or the image
 * view. The shared loadMode field is read by the notify calls, by the loader-context choice and by
 * ImageFitTarget when swapping to originalImageView.
 */
package app.article.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.core.WLTApplication;
import com.bramemex.app.wowtu.view.MyMaterialProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import share.ImageStateCache;
import app.image.ImageLoader;
import app.image.ImageRequestManager;
import app.image.ProgressBarTarget;
import app.evrorel.MediaItem;
import app.util.BitmapUtils;
import app.util.CommonUtils;
import zoom.ImageZoomAttacher;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

/**
 * Arguments from newInstance must be set before onCreate. The host context receives load and click
 * events only if it implements LoadStateListener or ImageActionListener.
 */
public class SingleImageFragment extends BaseImageFragment implements View.OnClickListener {
    /**
     * Passed back with every load start and end notification, so the host can tell which item
     * reported.
     */
    private int position;
    /**
     * Assigned in onAttach only when the context implements the interface; each notify method
     * checks for null.
     */
    private LoadStateListener loadListener = null;
    private ImageActionListener actionListener = null;
    /**
     * Container of imageView, originalImageView and gifView. It is hidden whenever the web view is
     * shown, and scrolled to the top after each fitted bitmap.
     */
    private View scrollView = null;
    private ImageView imageView = null;
    /**
     * Second image view, used in mode 1 when imageView already holds a drawable. The full file
     * loads here while the thumbnail stays visible, and ImageFitTarget then swaps which view is
     * shown.
     */
    private ImageView originalImageView = null;
    private GifImageView gifView = null;
    private WebView webView = null;
    /**
     * Created once in setupZoom and bound to the first view passed in. ImageFitTarget sets it back
     * to null so the next setupZoom binds a new attacher to originalImageView.
     */
    private ImageZoomAttacher zoomAttacher = null;
    private MyMaterialProgressBar progressBar = null;
    /**
     * Shown while a download is connecting and hidden once it is delivered; clicking it calls
     * onExitClicked.
     */
    private View loadingExitView = null;
    private MediaItem imageItem = null;
    /**
     * Set true in onPageFinished. showInWebView uses it to choose between loading the asset page
     * and calling its script directly.
     */
    private boolean  pageLoaded = false;
    //加载模式
    //0表示网络加载文件
    //1表示本地文件加载
    private int loadMode = 0;
    /**
     * MATRIX scale type is set only when the attacher is created. Taps go to onExitClicked, and
     * long clicks go to the host and return true to consume the event.
     */
    private void setupZoom(ImageView imageView){
        if (zoomAttacher == null) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            zoomAttacher = new ImageZoomAttacher(imageView);
            zoomAttacher.setOnViewTapListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked();
                }
            });
            zoomAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    notifyLongClick();
                    return true;
                }
            });
        }

        // Runs on every call, not only at creation, so an existing attacher is updated after a new
        // drawable has been set.
        zoomAttacher.update();


    }

    /**
     * The path is spliced as-is into a call to the page's load_img function. Callers use this only
     * after the asset page has finished loading.
     */
    private void loadImageInWebView(final String path){
        if(webView != null){
            webView.loadUrl("javascript:load_img('"+ path +"');");
        }
    }

    /**
     * loadMode is stored before dispatch, because notifyLoadStart and the choice of loader context
     * both read it. In mode 1 an empty large URL returns without starting any load or notifying the
     * listener.
     */
    private void loadByMode(int mode){
        loadMode = mode;
        switch (mode){
            // Network mode. A GIF is always downloaded whole, whatever its dimensions.
            case 0:
                if(imageItem.isGif()){
                    loadGif(imageItem.getUrl());
                }else if(imageItem.getWidth() > 0 && imageItem.getHeight() > 0) {
                    // Only when width and height are both positive is the texture-size check made.
                    // Items over the limit go to the web view, the rest into imageView.
                    if (BitmapUtils.exceedsMaxTextureSize(imageItem.getWidth(), imageItem.getHeight()))
                    {
                        loadWebImage(imageItem.getUrl());
                    }
                    else
                    {
                        loadImageWithFade(imageItem.getUrl());
                    }
                }else
                {
                    // Width or height is zero or negative, for example an item with width 0. The
                    // file is downloaded first, and showFile then checks the file's own size
                    // against the texture limit.
                    loadPlainImage(imageItem.getUrl());
                }

                break;
            case 1:
                // Local mode never calls loadWebImage or loadImageWithFade directly. A non-GIF
                // goes through loadPlainImage, whose mode-2 callback checks the cached file's
                // dimensions.
                if (!TextUtils.isEmpty(imageItem.getLargeUrl()))
                {
                    if(imageItem.isGif()){
                        loadGif(imageItem.getLargeUrl());
                    }else
                    {
                        loadPlainImage(imageItem.getLargeUrl());
                    }

                }
                break;
        }

    }

    /**
     * The bridge is registered as "external" and JavaScript is enabled before the asset page
     * loads, so page script can reach JsBridge. The captured path is pushed into the page only in
     * onPageFinished.
     */
    private void initWebView(final String path){
        webView.addJavascriptInterface(new JsBridge(), "external");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
                loadImageInWebView(path);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl("file:///android_asset/show_image.html");
    }

    /**
     * imageView stays visible so a thumbnail already set remains on screen, and gifView stays
     * hidden until showGifFile makes it visible. The loader uses the application instance in
     * network mode and the fragment otherwise.
     */
    private void loadGif(String imageUrl){
        webView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        notifyLoadStart();
        ImageRequestManager imageLoader = null;
        if(loadMode == 0)
        {
            imageLoader = ImageLoader.with(WLTApplication.getInstance());
        }else
        {
            imageLoader = ImageLoader.with(this);
        }

        // LoadCallback mode 1 passes the downloaded file to showGifFile.
        imageLoader
                .download(imageUrl)
                .into(new ProgressImageTarget(this,new LoadCallback(this,1),imageUrl));
    }

    /**
     * Used only in network mode for a non-GIF with known dimensions within the texture limit.
     * Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so the bitmap is requested at its
     * source size. ImageLoadListener reports the load end.
     */
    private void loadImageWithFade(String url){
        webView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        notifyLoadStart();
        // The memory cache is skipped for this full image. Zoom is attached once it is set,
        // because the target is built with isThumbnail false.
        ImageLoader.with(this)
                .asBitmap()
                .load(url)
                .listener(new ImageLoadListener(this))
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                .apply(new RequestOptions().centerCrop().override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                .into(new ProgressImageTarget(this,new ImageFitTarget(this,imageView,false),url));
    }

    private void loadWebImage(String url){
        webView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        notifyLoadStart();
        ImageRequestManager imageLoader = null;
        if(loadMode == 0)
        {
            imageLoader = ImageLoader.with(WLTApplication.getInstance());
        }else
        {
            imageLoader = ImageLoader.with(this);
        }

        imageLoader
                .download(url)
                .into(new ProgressImageTarget(this,new LoadCallback(this,0),url));
    }

    /**
     * Leaves view visibility unchanged, so whatever is showing stays until LoadCallback mode 2
     * decides between the web view and loadFileImage.
     */
    private void loadPlainImage(String imageUrl) {
        notifyLoadStart();
        ImageRequestManager imageLoader = null;
        if(loadMode == 0)
        {
            imageLoader = ImageLoader.with(WLTApplication.getInstance());
        }else
        {
            imageLoader = ImageLoader.with(this);
        }
        imageLoader
                .download(imageUrl)
                .into(new ProgressImageTarget(this,new LoadCallback(this,2),imageUrl));
    }

    /**
     * The keys "image" and "self_position" must match those read in onCreate; the item must be
     * Serializable to go into the Bundle.
     */
    public static SingleImageFragment newInstance(MediaItem item, int position)
    {
        Bundle args = new Bundle();
        args.putSerializable("image",item);
        args.putInt("self_position",position);
        SingleImageFragment imageFragment = new SingleImageFragment();
        imageFragment.setArguments(args);
        return imageFragment;
    }

    /**
     * Sets the target view's height so the bitmap spans the screen width. It holds the fragment
     * only weakly, so a pending load does not keep the fragment reachable.
     */
    private static class ImageFitTarget extends BitmapImageViewTarget {

        private WeakReference fragmentRef = null;

        private boolean isThumbnail;

        ImageFitTarget(SingleImageFragment fragment, ImageView imageView,boolean isThumbnail){
            super(imageView);
            this.fragmentRef = new WeakReference(fragment);
            this.isThumbnail = isThumbnail;
        }

        @Override
        protected void setResource(Bitmap bmp) {
            if(bmp != null) {
                SingleImageFragment fragment = (SingleImageFragment) fragmentRef.get();
                if (fragment != null && fragment.isFragmentActive()) {
                    int w = CommonUtils.screenWidth(fragment.getContext());
                    // Height scaled to screen width. For a 1080-pixel-wide screen and a 540x960
                    // bitmap, h = 1080*960/540 = 1920; with a 2160-pixel screen height and a
                    // bitmap no wider than the screen, h becomes MATCH_PARENT. A 1000x5000 bitmap
                    // gives h = 5400, which is kept, so the image scrolls.
                    int h = w * bmp.getHeight() / bmp.getWidth();

                    if (h < CommonUtils.screenHeight(fragment.getContext())) {
                        // A bitmap larger than the screen in both directions, for example
                        // 2000x3000 giving h = 1620, gets the visible window height instead of
                        // MATCH_PARENT.
                        if (bmp.getWidth() > w && bmp.getHeight() > CommonUtils.screenHeight(fragment.getContext())) {
                            Rect r = new Rect();
                            view.getWindowVisibleDisplayFrame(r);
                            // Visible height is bottom minus top of the window's display frame. It
                            // falls back to the screen height when bottom is zero or less.
                            int visible = r.bottom;
                            if (visible > 0)
                                visible -= r.top;
                            else
                                visible = CommonUtils.screenHeight(fragment.getContext());

                            h = visible;
                        } else {
                            h = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    }


                    ViewGroup.LayoutParams lp = view.getLayoutParams();

                    // A view without layout params gets new MATCH_PARENT params, whose height is
                    // then replaced by h.
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                    lp.height = h;
                    view.setLayoutParams(lp);
                    // Scrolls back to the top so a tall image starts at its upper edge.
                    fragment.scrollView.scrollTo(0, 0);
                    super.setResource(bmp);

                    // In local mode, once originalImageView holds the full image, the thumbnail
                    // view is hidden and its bitmap cleared. This runs whichever view this target
                    // is bound to.
                    if(fragment.originalImageView.getDrawable() != null && 1 == fragment.loadMode){
                        fragment.originalImageView.setVisibility(View.VISIBLE);
                        fragment.imageView.setVisibility(View.GONE);
                        fragment.imageView.setImageBitmap(null);
                    }

                    // Zoom is attached only for targets built with isThumbnail false. Thumbnail loads
                    // pass true and get no zoom.
                    if(!isThumbnail) {
                        if(fragment.originalImageView.getDrawable() != null && 1 == fragment.loadMode){
                            // Dropping the attacher lets setupZoom create a new one for
                            // originalImageView instead of updating the one bound to imageView.
                            fragment.zoomAttacher = null;
                        }
                        fragment.setupZoom(view);
                    }
                }
            }

        }

    }

    /**
     * Wraps another target together with its URL for ProgressBarTarget. It toggles loadingExitView
     * on connect and delivery, and supplies the progress bar only while the fragment is still
     * active.
     */
    private static class ProgressImageTarget extends ProgressBarTarget{

        private WeakReference fragmentRef = null;

        ProgressImageTarget(SingleImageFragment fragment,Target target,String url){
            super(url,target);
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        protected void onConnecting(){
            super.onConnecting();
            SingleImageFragment fragment = (SingleImageFragment) fragmentRef.get();
            if(fragment != null && fragment.isFragmentActive()){
                fragment.loadingExitView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onDelivered(){
            super.onDelivered();
            SingleImageFragment fragment = (SingleImageFragment) fragmentRef.get();
            if(fragment != null && fragment.isFragmentActive()){
                fragment.loadingExitView.setVisibility(View.GONE);
            }
        }

        @Override
        public MyMaterialProgressBar getProgressBar() {
            SingleImageFragment fragment = (SingleImageFragment) fragmentRef.get();
            if(fragment != null && fragment.isFragmentActive()){
                return fragment.progressBar;
            }
            return null;

        }
    }

    /**
     * mode is loadMode at the time of the call; position is the value given to newInstance.
     */
    public interface LoadStateListener{
        void onLoadStart(int mode, int position);
        void onLoadEnd(int mode, int position);
    }

    /**
     * onImageClick comes from a zoom tap, the loading exit view or the page's onClick bridge call;
     * onImageLongClick comes from the zoom attacher.
     */
    public interface  ImageActionListener{
        void onImageClick();
        void onImageLongClick();
    }

    /**
     * Receives a downloaded File. Mode 0 shows it in the web view, 1 as a GIF, and 2 chooses by
     * the file's own dimensions.
     */
    private static class LoadCallback extends SimpleTarget {

        private WeakReference fragmentRef = null;

        private int mode = -1;

        LoadCallback(SingleImageFragment fragment,int mode){
            this.fragmentRef = new WeakReference(fragment);
            this.mode = mode;
        }

        /**
         * Files over the texture limit go to the web view, with the scroll container hidden; the
         * rest go to loadFileImage.
         */
        private void showFile(SingleImageFragment fragment, File file){
            if(BitmapUtils.fileExceedsMaxTextureSize(file.getPath())){
                fragment.webView.setVisibility(View.VISIBLE);
                fragment.scrollView.setVisibility(View.GONE);
                fragment.showInWebView("file://" + file.getAbsolutePath());
            }else
            {
                fragment.loadFileImage(file);
            }
        }

        @Override
        public void onLoadFailed(Drawable e){
            SingleImageFragment fragment = (SingleImageFragment) fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()) {

            }
        }

        /**
         * Returns silently if the fragment is gone or the file is missing. Otherwise load end is
         * reported before the file is displayed, so the host hears of it even if display later
         * fails.
         */
        public void onFileLoaded(File file,Transition<? super File> transition){
            SingleImageFragment fragment = (SingleImageFragment) fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()) {

            }else
            {
                return;
            }

            if(file != null && file.exists()){
                fragment.notifyLoadFinished();
            }else
            {
                return;
            }

            switch (mode){
                case 0:
                    fragment.showInWebView("file://" + file.getAbsolutePath());
                    break;
                case 1:
                    fragment.showGifFile(file);
                    break;
                case 2:
                    showFile(fragment,file);
                    break;
            }

        }

        @Override
        public void onResourceReady(Object file,Transition transition){
            // The download request delivers a File, so the result is cast and passed on.
            onFileLoaded((File) file,transition);
        }
    }

    /**
     * Looks up the large URL's file in ImageStateCache off the main thread, then switches to the UI
     * thread. A cached file selects local mode 1, otherwise network mode 0.
     */
    private static class ImageFileLoader extends Thread{

        private WeakReference fragmentRef = null;

        private String path = "";
        ImageFileLoader(SingleImageFragment fragment, String path){
            this.fragmentRef = new WeakReference(fragment);
            this.path = path;
        }

        @Override
        public void run() {
            // The cache lookup runs on this worker thread. The fragment is checked only
            // afterwards, since it may have become inactive during the lookup.
            File file = ImageStateCache.getCacheFile(path);
            final SingleImageFragment fragment = (SingleImageFragment) fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()) {

            }else{
                return;
            }
            if(file != null && file.exists()){
                // loadByMode touches views, so it is posted to the UI thread.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.loadByMode(1);
                    }
                });
            }else
            {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.loadByMode(0);
                    }
                });
            }

        }
    }



    /**
     * Returning false from both callbacks lets the request still hand its result or failure to the
     * target. A successful bitmap also reports load end.
     */
    private static class ImageLoadListener implements RequestListener{

        private WeakReference fragmentRef = null;

        ImageLoadListener(SingleImageFragment fragment){
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return onBitmapReady((Bitmap)resource,model,target,dataSource,isFirstResource);
        }

        public boolean onBitmapReady(Bitmap bmp,Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            SingleImageFragment fragment = (SingleImageFragment) fragmentRef.get();

            if (fragment != null && fragment.isFragmentActive()) {

            }else
            {
                return false;
            }

            fragment.notifyLoadFinished();
            return false;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, so the fragment must be created through newInstance.
        position = getArguments().getInt("self_position");
        imageItem = (MediaItem) getArguments().get("image");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the item is a GIF, the medium URL is shown as a thumbnail first. The cache
        // check then decides between local and network loading.
        super.onViewCreated(view, savedInstanceState);
        if(imageItem != null) {
            if(imageItem.isGif()){
                loadThumbnail(imageItem.getMediumUrl());
            }
            // Started on every onViewCreated and holds the fragment weakly; the large URL is the
            // cache key.
            new ImageFileLoader(this,imageItem.getLargeUrl()).start();
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public GifImageView getGifView(){return gifView;}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof LoadStateListener){
            loadListener = (LoadStateListener) context;
        }

        if(context instanceof ImageActionListener){
            actionListener = (ImageActionListener) context;
        }
    }

    //重试加载
    public void retryLoad(){
        // Retries only the local file path and does nothing when the large URL is empty. imageItem
        // must be non-null here.
        if (!TextUtils.isEmpty(imageItem.getLargeUrl()))
        {
            loadByMode(1);
        }
    }

    /**
     * Shared exit path for zoom taps, the loading exit view and the page's onClick bridge call.
     */
    private void onExitClicked(){
        if(actionListener != null){
            actionListener.onImageClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the loading exit view is handled; other ids are ignored.
        switch (v.getId()){
            case R.id.loading_click_exit:
                onExitClicked();
                break;
            default:
                break;
        }

    }

    private void notifyLoadFinished(){
        if(loadListener != null)
        {
            // Reports the current loadMode, which the most recent loadByMode call set.
            loadListener.onLoadEnd(loadMode,position);
        }
    }

    private void notifyLongClick(){
        if(actionListener != null){
            actionListener.onImageLongClick();
        }
    }

    private void notifyLoadStart(){
        if(loadListener != null){
            loadListener.onLoadStart(loadMode,position);
        }
    }

    /**
     * The drawable is stopped before being attached and started afterwards, so playback begins
     * once it is in the view. On a decoding exception the trace is printed and the earlier views
     * stay visible.
     */
    private void showGifFile(File file){
        try {
            GifDrawable gifDrawable = new GifDrawableBuilder().from(file).build();
            gifDrawable.stop();
            gifView.setImageDrawable(gifDrawable);
            gifDrawable.start();

            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // Zoom is bound to gifView only if no attacher exists yet; otherwise the existing one
            // is just updated.
            setupZoom(gifView);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread. Each method therefore
     * posts to a Handler made by the constructor, which runs in initWebView on the UI thread.
     */
    private class JsBridge{
        private Handler handler = null;

        public JsBridge(){
            handler = new Handler();
        }

        @JavascriptInterface
        public void img_has_loaded(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void img_loaded_error(){
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        public void onClick(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clicks inside the page leave the viewer just like a tap on the image.
                    onExitClicked();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up here and must exist in the layout; all later loaders assume these
        // fields are set.
        View view = inflater.inflate(R.layout.fragment_single_image_viewer,container,false);

        scrollView = view.findViewById(R.id.scrollview);
        imageView = (ImageView) view.findViewById(R.id.img);
        originalImageView = (ImageView) view.findViewById(R.id.original_img);
        gifView = (GifImageView) view.findViewById(R.id.gifview);

        webView = (WebView) view.findViewById(R.id.webview);
        // A transparent background lets the fragment's own background show around the page's
        // image.
        webView.setBackgroundColor(Color.TRANSPARENT);
        progressBar = (MyMaterialProgressBar) view.findViewById(R.id.progress);
        loadingExitView = view.findViewById(R.id.loading_click_exit);
        loadingExitView.setOnClickListener(this);
        return view;
    }

    /**
     * Shown only for GIF items, and skipped for an empty URL. isThumbnail true means no zoom, and
     * without a progress target or listener no load start or end is reported. The memory cache is
     * not skipped here, unlike the full loads.
     */
    private void loadThumbnail(String url){
        if(!CommonUtils.isEmpty(url)){
            webView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            ImageLoader.with(this)
                    .asBitmap()
                    .load(url)
                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                    .apply(new RequestOptions().centerCrop().override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new ImageFitTarget(this,imageView,true));
        }
    }

    /**
     * The first call loads the asset page and defers the path; later calls pass the path straight
     * to the page script.
     */
    private void showInWebView(String path){
        if(!pageLoaded) {
            initWebView(path);
        }else
        {
            loadImageInWebView(path);
        }
    }

    private void loadFileImage(File file){
        webView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        // Fades into imageView when it is still empty or the mode is network. In local mode with a
        // thumbnail already shown, the file goes without a fade into originalImageView, and
        // ImageFitTarget swaps the views once it is ready.
        if(imageView.getDrawable() == null || 1 != loadMode){
            ImageLoader.with(this)
                    .asBitmap()
                    .load(file)
                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                    .apply(new RequestOptions().centerCrop().override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                    .into(new ImageFitTarget(this,imageView,false));
        }else
        {
            ImageLoader.with(this)
                    .asBitmap()
                    .load(file)
                    .apply(new RequestOptions().centerCrop().override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                    .into(new ImageFitTarget(this,originalImageView,false));
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is released through CommonUtils and the field cleared, while pageLoaded
        // keeps its value.
        CommonUtils.destroyWebView(webView);
        webView = null;
    }
}
