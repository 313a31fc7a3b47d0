package com.veltanor.channellock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.Logger;
import com.veltanor.utils.PrefsHelper;
import com.veltanor.utils.ToastUtil;

/**
 * Sets the pattern that opens the crash screen. A guide animates first (CollapseAnimationListener
 * shows the pattern under a mask and enables it at the end); then the pattern is drawn twice
 * (CollapseLockHandler checks it) and saved, and the lock type becomes the crash screen.
 */
public class CollapsePasswordActivity extends Activity {
	private final String tag = CollapsePasswordActivity.class.getSimpleName();

	Context context;
	TextView tipText;
	View maskView;
	/**
	 * The view that takes the pattern's touches (null until prepareLockView); while it is disabled
	 * the system does not call its touch listener, so nothing can be drawn.
	 */
	View lockView;
	String firstPattern;
	/** The saved lock pattern, which the camouflage pattern must not repeat. */
	String lockPassword;

	private PrefsHelper prefs;
	private LockConfig keys;
	private View patternView;
	private CollapseLockHandler lockHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collapse_password);
		context = this;
		prefs = PrefsHelper.getInstance(this);
		keys = LockConfig.getInstance();
		lockPassword = prefs.get(keys.graphicPasswordKey(), "");

		tipText = (TextView) findViewById(R.id.sure_collapse_tip_text);
		maskView = findViewById(R.id.graphic_img);
		patternView = findViewById(R.id.graphicalPwdView);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
		animation.setAnimationListener(new CollapseAnimationListener(this));
		findViewById(R.id.frist_secret_layout).startAnimation(animation);
	}

	/**
	 * Builds the pattern input once; its touch surface stays disabled until the guide has ended.
	 */
	void prepareLockView() {
		if (lockHandler == null) {
			ImageView imageView = (ImageView) patternView.findViewById(R.id.imgView);
			lockHandler = new CollapseLockHandler(this, this, patternView, imageView);
			lockView = imageView;
		}
		lockView.setEnabled(false);
	}

	void showLockView() {
		patternView.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
	}

	void onFirstPatternEntered(String s) {
		Logger.info(tag, "first pattern of " + s.length() + " dots");
	}

	/**
	 * The second entry matched the first: the pattern is kept and the crash screen is on.
	 */
	void onPatternConfirmed() {
		prefs.put(keys.collapsePasswordKey(), firstPattern);
		prefs.put(keys.lockTypeKey(), keys.collapseLockType);
		DialogHelper.notifyLockChanged(context);
		ToastUtil.show(context, R.string.collapse_qr_graphic);
		finish();
	}
}
