/*
 * Runnable that advances the activity's simulated map position each time it runs.
 */
package com.solbetia.indoorlibrary;

class StepUpdateTask implements Runnable {

	final RangingActivity activity;

	StepUpdateTask(RangingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updatePosition();
	}
	
}
