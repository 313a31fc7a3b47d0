package com.veltanor.channellock.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.veltanor.utils.PrefsHelper;

/**
 * One preference key per setting, shared by the screens that write it and the service that reads
 * it, and the lock type values.
 */
public class LockConfig {
	private static LockConfig instance;

	/** The lock type values stored under lockTypeKey(). */
	public final int digitalLockType = 0;
	public final int collapseLockType = 1;
	public final int graphicLockType = 2;
	public final int fingerprintLockType = 3;
	/** With nothing stored the digital password is used; the service reads 0 the same way. */
	public final int defaultLockType = digitalLockType;

	/** Delay lock times in ms, in the order of the main screen's labels: 5 s, 15 s, 30 s, 1 min, 5 min. */
	public final int[] delayValues = { 5000, 15000, 30000, 60000, 300000 };

	/** The manifest meta-data that names another package to lock. */
	private static final String LOCK_PACKAGE_META = "LOCK_PACKAGE";

	public static synchronized LockConfig getInstance() {
		if (instance == null) {
			instance = new LockConfig();
		}
		return instance;
	}

	private LockConfig() {
	}

	public String getProtectKey() {
		return "protect_app";
	}

	public String getOpenSettingsKey() {
		return "protect_settings";
	}

	public String getDelayEnabledKey() {
		return "delay_enabled";
	}

	public String getDelayLevelKey() {
		return "delay_level";
	}

	public String getServiceSwitchKey() {
		return "service_switch";
	}

	public String lockTypeKey() {
		return "lock_type";
	}

	public String digitalPasswordKey() {
		return "digital_password";
	}

	public String graphicPasswordKey() {
		return "graphic_password";
	}

	public String confirmPasswordKey() {
		return "confirm_password";
	}

	public String failCountKey() {
		return "fail_count";
	}

	public String lockTimeKey() {
		return "lock_time";
	}

	public String graphicDisplayKey() {
		return "graphic_display";
	}

	public String graphicVibrationKey() {
		return "graphic_vibration";
	}

	public String collapsePasswordKey() {
		return "collapse_password";
	}

	public String protectionQuestionKey() {
		return "protection_question";
	}

	public String protectionAnswerKey() {
		return "protection_answer";
	}

	public String launcherIconKey() {
		return "launcher_icon";
	}

	public static String fingerprintCodeKey() {
		return "fingerprint_code";
	}

	public static String adCloseTimeKey() {
		return "ad_close_time";
	}

	public static String playCountKey() {
		return "ad_play_count";
	}

	public static String playHourKey(int index) {
		return "ad_play_hour_" + index;
	}

	/**
	 * The password kind the lock screens ask for: the stored type when it is digital or graphic;
	 * under a camouflage type, the pattern when one is saved, else the digits.
	 */
	public int passwordType(PrefsHelper prefs) {
		int type = prefs.get(lockTypeKey(), defaultLockType);
		if (type == digitalLockType || type == graphicLockType) {
			return type;
		}
		return prefs.get(graphicPasswordKey(), "").length() > 0 ? graphicLockType : digitalLockType;
	}

	/**
	 * The package the manifest's meta-data names to lock, or null to keep the default.
	 */
	public String getLockPackage(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.getString(LOCK_PACKAGE_META);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
