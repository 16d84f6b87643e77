/*
 * Checks the storage write permission and shows a dialog that sends the user to this app's system
 * settings page to grant permissions.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;

import com.bramemex.app.wowtu.R;

/**
 * Description: permission utils
 */

public abstract class PermissionUtils {

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted to the context's app.
     */
    public static boolean hasStoragePermission(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }


    public static void showPermissionDialog(final Activity activity, String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.str_tips);
        // The message is parsed as HTML, so tags in it format the text.
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(R.string.str_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI opens this app's details page, not a general settings list.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        });
        // Cancel does nothing beyond closing the dialog.
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }
}
