package com.bramemex.app.wowtu.ui.activity;

import android.view.View;

/**
 * Consumes long presses on the surprise image.
 */
class ImageLongClickListener implements View.OnLongClickListener {

	private final SurpriseActivity activity;

	ImageLongClickListener(SurpriseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
