/*
 * Decides whether a bitmap must be shrunk before display by comparing its dimensions with the
 * GPU's largest texture side and its scaled height with twice the screen height. The texture limit
 * is probed once. The probe creates a throwaway EGL display, pbuffer surface and GLES 1 context,
 * reads GL_MAX_TEXTURE_SIZE and tears them down again. The result is cached in a static field that
 * every size check shares, so only the first check pays for the probe.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.GLES10;

import com.bramemex.app.wowtu.core.WLTApplication;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public abstract class BitmapUtils {

    public static int getMaxTextureSize() {
        // Zero marks the cached limit as unset, so the probe runs only until a value is stored;
        // every stored value is at least 2048.
        if (maxTextureSize == 0) {
            try {
                EGLContext.getEGL();
            } catch (LinkageError e) {
                // a host without EGL: the query fails, and the floor below applies
                return maxTextureSize = 2048;
            }
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            egl.eglInitialize(display, version);

            int[] configAttributes = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            // Asks for an RGB config that supports pbuffer surfaces and uses only the first match.
            egl.eglChooseConfig(display, configAttributes, configs, 1, numConfig);
            EGLConfig config = configs[0];

            int[] surfAttrs = {
                egl.EGL_WIDTH, 64,
                egl.EGL_HEIGHT, 64,
                egl.EGL_NONE
            };

            // A 64x64 offscreen surface exists only so a context can be made current, since
            // glGetIntegerv reads from the current context.
            EGLSurface dummySurface = egl.eglCreatePbufferSurface(display, config, surfAttrs);

            int[] contextAttrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                egl.EGL_NONE
            };

            EGLContext context = egl.eglCreateContext(display, config, egl.EGL_NO_CONTEXT, contextAttrs);
            egl.eglMakeCurrent(display, dummySurface, dummySurface, context);

            int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

            // Unbinding first lets the surface and context be destroyed and the display
            // terminated.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, dummySurface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);

            // The floor keeps a zero or small reading from flagging ordinary bitmaps: a reading of
            // 0 still yields 2048.
            maxTextureSize = Math.max(maxSize[0], 2048);
        }
        return maxTextureSize;
    }

    public static boolean isExceedingScreenHeight(Bitmap originalBitmap, int targetWidth) {
        final int height = originalBitmap.getHeight();
        final int width = originalBitmap.getWidth();

        // Projects the bitmap's height at targetWidth with its aspect ratio kept: a 1000x4000
        // bitmap at width 500 becomes 2000 high, which counts on a screen up to 1000 pixels high;
        // integer division truncates.
        return height * targetWidth / width >= CommonUtils.screenHeight(WLTApplication.getInstance()) * 2;
    }

    public static boolean exceedsMaxTextureSize(int width, int height) {
        // A side exactly equal to the limit already counts as exceeding it.
        return width >= getMaxTextureSize() || height >= getMaxTextureSize();
    }

    public static boolean bitmapExceedsMaxTextureSize(Bitmap bm) {
        return exceedsMaxTextureSize(bm.getWidth(), bm.getHeight());
    }

    public static boolean fileExceedsMaxTextureSize(String filePath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the image header is read and no pixels are allocated;
        // outWidth and outHeight receive the size.
        BitmapFactory.decodeFile(filePath, bmOptions);

        // A file that cannot be decoded leaves -1 in the bounds and is treated as not oversized.
        if (bmOptions.outWidth != -1 && bmOptions.outHeight != -1)
            return exceedsMaxTextureSize(bmOptions.outWidth, bmOptions.outHeight);

        return false;
    }

    public static boolean needsDownscale(Bitmap originalBitmap, int targetWidth) {
        return bitmapExceedsMaxTextureSize(originalBitmap)
            || isExceedingScreenHeight(originalBitmap, targetWidth);
    }

    private static int maxTextureSize;

}
