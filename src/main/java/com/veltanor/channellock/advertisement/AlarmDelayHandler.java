package com.veltanor.channellock.advertisement;

import com.veltanor.utils.observer.ChangeNotifier;

/**
 * Carries the delay alarm's intent from AlarmeDelayReceiver to the lock service.
 */
public class AlarmDelayHandler extends ChangeNotifier {
	private static AlarmDelayHandler instance;

	public static synchronized AlarmDelayHandler getInstance() {
		if (instance == null) {
			instance = new AlarmDelayHandler();
		}
		return instance;
	}

	private AlarmDelayHandler() {
	}
}
