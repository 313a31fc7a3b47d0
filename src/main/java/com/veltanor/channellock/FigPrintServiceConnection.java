/*
 * Keeps FigPrintActivity.lockService in step with the bound service. It is set to an ILockService
 * proxy built from the binder on connect and set to null on disconnect, so callers must check for
 * null before using it.
 */
package com.veltanor.channellock;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.veltanor.channellock.service.ILockService;

class FigPrintServiceConnection implements ServiceConnection {
    final FigPrintActivity activity;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.lockService = ILockService.LockServiceStub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.lockService = null;
    }

    FigPrintServiceConnection(FigPrintActivity activity) {
        this.activity = activity;
    }
}
