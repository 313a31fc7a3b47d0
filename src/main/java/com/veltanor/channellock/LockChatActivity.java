package com.veltanor.channellock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.veltanor.channellock.advertisement.UpdateManager;

/**
 * The main screen: the chosen screen in view_main, MenuFragment in the sliding menu (view_menu).
 * It starts with LockChatFragment and runs the automatic update check while it lives.
 */
public class LockChatActivity extends FragmentActivity {

	private DrawerLayout drawerLayout;
	private View menuView;
	/** The fragment last put in view_main; its transaction may still be pending. */
	private Fragment contentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_chat);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuView = findViewById(R.id.view_menu);

		if (savedInstanceState == null) {
			contentFragment = new LockChatFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.view_main, contentFragment)
					.replace(R.id.view_menu, new MenuFragment())
					.commit();
		} else {
			// The fragment manager has put the earlier fragments back.
			contentFragment = getSupportFragmentManager().findFragmentById(R.id.view_main);
		}

		UpdateManager.getInstance().startUpdate(this);
	}

	/**
	 * ChangePSWActivity comes back with the tag of the screen that asked; Setup is shown anew.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (SettingFragment.class.getSimpleName().equals(intent.getStringExtra(ChangePSWActivity.class.getSimpleName()))) {
			replaceFragment(new SettingFragment());
		}
	}

	public void toggleSlidingMenu() {
		if (drawerLayout.isDrawerOpen(menuView)) {
			drawerLayout.closeDrawer(menuView);
		} else {
			drawerLayout.openDrawer(menuView);
		}
	}

	/**
	 * Shows the menu's choice and closes the menu. A null fragment is ignored.
	 */
	public void switchFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		replaceFragment(fragment);
		drawerLayout.closeDrawer(menuView);
	}

	public void replaceFragment(Fragment fragment) {
		contentFragment = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.view_main, fragment)
				.commit();
	}

	/**
	 * While the protection screen shows, it decides (the press-twice-to-leave hint).
	 */
	@Override
	public void onBackPressed() {
		if (contentFragment instanceof LockChatFragment
				&& ((LockChatFragment) contentFragment).handleBackPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpdateManager.getInstance().cancelAll();
	}
}
