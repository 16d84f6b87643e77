/*
 * Runs background work for an Activity, optionally behind a progress dialog the user can't cancel,
 * and hands the result back only while that Activity is still alive. Callers set showProgress and
 * the message before executeTask, because onPreExecute reads them. The final onPostExecute
 * dismisses the dialog and then calls the two-argument hook, which subclasses override.
 */
package task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bramemex.app.wowtu.net.ApiResult;

import java.lang.ref.WeakReference;

/**
 * 绑定Activity的后台任务。Activity被弱引用持有，结束后不再回调。
 */
public abstract class ActivityTask extends AsyncTask {
    /**
     * Held weakly, so the task does not keep a finished Activity from being collected.
     */
    private final WeakReference activityRef;
    private boolean showProgress = false;
    private int progressMessage = 0;
    private ProgressDialog progressDialog = null;

    public ActivityTask(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setProgressMessage(int resId) {
        this.progressMessage = resId;
    }

    public void executeTask() {
        // a Void[], not execute()'s Object[]: WebViewActivity's LoadDataTask casts its params to Void[]
        execute(new Void[0]);
    }

    @Override
    protected final void onPreExecute() {
        Activity activity = (Activity) activityRef.get();
        if (showProgress && activity != null && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            if (progressMessage != 0) {
                progressDialog.setMessage(activity.getString(progressMessage));
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Dismissed before the Activity check, so the dialog closes even when the hook is skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Activity activity = (Activity) activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // The background result must be an ApiResult or null, or this cast throws
            // ClassCastException.
            onPostExecute(activity, (ApiResult) result);
        }
    }

    public void onPostExecute(Activity activity, ApiResult result) {
    }
}
