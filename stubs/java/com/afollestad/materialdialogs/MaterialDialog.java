/*
 * Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs), whose support-library
 * dependencies are not served: the Builder members the app calls, handed on to androidx AlertDialog.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final AlertDialog dialog;

    private MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final AlertDialog.Builder builder;
        private SingleButtonCallback onPositive;
        private MaterialDialog materialDialog;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            builder.setMessage(contentRes);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * wrapInScrollView is ignored here, whereas material-dialogs puts the view inside a
         * ScrollView when it is true.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            builder.setView(view);
            return this;
        }

        public Builder positiveText(int textRes) {
            builder.setPositiveButton(textRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (onPositive != null) {
                        onPositive.onClick(materialDialog, DialogAction.POSITIVE);
                    }
                }
            });
            return this;
        }

        public Builder negativeText(int textRes) {
            builder.setNegativeButton(textRes, null);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public MaterialDialog build() {
            materialDialog = new MaterialDialog(builder.create());
            return materialDialog;
        }
    }
}
