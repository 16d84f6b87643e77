/*
 * Dialog button callback that checks the guest name and mail typed in the dialog, saves them in
 * SendCommentActivity's own preferences and then starts the comment submission.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.content.Context;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bramemex.app.wowtu.R;

import app.util.CommonUtils;
import app.util.ToastUtils;

/**
 * Stores the name and mail from the dialog, then submits the comment.
 */
class SendCommentDialogListener implements MaterialDialog.SingleButtonCallback {

	private final SendCommentActivity activity;
	private final EditText nameText;
	private final EditText mailText;

	SendCommentDialogListener(SendCommentActivity activity, EditText nameText, EditText mailText) {
		this.activity = activity;
		this.nameText = nameText;
		this.mailText = mailText;
	}

	@Override
	public void onClick(MaterialDialog dialog, DialogAction which) {
		// Both values are trimmed, so "  Ann " is stored as "Ann" and input of only spaces becomes
		// empty.
		String name = nameText.getText().toString().trim();
		String mail = mailText.getText().toString().trim();
		// Either value empty stops here with a toast; nothing is saved and nothing is sent.
		if (CommonUtils.isEmpty(name) || CommonUtils.isEmpty(mail)) {
			ToastUtils.showShortToastResId(activity, R.string.guest_info_can_not_be_null);
			return;
		}
		// submitComment reads name and mail from these preferences.
		activity.getPreferences(Context.MODE_PRIVATE).edit()
				.putString("name", name).putString("mail", mail).commit();
		// Reached only after both values are written.
		activity.submitComment();
	}
}
