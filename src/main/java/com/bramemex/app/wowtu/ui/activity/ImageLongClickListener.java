/*
 * Long-click listener for SurpriseActivity's image that does nothing but consume the press.
 */
package com.bramemex.app.wowtu.ui.activity;

import android.view.View;

/**
 * Consumes long presses on the surprise image.
 */
class ImageLongClickListener implements View.OnLongClickListener {

	ImageLongClickListener(SurpriseActivity activity) {
	}

	@Override
	public boolean onLongClick(View v) {
		// true marks the press handled, so no default long-press action follows.
		return true;
	}
}
