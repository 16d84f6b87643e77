/*
 * Checks a remote JSON version file against the installed versionCode and, if the remote one is
 * higher, offers an update dialog whose button downloads the APK and hands it to the system
 * installer. Control runs check/checkNow → checkInternal (network on a worker thread, dialog back
 * on the UI thread) → download (worker thread, progress posted through a main-looper Handler) →
 * install on the main thread. The only shared state is the static sStarted flag, which limits the
 * automatic check to one run per process. The APK URL is built by appending the JSON "apk" field
 * to BASE.
 */
package com.bramemex.app.wowtu.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateChecker {

    private static final String TAG = "UpdateChecker";
    private static final String BASE = "https://updates.example/p/tera/tera1/myapp/evrorel/";
    /**
     * Version manifest sits beside the APKs: the APK download URL is BASE plus the manifest's
     * "apk" value, so both must live under the same directory.
     */
    private static final String VERSION_URL = BASE + "version.json";

    /**
     * Static, so it outlives any one Activity: once an automatic check has started, later
     * automatic checks in the same process return at once; forced checks neither read nor set it.
     */
    private static boolean sStarted = false;

    /**
     * Automatic check, for example on startup: runs at most once per process and stays silent
     * unless an update is found.
     */
    public static void check(final Activity activity) {
        checkInternal(activity, false, false);
    }

    /**
     * User-triggered check: ignores the once-per-process gate and shows toasts for "checking",
     * "already latest" and failure.
     */
    public static void checkNow(final Activity activity) {
        checkInternal(activity, true, true);
    }

    /**
     * force skips the sStarted gate and showToast turns on progress and result toasts. The
     * activity is captured by the worker thread and the dialog, so every UI step is sent back
     * through runOnUiThread.
     */
    private static void checkInternal(final Activity activity, boolean force, final boolean showToast) {
        if (!force) {
            if (sStarted) return;
            sStarted = true;
        }
        if (showToast) {
            Toast.makeText(activity, "正在检查更新...", Toast.LENGTH_SHORT).show();
        }
        // Network I/O cannot run on the main thread on Android, so both the fetch and the version
        // comparison happen here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = read(VERSION_URL);
                    JSONObject obj = new JSONObject(json);
                    // A manifest without versionCode gives 0, which is never above an installed
                    // code, so it is treated as "no update".
                    int remote = obj.optInt("versionCode", 0);
                    PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    int local = pi.versionCode;
                    // Only a strictly higher remote code offers an update: local 12 with remote 12
                    // returns, while remote 13 goes on to the dialog.
                    if (remote <= local) {
                        if (showToast) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        return;
                    }
                    final String versionName = obj.optString("versionName", "");
                    final String changelog = obj.optString("changelog", "");
                    final String apkName = obj.optString("apk", "");
                    final boolean forceUpdate = obj.optBoolean("force", false);
                    // Without an APK name there is nothing to download, so the check ends silently
                    // even when a newer version is listed, and no toast is shown even for a manual
                    // check.
                    if (apkName.length() == 0) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The request may finish after the user has left the screen, and
                            // showing a dialog on a finishing or destroyed activity would fail.
                            if (activity.isFinishing() || activity.isDestroyed()) return;
                            AlertDialog.Builder b = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            b.setTitle("发现新版本 " + versionName);
                            b.setMessage(changelog);
                            b.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int w) {
                                    download(activity, BASE + apkName);
                                }
                            });
                            // For a forced update there is no "later" button, and with
                            // setCancelable(false) below, back or an outside tap cannot dismiss
                            // it, so the only way out is to start the download.
                            if (!forceUpdate) {
                                b.setNegativeButton("稍后", null);
                            }
                            b.setCancelable(!forceUpdate);
                            final AlertDialog dlg = b.create();
                            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface di) {
                                    // Framework view ids are looked up by name because the title
                                    // and message TextViews are internal; getIdentifier returns 0
                                    // when the name is absent, and each step is skipped then, so
                                    // text is black only where both views are found.
                                    int titleId = activity.getResources().getIdentifier("alertTitle", "id", "android");
                                    if (titleId != 0) {
                                        TextView t = (TextView) dlg.findViewById(titleId);
                                        if (t != null) t.setTextColor(Color.BLACK);
                                    }
                                    int msgId = activity.getResources().getIdentifier("message", "id", "android");
                                    if (msgId != 0) {
                                        TextView m = (TextView) dlg.findViewById(msgId);
                                        if (m != null) m.setTextColor(Color.BLACK);
                                    }
                                }
                            });
                            // Paired with the black text above so the dialog is readable whatever
                            // the device theme.
                            if (dlg.getWindow() != null) dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                            dlg.show();
                        }
                    });
                } catch (Throwable t) {
                    // Any failure, whether network, JSON or package lookup, is logged. Only a
                    // manual check tells the user; an automatic check fails quietly.
                    Log.w(TAG, "check failed", t);
                    if (showToast) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "检查更新失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocking GET returning the whole body decoded as UTF-8, with 15 s connect and read timeouts.
     * Callers must run it off the main thread, and any I/O error reaches them as an exception.
     */
    private static String read(String url_str) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url_str).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("User-Agent", "Evrorel Android App");
        try {
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
            is.close();
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            // Runs on success and on failure so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * Must be called on the UI thread, because it creates and shows a non-cancelable progress
     * dialog before starting the worker thread. The dialog is dismissed only by the success or
     * failure post below.
     */
    private static void download(final Activity activity, final String url) {
        final ProgressDialog pd = new ProgressDialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        pd.setMessage("正在下载更新...");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        pd.setCancelable(false);
        pd.show();
        int msgId = activity.getResources().getIdentifier("message", "id", "android");
        if (msgId != 0) {
            TextView m = (TextView) pd.findViewById(msgId);
            if (m != null) m.setTextColor(Color.BLACK);
        }
        // Progress, completion and error updates all go through this main-looper handler, because
        // the ProgressDialog may only be touched on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is fixed, so each download overwrites the previous APK in the
                    // app's external cache directory.
                    File dir = new File(activity.getExternalCacheDir(), "share_tmp");
                    if (!dir.exists()) dir.mkdirs();
                    final File apk = new File(dir, "evrorel-update.apk");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    // The read timeout is longer than for the manifest (60 s against 15 s) because
                    // the APK body is much larger.
                    conn.setReadTimeout(60000);
                    conn.setRequestProperty("User-Agent", "Evrorel Android App");
                    // Returns -1 when the server sends no length; then no progress is posted and
                    // the bar stays at 0 until completion.
                    int total = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apk);
                    byte[] buf = new byte[16384];
                    int n, done = 0;
                    while ((n = is.read(buf)) > 0) {
                        fos.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // Multiplying as a long avoids int overflow once done passes about 21
                            // MB. For example, 5,000,000 of 20,000,000 bytes gives 500,000,000 /
                            // 20,000,000 = 25.
                            final int p = (int) (done * 100L / total);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pd.setProgress(p);
                                }
                            });
                        }
                    }
                    fos.close();
                    is.close();
                    conn.disconnect();
                    // Install is started only after the file is fully written and closed, on the
                    // main thread, after the dialog has gone.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            install(activity, apk);
                        }
                    });
                } catch (final Throwable t) {
                    Log.w(TAG, "download failed", t);
                    // Any error, including a partial write, dismisses the dialog and reports the
                    // message. A partial file may remain in the cache until the next download
                    // overwrites it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(activity, "下载失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Opens the system package installer on the downloaded file through a content URI, because raw
     * file URIs cannot be shared with other apps.
     */
    private static void install(Activity activity, File apk) {
        try {
            // The authority string must match a FileProvider declared by the app, and the cache
            // path must be covered by its paths, or this throws and the catch below shows a toast.
            Uri uri = FileProvider.getUriForFile(activity, "com.bramemex.app.wowtu.fileprovider", apk);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            // Without this grant, the installer cannot read the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (Throwable t) {
            Log.w(TAG, "install failed", t);
            Toast.makeText(activity, "无法启动安装器: " + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
