package com.veltanor.channellock;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanor.channellock.core.AppCallbacks;
import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.PrefsHelper;
import com.veltanor.utils.ToastUtil;

/**
 * Forgot password: asks the stored protection question. The right answer clears the passwords
 * and the lock type and turns the service off; its listener (ResetCallback) then ends the app.
 */
class ResetHost {
	private final Activity activity;
	private final AppCallbacks.Listener listener;
	private final LockConfig keys = LockConfig.getInstance();
	private final PrefsHelper prefs;
	Dialog dialog;

	ResetHost(Activity activity) {
		this.activity = activity;
		this.listener = new ResetCallback(this);
		prefs = PrefsHelper.getInstance(activity);
	}

	/**
	 * Shows the question dialog, or says that no question is set.
	 */
	void show() {
		int question = prefs.get(keys.protectionQuestionKey(), -1);
		final String answer = prefs.get(keys.protectionAnswerKey(), "");
		if (question < 0 || question >= ProtectionPasswordActivity.questions.length || answer.length() == 0) {
			ToastUtil.show(activity, R.string.no_pwd_pro_text);
			return;
		}
		dialog = DialogHelper.createDialog(activity, R.layout.dialog_pwd_protect);
		((TextView) dialog.findViewById(R.id.pwd_protect_qus_text)).setText(ProtectionPasswordActivity.questions[question]);
		final EditText answerEdit = (EditText) dialog.findViewById(R.id.pwd_edit_text);
		dialog.findViewById(R.id.surce_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answer.equals(answerEdit.getText().toString())) {
					reset();
				} else {
					ToastUtil.show(activity, R.string.pwd_protect_wrong);
				}
			}
		});
		dialog.findViewById(R.id.cancle_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onDismiss();
			}
		});
	}

	/**
	 * Clears both passwords and the lock type, turns the service switch off and tells the
	 * service, which then stops itself.
	 */
	private void reset() {
		prefs.put(keys.digitalPasswordKey(), "");
		prefs.put(keys.graphicPasswordKey(), "");
		prefs.put(keys.lockTypeKey(), keys.defaultLockType);
		prefs.put(keys.getServiceSwitchKey(), false);
		DialogHelper.notifyLockChanged(activity);
		listener.onReset();
	}
}
