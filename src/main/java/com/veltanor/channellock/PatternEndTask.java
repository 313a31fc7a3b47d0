package com.veltanor.channellock;

/**
 * Posted by GraphicLockView.handleUp 500 ms after the finger lifts: checks the held pattern, then
 * clears the view for the next one.
 */
class PatternEndTask implements Runnable {
	final GraphicLockView lockView;

	PatternEndTask(GraphicLockView lockView) {
		this.lockView = lockView;
	}

	@Override
	public void run() {
		lockView.checkPassword(lockView.password);
		lockView.reset();
	}
}
