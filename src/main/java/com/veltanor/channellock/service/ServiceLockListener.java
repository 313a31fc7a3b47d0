package com.veltanor.channellock.service;

import com.veltanor.channellock.core.AppCallbacks;

/**
 * The monitor thread is restarted only if it had stopped; stopping relocks every entry.
 */
class ServiceLockListener implements AppCallbacks.Listener {

	final LockWechatService service;

	ServiceLockListener(LockWechatService service) {
		this.service = service;
	}

	@Override
	public void onReady() {

	}

	@Override
	public void onStartMonitor() {
		if (!service.running) {
			service.running = true;
			service.startMonitorThread();
		}
	}

	@Override
	public void onStopMonitor() {
		for (LockWechatService.LockedApp app : service.lockedApps) {
			app.state = LockWechatService.LockedApp.STATE_LOCKED;
		}

		// Drops any pending delay alarm, since everything is already relocked.
		service.cancelDelayAlarm();

		service.running = false;
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onReset() {
	}

}
