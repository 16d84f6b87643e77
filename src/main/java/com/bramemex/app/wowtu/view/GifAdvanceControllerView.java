/*
 * Playback controller overlay for an animated GIF. A GifDrawable attached with setGifDrawable is
 * driven through its MediaPlayerControl interface, with play/pause, single-frame stepping, a seek
 * bar and saving of the current frame. While playing, a self-reposting runnable refreshes the bar
 * and time labels every 50 ms. The seeking flag, set during a drag, blocks the buttons and those
 * refreshes. Saving runs in an AsyncTask and reports through OnFrameSavedListener. Below Android Q
 * it first requests storage permission with request code 1, and the result comes back through
 * onRequestPermissionsResult.
 */
package com.bramemex.app.wowtu.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bramemex.app.wowtu.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import android.os.AsyncTask;

import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.ResponseUtils;
import app.util.CacheUtils;
import app.util.PermissionUtils;
import pl.droidsonroids.gif.GifDrawable;

public class GifAdvanceControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Receives whether CacheUtils reported success for a frame save.
     */
    public interface OnFrameSavedListener {
        void onFrameSaved(boolean succ);
    }

    /**
     * Saves one bitmap off the main thread. It is static and keeps the application context,
     * holding the view only through a WeakReference, so a pending save does not keep the view
     * alive.
     */
    private static class SaveFrameTask extends AsyncTask {
        private Context appContext = null;
        private Bitmap bitmap = null;
        private WeakReference viewRef = null;


        SaveFrameTask(GifAdvanceControllerView view, Bitmap bitmap) {
            this.appContext = view.getContext().getApplicationContext();
            this.viewRef = new WeakReference(view);
            this.bitmap = bitmap;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((ApiResult) result);
        }

        /**
         * Recycles the bitmap once CacheUtils has returned, whether or not the save succeeded, so
         * the captured frame is released right after saving.
         */
        protected ApiResult saveBitmap(String... params) {
            ApiResult result = CacheUtils.saveBitmap(appContext, bitmap);
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            return result;
        }

        /**
         * Runs on the main thread. The listener is skipped when the view has been collected or
         * detached since the save began.
         */
        protected void deliverResult(ApiResult result) {
            GifAdvanceControllerView view = (GifAdvanceControllerView) viewRef.get();
            if (null != view && view.attached) {
                if (null != view.frameSavedListener) {
                    view.frameSavedListener.onFrameSaved(ResponseUtils.isSuccess(result));
                }
            }
        }
    }

    private OnFrameSavedListener frameSavedListener = null;
    private ImageView pauseButton = null;
    private ImageView prevFrameButton = null;
    private ImageView nextFrameButton = null;
    private ImageView downloadFrameButton = null;
    private SeekBar progressBar = null;
    private TextView totalTimeView = null;
    private TextView currentTimeView = null;
    private Activity activity = null;
    private Fragment fragment = null;
    private MediaController.MediaPlayerControl mediaPlayer = null;
    private GifDrawable gifDrawable = null;
    /**
     * Buffer behind formatter. formatTime clears it before each use and returns a toString copy.
     */
    private StringBuilder formatBuilder = null;
    private Formatter formatter = null;
    /**
     * True while the user drags the seek bar. It blocks button actions and progress refreshes.
     */
    private boolean seeking = false;
    /**
     * Set when a drag paused playback, so that onStopTrackingTouch restarts it.
     */
    private boolean resumeAfterSeek = false;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow, and gates delivery of save
     * results.
     */
    private boolean attached = false;
    /**
     * Most recent save task. onClick refuses a new save until its status is FINISHED.
     */
    private SaveFrameTask saveTask = null;
    /**
     * Refreshes once, then reposts itself every 50 ms while playing and not seeking. Pausing or a
     * drag ends the loop, and stopUpdates removes a pending run.
     */
    private final Runnable updateProgressRunnable = new Runnable() {
        public void run() {
            updateProgress();
            if (!seeking && mediaPlayer.isPlaying()) {
                postDelayed(GifAdvanceControllerView.this.updateProgressRunnable, 50);
            }
        }
    };
    /**
     * Single refresh, posted after a frame step leaves playback paused.
     */
    private final Runnable updateOnceRunnable = new Runnable() {
        public void run() {
            updateProgress();
        }
    };

    public GifAdvanceControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Flips the play state and updates the icon. onClick then posts the polling runnable, which
     * keeps going only if playback started.
     */
    private void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        updatePauseButton();
    }

    /**
     * Captures the drawable's current frame and starts a save task. The listener hears the result
     * later.
     */
    private void saveFrame() {
        saveTask = new SaveFrameTask(this, gifDrawable.getCurrentFrame());
        saveTask.execute(new String[0]);
    }

    /**
     * Inflates the controller layout into this frame. A bar maximum of 1000 puts progress in
     * tenths of a percent, which updateProgress and onProgressChanged both assume.
     */
    private void initView() {
        View v = View.inflate(getContext(), R.layout.layout_gif_media_controller, null);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        pauseButton = (ImageView) v.findViewById(R.id.pause);
        prevFrameButton = (ImageView) v.findViewById(R.id.prev_frame);
        nextFrameButton = (ImageView) v.findViewById(R.id.next_frame);
        downloadFrameButton = (ImageView) v.findViewById(R.id.download_frame);
        totalTimeView = (TextView) v.findViewById(R.id.time);
        currentTimeView = (TextView) v.findViewById(R.id.time_current);
        progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setMax(1000);

        pauseButton.setOnClickListener(this);
        prevFrameButton.setOnClickListener(this);
        nextFrameButton.setOnClickListener(this);
        downloadFrameButton.setOnClickListener(this);
        setOnClickListener(this);

        setSoundEffectsEnabled(false);
        addView(v);
    }

    /**
     * Maps the position onto the 0..1000 bar and sets both labels, returning the position. It
     * returns 0 and changes nothing when no player is set or a drag is in progress. For example,
     * 1500 ms of 6000 gives 1000*1500/6000 = 250, computed in long so 1000*position cannot
     * overflow an int.
     */
    private int updateProgress() {
        if (null == mediaPlayer || seeking) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (null != progressBar) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                progressBar.setProgress((int)pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // A buffer percentage of 0..100 is scaled by 10 into the same 0..1000 range.
            progressBar.setSecondaryProgress(percent * 10);
        }
        if (null != totalTimeView) {
            totalTimeView.setText(formatTime(duration));
        }
        if (null != currentTimeView) {
            currentTimeView.setText(formatTime(position));
        }

        return position;
    }

    /**
     * Always pauses first; the step is skipped when getCurrentFrameIndex() returns 0.
     */
    private void nextFrame() {
        mediaPlayer.pause();
        updatePauseButton();
        int framePos = gifDrawable.getCurrentFrameIndex();
        if (0 != framePos) {
            // Seeks to the index reported as current. On the last index the bar and the time label
            // are set to the end directly rather than through a refresh.
            gifDrawable.seekToFrame(framePos);
            if (framePos == (gifDrawable.getNumberOfFrames() - 1)) {
                progressBar.setProgress(progressBar.getMax());
                currentTimeView.setText(formatTime(gifDrawable.getDuration()));
            } else {
                post(updateOnceRunnable);
            }
        }
    }

    /**
     * A press while playing only pauses, and a later press steps back.
     */
    private void prevFrame() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePauseButton();
            return;
        }

        int framePos = gifDrawable.getCurrentFrameIndex();
        int frameCount = gifDrawable.getNumberOfFrames();
        // When getCurrentFrameIndex() is 1, the frame stays unchanged.
        if (framePos >= 2) {
            // Steps back two indexes, so index 5 seeks to 3. Index 0 goes to frameCount - 2, so 10
            // frames seek to 8.
            gifDrawable.seekToFrame(framePos - 2);
            post(updateOnceRunnable);
        } else if (0 == framePos) {
            // prev frame on the end
            gifDrawable.seekToFrame(frameCount - 2);
            post(updateOnceRunnable);
        }
    }

    /**
     * Formats milliseconds as mm:ss, adding hours only when nonzero: 65000 gives "01:05", and
     * 3725000 gives "1:02:05". formatBuilder must be cleared first because the formatter appends
     * to it.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    private void updatePauseButton() {
        if (mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_pause_white_36dp);
        } else {
            pauseButton.setImageResource(R.drawable.ic_play_white_36dp);
        }
    }

    public GifDrawable getGifDrawable() {
        return gifDrawable;
    }

    /**
     * Handles the request made with code 1 in onClick. On grant it saves the frame. Otherwise it
     * shows a permission dialog through the activity, or through the fragment's activity when no
     * activity is set. Other codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveFrame();
                } else {
                    Activity act = activity;
                    if (null == act) {
                        act = fragment.getActivity();
                    }
                    String msg = act.getString(R.string.save_pic_no_permission_tips, act.getString(R.string.app_name));
                    PermissionUtils.showPermissionDialog(act, msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts playback and the polling loop. It does nothing before a drawable is set.
     */
    public void startPlayback() {
        if (null != mediaPlayer) {
            mediaPlayer.start();
            updatePauseButton();
            post(updateProgressRunnable);
        }
    }

    /**
     * Removes any pending poll, which ends the refresh loop.
     */
    public void stopUpdates() {
        removeCallbacks(updateProgressRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * All four buttons are ignored while the seek bar is being dragged.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pause:
                if (seeking) {
                    return;
                }
                togglePlayPause();
                post(updateProgressRunnable);
                break;
            case R.id.download_frame:
                if (seeking || (null != saveTask && saveTask.getStatus() != AsyncTask.Status.FINISHED)) {
                    return;
                }
                // Pausing first leaves playback stopped on the frame that is then captured.
                mediaPlayer.pause();
                updatePauseButton();
                // From Android Q onward it saves without asking for storage permission. Earlier
                // versions request WRITE_EXTERNAL_STORAGE with code 1 through the activity if one
                // is set, else through the fragment, and do nothing when neither is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveFrame();
                } else {
                    if (!PermissionUtils.hasStoragePermission(getContext())) {
                        if (null != activity) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    1);
                        } else if (null != fragment) {
                            fragment.requestPermissions(
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    1);
                        }
                    } else {
                        saveFrame();
                    }
                }
                break;
            case R.id.prev_frame:
                if (seeking) {
                    return;
                }
                prevFrame();
                break;
            case R.id.next_frame:
                if (seeking) {
                    return;
                }
                nextFrame();
                break;
        }
    }

    /**
     * Stops polling and drops the drawable and player. It also clears attached, so a save still
     * pending is not reported to the listener.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdates();
        gifDrawable = null;
        mediaPlayer = null;
        attached = false;
    }

    /**
     * Only user drags seek. Progress 500 on a 6000 ms GIF seeks to 6000*500/1000 = 3000 ms. The
     * label is set here because updateProgress does nothing while seeking.
     */
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            long newPos = (long) mediaPlayer.getDuration() * progress / 1000L;
            mediaPlayer.seekTo((int)newPos);
            if (null != currentTimeView) {
                currentTimeView.setText(formatTime((int)newPos));
            }
        }
    }

    /**
     * Pauses for the drag, remembering to resume, and stops polling.
     */
    public void onStartTrackingTouch(SeekBar bar) {
        seeking = true;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePauseButton();
            resumeAfterSeek = true;
        }
        removeCallbacks(updateProgressRunnable);
    }

    /**
     * Restarts playback and polling only if the drag had paused it.
     */
    public void onStopTrackingTouch(SeekBar bar) {
        seeking = false;
        if (resumeAfterSeek) {
            resumeAfterSeek = false;
            mediaPlayer.start();
            updatePauseButton();
            post(updateProgressRunnable);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The drawable serves as both frame source and player control. The call refreshes the icon and
     * labels at once and starts polling. The click and seek handlers use the player directly, so
     * this call has to come before any interaction.
     */
    public void setGifDrawable(GifDrawable gifDrawable) {
        this.gifDrawable = gifDrawable;
        this.mediaPlayer = gifDrawable;
        updatePauseButton();
        updateProgress();
        post(updateProgressRunnable);
    }

    public void setOnFrameSavedListener(OnFrameSavedListener listener) {
        this.frameSavedListener = listener;
    }

}
