/*
 * Decodes the whole file when constructed and then stays idle: nothing plays until start() is
 * called, whereas an android-gif-drawable GifDrawable starts animating as soon as it is created.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.MediaController;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder cannot
 * load on this host. It decodes the file with Glide's pure-Java GIF decoder and plays the frames on
 * the main looper with their own delays. Only the members the app calls.
 */
public class GifDrawable extends Drawable implements Animatable, MediaController.MediaPlayerControl {
    private final StandardGifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This loop runs until stop() and ignores the GIF's loop count, which android-gif-drawable
     * obeys.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            seekToFrame(getCurrentFrameIndex());
            handler.postDelayed(this, decoder.getNextDelay());
        }
    };
    private Bitmap frame;
    private boolean playing;

    public GifDrawable(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("not a GIF: " + file);
        }
        decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()), header, ByteBuffer.wrap(data));
        seekToFrame(0);
    }

    public Bitmap getCurrentFrame() {
        return frame;
    }

    /** As in the library: the index of the frame drawn next, so 0 after the last frame. */
    public int getCurrentFrameIndex() {
        return (decoder.getCurrentFrameIndex() + 1) % decoder.getFrameCount();
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    /** Frames build on their predecessors, so every frame up to the target is decoded in turn. */
    public void seekToFrame(int index) {
        // Decoding runs on the caller's thread here, whereas the library's seekToFrame works
        // asynchronously on its own executor.
        if (index < 0 || index >= decoder.getFrameCount()) {
            throw new IndexOutOfBoundsException("frame " + index);
        }
        if (index < decoder.getCurrentFrameIndex()) {
            decoder.resetFrameIndex();
        }
        while (decoder.getCurrentFrameIndex() < index || frame == null) {
            decoder.advance();
            frame = decoder.getNextFrame();
        }
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!playing) {
            playing = true;
            handler.postDelayed(nextFrame, decoder.getNextDelay());
        }
    }

    @Override
    public void stop() {
        playing = false;
        handler.removeCallbacks(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    @Override
    public void pause() {
        stop();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getDuration() {
        return positionOf(decoder.getFrameCount());
    }

    @Override
    public int getCurrentPosition() {
        return positionOf(decoder.getCurrentFrameIndex());
    }

    @Override
    public void seekTo(int position) {
        int index = 0;
        while (index < decoder.getFrameCount() - 1 && positionOf(index + 1) <= position) {
            index++;
        }
        seekToFrame(index);
    }

    private int positionOf(int frameIndex) {
        int position = 0;
        for (int i = 0; i < frameIndex; i++) {
            position += decoder.getDelay(i);
        }
        return position;
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
