package com.veltanor.channellock.service;

import com.veltanor.channellock.core.AppCallbacks;

/**
 * The monitor thread is restarted only if it had stopped, and a new one replaces any old one
 * still sleeping; stopping relocks every entry.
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
		// Under the list's lock, so a monitor pass ends before or starts after the relock.
		synchronized (service.lockedApps) {
			for (LockWechatService.LockedApp app : service.lockedApps) {
				app.state = LockWechatService.LockedApp.STATE_LOCKED;
			}

			// Drops any pending delay alarm, since everything is already relocked.
			service.cancelDelayAlarm();

			service.running = false;
		}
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
