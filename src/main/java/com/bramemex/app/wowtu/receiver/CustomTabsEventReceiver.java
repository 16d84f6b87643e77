/*
 * Receives the broadcast sent from a Custom Tab menu item and copies the text it carries to the
 * clipboard.
 */
package com.bramemex.app.wowtu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.CommonUtils;

/**
 * Handles the Custom Tab menu item that copies the page's URL.
 */
public class CustomTabsEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the text copied is whatever the "content_data" extra holds.
        if ("action_customtabs_copy_url".equals(intent.getAction())) {
            CommonUtils.copyToClipboard(context, intent.getStringExtra("content_data"));
        }
    }
}
