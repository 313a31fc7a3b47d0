package com.veltanor.channellock.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltanor.channellock.advertisement.AlarmDelayHandler;

/**
 * The delay alarm fired: the service relocks the package the intent names.
 */
public class AlarmeDelayReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmDelayHandler.getInstance().notifyObservers(intent);
	}
}
