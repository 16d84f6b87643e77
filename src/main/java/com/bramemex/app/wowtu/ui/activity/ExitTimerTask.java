/*
 * Timer task that clears MainActivity's back-press count when it fires.
 */
package com.bramemex.app.wowtu.ui.activity;

import java.util.TimerTask;

/**
 * Re-arms "press back again to exit" once the delay after the first press has passed.
 */
class ExitTimerTask extends TimerTask {

	private final MainActivity activity;

	ExitTimerTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs on the Timer's own thread, not the main thread.
		activity.pressCount = 0;
	}
}
