/*
 * Dialog button callback for SendCommentActivity that closes the editor.
 */
package com.bramemex.app.wowtu.ui.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Leaves the editor once the user confirms dropping the draft.
 */
class SendCommentBackListener implements MaterialDialog.SingleButtonCallback {

	private final SendCommentActivity activity;

	SendCommentBackListener(SendCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(MaterialDialog dialog, DialogAction which) {
		// Finishing drops the typed comment; nothing is saved.
		activity.finish();
	}
}
