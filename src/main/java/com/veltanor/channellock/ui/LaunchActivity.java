package com.veltanor.channellock.ui;

import android.app.Activity;

/**
 * Declares no behaviour of its own; only the inherited Activity lifecycle runs.
 */
public class LaunchActivity extends Activity {
}
