/*
 * Abstract base for dialog click listeners that adds no members, so subclasses supply onClick.
 */
package com.bramemex.app.wowtu.activity;

import android.content.DialogInterface;

abstract class ClickListenerBase implements DialogInterface.OnClickListener {
}
