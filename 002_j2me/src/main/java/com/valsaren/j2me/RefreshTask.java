/*
 * A TimerTask that, on each run, calls showTimedMessage on the canvas given at construction,
 * passing -1 and two nulls.
 */
package com.valsaren.j2me;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	private BaseCanvas canvas;

	public RefreshTask(BaseCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		canvas.showTimedMessage(-1, null, null);
	}

}
