/*
 * Builds the settings screen for the stored lock type. onCreateView loads settings, inflates the
 * digital layout for the digital type and the graphic layout otherwise, finds the views and
 * attaches the listener classes, which read and write this fragment's package-private fields and
 * preferences. The graphic type gets display and vibration switches, the digital type the
 * lock-time switch. The lock-type popup is built lazily by showPopup and discarded by
 * dismissPopup; menu toggling and fragment swaps go through the host LockChatActivity.
 */
package com.veltanor.channellock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.DensityUtil;
import com.veltanor.utils.Logger;
import com.veltanor.utils.PrefsHelper;

public class SettingFragment extends Fragment 
{
	/**
	 * Also used as the log tag in createFragment.
	 */
	final String tag = SettingFragment.class.getSimpleName();
	/**
	 * Page name for the analytics start and end calls in onResume and onPause.
	 */
	private final String fragmentName = "FragmentSetting";
	
	private LayoutInflater inflater;
	
    /** 初始化布局Views */
    private View contentView = null;
    private View slidingMenuBtn;
    private View setLockBtn;
    private View upPwdBtn;
    private View upIconBtn;
    private View upPetPwdBtn;
    private View graphicDisplayBtn;
    private View graphicVibrationBtn;
    private View setLockTimeBtn;

    /** 切换按钮 */
    SwitchButton graphicDisplaySwitch,vibrationSwitch,lockTimeSwitch;
    
    /** 帮助类实例 */
    PrefsHelper prefs;
	LockConfig keys;
	
