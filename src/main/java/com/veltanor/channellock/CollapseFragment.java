package com.veltanor.channellock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.PrefsHelper;

/**
 * The camouflage choice: what the chat app shows when it is locked. The choice is the stored lock
 * type: 1 the crash screen, 3 the fingerprint screen, anything else the plain password screen.
 * "None" and "password" both go back to that password screen; the mark sits on "password" once a
 * lock password is saved, on "none" while there is none (nothing is locked yet).
 */
public class CollapseFragment extends Fragment implements View.OnClickListener {
	private final String fragmentName = "FragmentCollapse";

	private PrefsHelper prefs;
	private LockConfig keys;
	private ImageView noneChoice, passwordChoice, collapseChoice, figprintChoice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_camouflage, container, false);
		prefs = PrefsHelper.getInstance(getActivity());
		keys = LockConfig.getInstance();

		((TextView) view.findViewById(R.id.toptext)).setText(R.string.menu_collapse);
		view.findViewById(R.id.btn_sliding_menu).setOnClickListener(this);
		view.findViewById(R.id.cf_none).setOnClickListener(this);
		view.findViewById(R.id.cf_password).setOnClickListener(this);
		view.findViewById(R.id.cf_collapse).setOnClickListener(this);
		view.findViewById(R.id.cf_figprint).setOnClickListener(this);

		noneChoice = (ImageView) view.findViewById(R.id.cf_none_choice);
		passwordChoice = (ImageView) view.findViewById(R.id.cf_password_choice);
		collapseChoice = (ImageView) view.findViewById(R.id.cf_collapse_choice);
		figprintChoice = (ImageView) view.findViewById(R.id.cf_figprint_choice);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sliding_menu:
			if (getActivity() instanceof LockChatActivity) {
				((LockChatActivity) getActivity()).toggleSlidingMenu();
			}
			break;
		case R.id.cf_none:
		case R.id.cf_password:
			// Back to the password screen, asking the kind of password that is saved.
			prefs.put(keys.lockTypeKey(), keys.passwordType(prefs));
			DialogHelper.notifyLockChanged(getActivity());
			refreshChoice();
			break;
		case R.id.cf_collapse:
			// The type changes only once a pattern is confirmed there.
			startActivity(new Intent(getActivity(), CollapsePasswordActivity.class));
			break;
		case R.id.cf_figprint:
			Intent intent = new Intent(getActivity(), FigPrintActivity.class);
			intent.putExtra(FigPrintActivity.SETTING_MODE, true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the row of the stored choice; the others show the empty mark.
	 */
	private void refreshChoice() {
		int type = prefs.get(keys.lockTypeKey(), keys.defaultLockType);
		boolean passwordSaved = prefs.get(keys.digitalPasswordKey(), "").length() > 0
				|| prefs.get(keys.graphicPasswordKey(), "").length() > 0;
		boolean camouflage = type == keys.collapseLockType || type == keys.fingerprintLockType;
		setMark(collapseChoice, type == keys.collapseLockType);
		setMark(figprintChoice, type == keys.fingerprintLockType);
		setMark(passwordChoice, !camouflage && passwordSaved);
		setMark(noneChoice, !camouflage && !passwordSaved);
	}

	private void setMark(ImageView mark, boolean chosen) {
		mark.setImageResource(chosen ? R.drawable.cf_choice_ing : R.drawable.cf_choice_bg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The setting screens this one opens change the type, so the marks are read again here.
		refreshChoice();
		com.umeng.analytics.MobclickAgent.onPageStart(fragmentName);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(fragmentName);
	}
}
