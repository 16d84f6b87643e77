package app.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifScratchTest {
    @Test
    public void gif() throws Exception {
        byte[] b = new OkHttpClient().newCall(new Request.Builder().url("https://wx1.sinaimg.cn/large/g_300x200.gif").build()).execute().body().bytes();
        File f = File.createTempFile("x", ".gif");
        Files.write(f.toPath(), b);
        GifDrawable d = new GifDrawableBuilder().from(f).build();
        System.out.println("DBG frames=" + d.getNumberOfFrames() + " dur=" + d.getDuration() + " idx=" + d.getCurrentFrameIndex() + " w=" + d.getIntrinsicWidth() + " h=" + d.getIntrinsicHeight());
        Bitmap fr = d.getCurrentFrame();
        System.out.println("DBG frame0 " + fr.getWidth() + "x" + fr.getHeight() + " px=" + Integer.toHexString(fr.getPixel(10, 10)));
        d.start();
        assertTrue(d.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d.getDuration() / 2 + 10));
        System.out.println("DBG after half idx=" + d.getCurrentFrameIndex() + " pos=" + d.getCurrentPosition() + " px=" + Integer.toHexString(d.getCurrentFrame().getPixel(10, 10)));
        d.stop();
        assertFalse(d.isRunning());
        d.seekTo(0);
        System.out.println("DBG seek0 idx=" + d.getCurrentFrameIndex() + " pos=" + d.getCurrentPosition());
        try { new GifDrawable(new File("/etc/hostname")); fail(); } catch (java.io.IOException e) { System.out.println("DBG ioe " + e.getMessage()); }
    }
}
