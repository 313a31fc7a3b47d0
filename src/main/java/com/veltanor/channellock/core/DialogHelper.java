package com.veltanor.channellock.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltanor.channellock.R;
import com.veltanor.channellock.service.LockWechatService;

import java.io.File;

/**
 * Dialogs, the lock-type popup and the small app-wide helpers the screens and the service share.
 */
public class DialogHelper {
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Builds a dialog on the given layout and shows it.
	 */
	public static Dialog createDialog(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The popup that offers the graphic and the digital lock; both rows go to the listener.
	 */
	public static PopupWindow createLockTypePopup(Context context, View.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.unlock_meth_wind_view, null);
		view.findViewById(R.id.layout_lock_graphic).setOnClickListener(listener);
		view.findViewById(R.id.layout_lock_digital).setOnClickListener(listener);
		PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		return popup;
	}

	/**
	 * Screens may be started from the service or the application context, which have no task.
	 */
	public static void prepareIntent(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * The folder downloads go to, ending with a separator; created when missing.
	 */
	public static String getDownloadDir(Context context) {
		File dir = context.getExternalFilesDir("download");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/**
	 * The manifest's meta-data: the channel (UMENG_CHANNEL) and the server (UPDATE_SERVER) the
	 * update check and the ad download ask.
	 */
	public static Bundle getUpdateParams(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null ? new Bundle() : meta;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/**
	 * A start command makes the running service read the settings again.
	 */
	public static void notifyLockChanged(Context context) {
		context.startService(new Intent(context, LockWechatService.class));
	}

	/**
	 * Shows the pressed colour on a dialog's text while its row is held.
	 */
	public static class DialogTouchListener implements View.OnTouchListener {
		private final Context context;
		private final TextView textView;

		public DialogTouchListener(Context context, TextView textView) {
			this.context = context;
			this.textView = textView;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				textView.setTextColor(context.getResources().getColor(R.color.dia_text_p));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				textView.setTextColor(context.getResources().getColor(R.color.dia_text_n));
				break;
			}
			return false;
		}
	}
}
