package com.veltanor.channellock.broad;

import android.app.admin.DeviceAdminReceiver;

/**
 * While this device admin is active the app can't be uninstalled.
 */
public class AntiUninstallReceiver extends DeviceAdminReceiver {
}
