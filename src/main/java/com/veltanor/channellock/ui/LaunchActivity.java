package com.veltanor.channellock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltanor.channellock.LockChatActivity;

/**
 * The launcher entry: opens the main screen and closes itself.
 */
public class LaunchActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LockChatActivity.class));
		finish();
	}
}
