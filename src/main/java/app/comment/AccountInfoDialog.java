/*
 * Shows a dialog where a guest enters the name and email used for commenting, prefilled from the
 * "comment_username" and "comment_mail" preferences. Editing either field clears that field's
 * error. The positive button gets its real click handler after show(), so the dialog stays open
 * while a trimmed field is empty. Only when both fields are filled are the values stored, passed
 * to the listener and the dialog dismissed.
 */
package app.comment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bramemex.app.wowtu.R;
import com.google.android.material.textfield.TextInputLayout;

import app.util.PrefUtils;

public abstract class AccountInfoDialog {

	/**
	 * Reads the same preference key that the confirm handler writes, so it returns the last
	 * confirmed email.
	 */
	public static String getCommentMail() {
		return PrefUtils.getString2("comment_mail");
	}

	public static String getCommentUsername() {
		return PrefUtils.getString2("comment_username");
	}

	/**
	 * The activity is used to inflate the layout, resolve error strings and build the dialog. The
	 * listener may be null, in which case the values are only saved.
	 */
	public static void showAccountInfoDialog(final Activity activity, final OnInfoConfirmListener listener) {
		LayoutInflater inflater = activity.getLayoutInflater();
		final View view = inflater.inflate(R.layout.layout_account_info_edit_dialog, null);
		final TextInputLayout nameWrap = view.findViewById(R.id.name_warp);
		final TextInputLayout mailWrap = view.findViewById(R.id.mail_warp);

		final EditText etUsername = view.findViewById(R.id.name);
		final EditText etEmail = view.findViewById(R.id.mail);
		etUsername.setText(getCommentUsername());
		etEmail.setText(getCommentMail());

		etUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears an error left by a failed confirm as soon as the user edits the name, and
				// turns the error area off again.
				if (nameWrap.isErrorEnabled()) {
					nameWrap.setError(null);
					nameWrap.setErrorEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mailWrap.isErrorEnabled()) {
					mailWrap.setError(null);
					mailWrap.setErrorEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.account_info);
		builder.setCancelable(true);
		builder.setView(view);
		// The empty listener only makes the builder create the button. A builder listener would
		// always dismiss the dialog, so the real handler is attached to the button after show().
		builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// getButton returns the button only once the dialog has been shown, so show() must come
		// before the handler is replaced.
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		Button btnOK = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = etUsername.getText().toString().trim();
				String email = etEmail.getText().toString().trim();
				// The name is checked first, so when both fields are empty only the name error
				// appears; the email error shows on the next tap.
				if (TextUtils.isEmpty(username)) {
					nameWrap.setError(activity.getString(R.string.guest_info_can_not_be_null));
					return;
				}
				if (TextUtils.isEmpty(email)) {
					mailWrap.setError(activity.getString(R.string.guest_info_can_not_be_null));
					return;
				}
				// Values are stored before the listener runs, so the getters already return the
				// new values inside onConfirm.
				PrefUtils.putString2("comment_username", username);
				PrefUtils.putString2("comment_mail", email);
				if (listener != null) {
					listener.onConfirm(username, email);
				}
				alertDialog.dismiss();
			}
		});
	}

	public interface OnInfoConfirmListener {
		void onConfirm(String username, String email);
	}
}
