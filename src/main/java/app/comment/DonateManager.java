/*
 * Handles the donation identity and key: a random device id, a server-assigned donate user id and
 * a cdkey, all kept in preferences. registerGuest sends the device id with guest details and
 * stores the user id the server returns. checkTrade then sends both ids and, when the server
 * reports a trade, stores the returned ids and cdkey through saveDonateInfo. Both accept a
 * response only when its sign field matches an MD5 digest recomputed from the salt and the
 * returned fields. The other methods show the stored cdkey in a dialog, copy it or save it under
 * Documents.
 */
package app.comment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.bramemex.app.wowtu.R;
import app.util.CacheUtils;
import app.util.CommonUtils;
import app.util.PermissionUtils;
import app.util.PrefUtils;
import app.util.ToastUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bramemex.app.wowtu.core.WLTApplication;
import com.bramemex.app.wowtu.net.ApiResult;
import com.bramemex.app.wowtu.net.HttpClient;
import com.bramemex.app.wowtu.net.ResponseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public abstract class DonateManager {
    /**
     * Returns null without contacting the server when either id is empty. getDeviceId creates a
     * device id on demand, so this skips only until registerGuest has stored a user id. A null
     * result covers network errors, a status other than "ok", a signature mismatch and unparsable
     * JSON alike.
     */
    public static ApiResult checkTrade() {
        String userId = getDonateUserId();
        String deviceId = getDeviceId();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId)) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("device_id", deviceId);
        params.put("versioncode", CommonUtils.versionCode(WLTApplication.getInstance()));
        params.put("versionname", CommonUtils.versionName(WLTApplication.getInstance()));
        // The request signature covers only the salt, user id and device id; the version fields
        // are sent unsigned.
        String sign = CommonUtils.md5("<sign-salt>" + userId + deviceId);

        params.put("sign", sign);
        ApiResult response = HttpClient.post("http://api.donate.example/evrorel/donate/trade/check", params);
        if (!ResponseUtils.isSuccess(response)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject((String) response.getBody());
            if (!"ok".equals(json.optString("status"))) {
                return null;
            }
            String retrievedUserId = json.optString("user_id");
            String retrievedDeviceId = json.optString("device_id");
            String cdkey = json.optString("cdkey");
            String retrievedSign = json.optString("sign");
            // Recomputes the digest over the salt, returned user id, device id and cdkey,
            // concatenated in that order. Any change to that order breaks verification, and a
            // mismatch stores nothing.
            String computedSign = CommonUtils.md5("<sign-salt>" + retrievedUserId + retrievedDeviceId + cdkey);
            if (!retrievedSign.equals(computedSign)) {
                return null;
            }
            // saveDonateInfo skips the write when any of the three values is empty, yet the
            // response is still returned as a success.
            saveDonateInfo(retrievedUserId, retrievedDeviceId, cdkey);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike checkTrade, this sends no user id and needs none stored; getDeviceId always supplies
     * a non-empty device id, creating one on first use.
     */
    public static ApiResult registerGuest() {
        String deviceId = getDeviceId();

        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("device_model", Build.BRAND + " " + Build.MODEL);
        params.put("guest_name", AccountInfoDialog.getCommentUsername());
        params.put("guest_mail", AccountInfoDialog.getCommentMail());
        params.put("versioncode", CommonUtils.versionCode(WLTApplication.getInstance()));
        params.put("versionname", CommonUtils.versionName(WLTApplication.getInstance()));
        String sign = CommonUtils.md5("<sign-salt>" + deviceId);

        params.put("sign", sign);
        ApiResult response = HttpClient.post("http://api.donate.example/evrorel/donate/user/reg", params);
        if (!ResponseUtils.isSuccess(response)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject((String) response.getBody());
            if (!"ok".equals(json.optString("status"))) {
                return null;
            }
            String userId = json.optString("user_id");
            String retrievedSign = json.optString("sign");
            // The returned user id is accepted only if its sign equals the digest of the salt plus
            // that id. On success only donate_user_id is written, so a later checkTrade is what
            // obtains a cdkey.
            String computedSign = CommonUtils.md5("<sign-salt>" + userId);
            if (!retrievedSign.equals(computedSign)) {
                return null;
            }
            PrefUtils.putString2("donate_user_id", userId);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCdkey() {
        return PrefUtils.getString2("donate_cdkey");
    }

    /**
     * Generates a random UUID the first time and persists it, so both requests reuse the same
     * value until saveDonateInfo overwrites it with the id the server returned.
     */
    public static String getDeviceId() {
        String deviceId = PrefUtils.getString2("donate_device_id");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            PrefUtils.putString2("donate_device_id", deviceId);
        }
        return deviceId;
    }

    public static String getDonateUserId() {
        return PrefUtils.getString2("donate_user_id");
    }

    /**
     * All three values must be non-empty or nothing is written. Storing a key also resets the
     * invalid and expired flags, so earlier verdicts about a previous key no longer apply.
     */
    public static void saveDonateInfo(String userId, String deviceId, String cdkey) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(cdkey)) {
            return;
        }
        PrefUtils.putString2("donate_user_id", userId);
        PrefUtils.putString2("donate_device_id", deviceId);
        PrefUtils.putString2("donate_cdkey", cdkey);
        PrefUtils.putBoolean2("donate_cdkey_is_invalid", false);
        PrefUtils.putBoolean2("donate_cdkey_is_expired", false);
    }

    /**
     * Writes the stored cdkey to a timestamped text file in Documents/Evrorel and reports the
     * outcome with a toast. Before Android 10 it writes through the file system; from Android 10
     * it inserts the file through MediaStore.
     */
    public static void saveCdkeyToFile(Activity activity) {
        if (!CommonUtils.isExternalStorageMounted()) {
            ToastUtils.showShortToastResId(activity, R.string.cdkey_save_to_file_fail);
            return;
        }

        // The millisecond timestamp keeps names distinct, so repeated saves create new files
        // instead of replacing earlier ones.
        String filename = "evrorel-pro-cdkey-" + System.currentTimeMillis() + ".txt";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            FileOutputStream outputStream = null;
            try {
                File file = new File(CacheUtils.getEvrorelDocumentsDir() + File.separator + filename);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Deletes any file already at that name before creating it, so the write always
                // starts from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                outputStream.write(getCdkey().getBytes());
                outputStream.flush();

                // Asks the media scanner to index the new file so other apps can see it without
                // waiting for a later scan.
                MediaScannerConnection.scanFile(activity,
                        new String[]{file.toString()},
                        new String[]{"text/plain"}, null
                );
            } catch (Exception e) {
                ToastUtils.showShortToastResId(activity, R.string.cdkey_save_to_file_fail);
                return;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e) {/* not handling */}
            }

            ToastUtils.showLongToast(activity, activity.getString(R.string.cdkey_save_to_file_success, "Documents/Evrorel"));
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/Evrorel/");
            // IS_PENDING 1 hides the entry from other apps while its bytes are written; the update
            // below sets it to 0 to publish it.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

            ContentResolver resolver = activity.getContentResolver();
            Uri uri = null;

            try {
                Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                uri = resolver.insert(collection, contentValues);
                if (uri != null) {
                    OutputStream outputStream = resolver.openOutputStream(uri);
                    outputStream.write(getCdkey().getBytes());
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {/* not handling */}

            // Only an insert that failed or threw leaves uri null and reaches this failure toast.
            if (uri == null) {
                ToastUtils.showShortToastResId(activity, R.string.cdkey_save_to_file_fail);
                return;
            }

            try {
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, contentValues, null, null);
            } catch (Exception e) {
                ToastUtils.showShortToastResId(activity, R.string.cdkey_save_to_file_fail);
                return;
            }

            ToastUtils.showLongToast(activity, activity.getString(R.string.cdkey_save_to_file_success, "Documents/Evrorel"));
        }
    }

    /**
     * Sends the premium-success action through LocalBroadcastManager, so only receivers registered
     * in this process are notified.
     */
    public static void broadcastPremiumSuccess(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_go_premium_success"));
    }

    /**
     * Shows the stored cdkey with Save, Copy and Done buttons. The empty listeners only create the
     * buttons. The real handlers are attached after show, because getButton returns the buttons
     * only once the dialog is shown, and View click listeners set that way do not dismiss the
     * dialog. Any cancel or dismissal finishes the host activity.
     */
    public static void showPremiumDialog(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_go_premium_success_dialog, null);
        TextView cdkeyView = dialogView.findViewById(R.id.cdkey);
        cdkeyView.setText(getCdkey());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.go_premium_success);
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.str_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // will override the dismiss behavior
            }
        });
        builder.setNegativeButton(R.string.copy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // will override the dismiss behavior
            }
        });
        builder.setNeutralButton(R.string.str_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // will override the dismiss behavior
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });

        final AlertDialog dialog = builder.create();
        // Outside touches are ignored, so the dialog closes only through Done or back; back
        // cancels, which also finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 10 saving goes through MediaStore and asks for no permission.
                // Earlier versions save only when write-storage permission is already held;
                // otherwise they request it with request code 1 and save nothing on this click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 and onward
                    saveCdkeyToFile(activity);
                } else {
                    if (!PermissionUtils.hasStoragePermission(activity)) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1
                        );
                    } else {
                        saveCdkeyToFile(activity);
                    }
                }
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies without dismissing, so the user can still save the key afterwards.
                CommonUtils.copyToClipboard(activity.getApplication(), getCdkey());
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener set above, which finishes the activity.
                dialog.dismiss();
            }
        });
    }
}
