/*
 * Builds the about screen, showing the title and a "v"-prefixed version read from the package
 * manager. The menu button toggles LockChatActivity's sliding menu, and the update button hands
 * off to UpdateManager's about-screen check.
 */
package com.veltanor.channellock;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanor.channellock.advertisement.UpdateManager;

/**
 * The about screen: the app's version and the button that checks for an update.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_about, container, false);
		((TextView) view.findViewById(R.id.toptext)).setText(R.string.about);
		((TextView) view.findViewById(R.id.ver_text)).setText("v" + versionName());

		view.findViewById(R.id.btn_sliding_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Under any other host, or once the fragment is detached and getActivity is null,
				// the menu button does nothing.
				if (getActivity() instanceof LockChatActivity) {
					((LockChatActivity) getActivity()).toggleSlidingMenu();
				}
			}
		});
		view.findViewById(R.id.about_check_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateManager.getInstance().startAboutUpdate(getActivity());
			}
		});
		return view;
	}

	private String versionName() {
		try {
			// Flags 0 is enough because only versionName is read from the package info.
			return getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, the version label shows only "v".
			return "";
		}
	}
}