	// 初始设置
    Context context;
	/**
	 * Snapshots of stored values taken in loadSettings; listeners read them, and the switch
	 * listeners update their own flag.
	 */
	String digitalPassword;
	String graphicPassword;
	int failCount;
	int lockType;
	boolean graphicDisplayOn;
	boolean graphicVibrationOn;
	boolean lockTimeOn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		setupView(inflater);
		return contentView;
	}

	private void setupView(LayoutInflater inflater) 
	{
		this.inflater = inflater;
		createFragment();
	}
	
	private void createFragment()
	{
		Logger.info(tag, "onCreateFragment");
		// loadSettings must run first: it inflates contentView and sets lockType, which bindViews
		// and bindListeners rely on.
		loadSettings();
		bindViews();
		bindListeners();
	}
	
	private void loadSettings()
	{
		//--------- 读取设置 ----------
		context = getActivity();
		keys = LockConfig.getInstance();
		prefs = PrefsHelper.getInstance(context);
		
		// 读取锁屏类型并获得对应的视图
		lockType = prefs.get(keys.lockTypeKey(), keys.defaultLockType);
		// Any stored type other than digital gets the graphic layout; only that layout's switch
		// settings are read.
		if(lockType == keys.digitalLockType) {
			contentView  = inflater.inflate(R.layout.activity_setting_digital, null);
			
			// 读取锁屏时间的设置
			lockTimeOn = prefs.get(keys.lockTimeKey(), false);
		}
		else { // 其他类型都以图片锁对待
			contentView  = inflater.inflate(R.layout.activity_setting_graphic, null);
			
			// 读取图片显示的设置
			graphicDisplayOn = prefs.get(keys.graphicDisplayKey(), true);
			
			// 读取图片振动的设置
			graphicVibrationOn = prefs.get(keys.graphicVibrationKey(), false);
		}

		// 读取数字锁密码
		digitalPassword = prefs.get(keys.digitalPasswordKey(), "");

		// 读取图片锁密码
		graphicPassword = prefs.get(keys.graphicPasswordKey(), "");
		
		// 初始化失败次数
		failCount = prefs.get(keys.failCountKey(), 0);
	}

	private void bindViews() 
	{
		((TextView) contentView.findViewById(R.id.toptext)).setText(R.string.menu_setup);
		slidingMenuBtn = contentView.findViewById(R.id.btn_sliding_menu);
		setLockBtn = contentView.findViewById(R.id.set_lock);
		upPwdBtn = contentView.findViewById(R.id.up_pwd_btn);
		upIconBtn = contentView.findViewById(R.id.up_icon_btn);
		upPetPwdBtn = contentView.findViewById(R.id.up_pet_pwd_btn);
		
		// Only the graphic and digital types get switch views; for any other stored type they stay
		// null and bindListeners skips them as well.
		if(lockType == keys.graphicLockType) { // 锁屏方式为图片
			//图片显示
	        graphicDisplayBtn = contentView.findViewById(R.id.graphic_display_btn);
	        graphicDisplaySwitch = ((SwitchButton) contentView.findViewById(R.id.graphic_display_img));
	        graphicDisplaySwitch.setState(graphicDisplayOn);
	        
	        //图片震动
	        graphicVibrationBtn = contentView.findViewById(R.id.graphic_vibration_btn);
	        vibrationSwitch = (SwitchButton) contentView.findViewById(R.id.graphic_vibration_img);
	        vibrationSwitch.setState(graphicVibrationOn);
		}
		else if(lockType == keys.digitalLockType) { // 锁屏方式为数字
			setLockTimeBtn = contentView.findViewById(R.id.set_lock_time);
			lockTimeSwitch = (SwitchButton) contentView.findViewById(R.id.setting_lock_time_img);
			lockTimeSwitch.setState(lockTimeOn);
		}
	}
	
	private void bindListeners() 
	{
		slidingMenuBtn.setOnClickListener(new SlidingMenuClickListener(this));
		
		setLockBtn.setOnClickListener(new SetLockClickListener(this));
		
		upPwdBtn.setOnClickListener(new UpPwdClickListener(this));
		
		upPetPwdBtn.setOnClickListener(new UpPetPwdClickListener(this));
		
		upIconBtn.setOnClickListener(new UpIconClickListener(this));
		
		if(lockType == keys.graphicLockType) { // 锁屏方式为图片
			// Row clicks are forwarded to the switch, so tapping either the row or the switch ends
			// in the check listener.
			graphicDisplayBtn.setOnClickListener(new GraphicDisplayClickListener(this));
			graphicDisplaySwitch.setOnCheckedChangeListener(new GraphicDisplayCheckListener(this));
	        
			graphicVibrationBtn.setOnClickListener(new VibrationClickListener(this));
			vibrationSwitch.setOnCheckedChangeListener(new VibrationCheckListener(this));
		}
		else if(lockType == keys.digitalLockType) { // 锁屏方式为数字
			setLockTimeBtn.setOnClickListener(new LockTimeClickListener(this));
			lockTimeSwitch.setOnCheckedChangeListener(new LockTimeCheckListener(this));
		}
	}

	final void showMenu() 
	{
		// Does nothing when detached or hosted by another activity type.
		if(getActivity() == null) return;
		if(!(getActivity() instanceof LockChatActivity)) return;
		LockChatActivity lockActivity = (LockChatActivity) getActivity();
		lockActivity.toggleSlidingMenu();
	}

    /** 设置锁屏类型弹出的PopupWindow */
	private PopupWindow unlockPopup;
	/**
	 * Created with the field, so this fragment is already the owner when the popup is built.
	 */
	View.OnClickListener clickListener = new LockTypeClickListener(this);

	final void showPopup()
	{
		// Built once and reused until dismissPopup drops it.
		if(unlockPopup == null) {
			unlockPopup = DialogHelper.createLockTypePopup(context, clickListener);
		}
		
		int location[] = new int[2];
		setLockBtn.getLocationOnScreen(location);
		// Placed at the button's screen position shifted 15 dp right and 13 dp down, converted to
		// pixels for the device.
		unlockPopup.showAtLocation(setLockBtn,
				Gravity.TOP|Gravity.LEFT,
				location[0]+DensityUtil.dipToPx(context, 15.0F), 
				location[1]+DensityUtil.dipToPx(context, 13.0F));
	}

	void showFragment(Fragment newFragment) 
	{
		if(getActivity() == null) return;
		if(!(getActivity() instanceof LockChatActivity)) return;
		LockChatActivity activity = (LockChatActivity) getActivity();
		activity.replaceFragment(newFragment);
	}

	/**
	 * Expects a popup shown by showPopup; dropping it makes the next showPopup build a new one.
	 */
	final void dismissPopup() 
	{
		unlockPopup.dismiss();
		unlockPopup = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Pairs with onPageEnd in onPause under the same page name.
		com.umeng.analytics.MobclickAgent.onPageStart(fragmentName); // 友盟页面统计
	}

	@Override
	public void onPause()
	{
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(fragmentName);
	}
}
