/*
 * Runnable that onCreate posts after the splash delay; it sends message 1, which makes
 * HelloHandler leave fullscreen and build the guide.
 */
package com.galtenor.kxqp.ui;

final class DelayedStartTask implements Runnable {
	final HelloActivity activity;

	DelayedStartTask(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.handler.sendEmptyMessage(1);
	}
}
