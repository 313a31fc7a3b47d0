/*
 * Listens for app callbacks and acts only on reset: it dismisses the host's dialog and exits the
 * application, ignoring all other callbacks.
 */
package com.veltanor.channellock;

import com.veltanor.channellock.core.AppCallbacks;
import com.veltanor.channellock.core.DialogHelper;

class ResetCallback implements AppCallbacks.Listener {

    /**
     * Supplies the dialog to close on reset.
     */
    final ResetHost host;

    ResetCallback(ResetHost host) {
        this.host = host;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStartMonitor() {
    }

    @Override
    public void onStopMonitor() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onReset() {
        DialogHelper.dismiss(host.dialog);
        MyApplication.getInstance().exit();
    }
}
