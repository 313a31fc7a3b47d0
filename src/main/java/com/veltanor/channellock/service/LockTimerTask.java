/*
 * Runs on the service's Timer and flushes the EventTracker for the service's context each period
 * startLockTimer sets.
 */
package com.veltanor.channellock.service;

import com.veltanor.channellock.advertisement.EventTracker;

import java.util.TimerTask;

class LockTimerTask extends TimerTask {

	final LockWechatService service;

	LockTimerTask(LockWechatService service) {
		this.service = service;
	}

	@Override
	public void run() {
		EventTracker.getInstance(service.appContext).flush();
	}
}
