/*
 * Builds the main lock settings screen. It restores the protect, open-settings and delay settings
 * from preferences and wires each row and switch to a listener class that writes back into this
 * fragment's package-visible fields. It also keeps the lock service running and bound while
 * protection is on. The delay seek bar snaps to one of five time labels through indexToProgress
 * and progressToIndex. onResume re-syncs the switches with saved flags and the live device-admin
 * state.
 */
package com.veltanor.channellock;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.channellock.broad.AntiUninstallReceiver;
import com.veltanor.channellock.service.ILockService;
import com.veltanor.channellock.service.LockWechatService;
import com.veltanor.utils.Logger;
import com.veltanor.utils.PrefsHelper;
import com.veltanor.utils.ToastUtil;

public class LockChatFragment extends Fragment {

    Context context;
    Resources resources;
    /**
     * Null until onServiceConnected runs and again after a disconnect, so every user checks it
     * first.
     */
    ILockService lockService;

    final private String tag = "FragmentLockChat";

    /**
     * Time of the last back press that showed the hint; 0 means none yet.
     */
    private long lastBackPressTime;

    /**
     * Inflated once and reused across onCreateView calls, keeping the bound views and listeners.
     */
    private View rootView = null;

    boolean protectEnabled;
    //密码保护应用开关
    SwitchButton protectSwitch;
    //保护开关容器
    private View protectBtn;
    //状态
    private TextView protectText;

    boolean openSettingsEnabled;
    //开启系统设置后保护开关
    SwitchButton openSettingsSwitch;
    //开启系统设置后保护容器
    private View openSettingsBtn;

    SwitchButton antiUninstallSwitch;
    private View antiUninstallBtn;

    //延迟时间
    boolean delayEnabled;
    //延迟锁定开关
    SwitchButton delaySwitch;
    //延迟锁定开关布局
    private View delayBtnLayout;

    private int delayLevel;

    /**
     * Both stay null below API 8 or if init throws; onResume checks devicePolicyManager before
     * use.
     */
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;

    //delay
    //默认“5秒”
    int delayValue;
    //delay数值选择
    SeekBar delaySeekBar;
    private View mainDelayLayout;
    /**
     * Index i of this array pairs with delayValues[i] and with seek bar position
     * indexToProgress(i).
     */
    private int[] timeViewIds = new int[]{R.id.text_5s, R.id.text_15s, R.id.text_30s, R.id.text_1min, R.id.text_5min};

    /**
     * Hand-off slot read by TimeLabelClickListener's constructor; it is set just before each
     * listener is created.
     */
    int selectedIndex;

    /**
     * Must be at least timeViewIds.length, or progressToIndex divides by zero.
     */
    final int maxProgress = 40;
    private boolean firstOpen;
    //Keys
    LockConfig settingKeys;
    PrefsHelper prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateRootView(inflater);
        return rootView;
    }

    private void inflateRootView(LayoutInflater inflater) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_password_update, null);
            initFragment();
        }

        // A reused view may still be attached to the previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    private void initFragment() {
        Logger.log(tag, "onCreateFragment");

        // Order matters: initSettings supplies context, resources and firstOpen for bindViews, and
        // bindListeners needs the bound views.
        initSettings();
        bindViews();
        bindListeners();
    }

    private void initSettings() {
        context = getActivity();
        resources = getResources();

        settingKeys = LockConfig.getInstance();

        prefs = PrefsHelper.getInstance(context);
        protectEnabled = prefs.getBoolean(settingKeys.getProtectKey(), true);
        openSettingsEnabled = prefs.getBoolean(settingKeys.getOpenSettingsKey(), false);

        delayEnabled = prefs.getBoolean(settingKeys.getDelayEnabledKey(), false);
        delayLevel = prefs.getInt(settingKeys.getDelayLevelKey(), 0);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                adminComponent = new ComponentName(context, AntiUninstallReceiver.class);
                devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
        } catch (Exception e) {
            Logger.log(tag, "unsupport 2.1 or other modify rom");
        }

        lastBackPressTime = 0;

        // The flag is cleared at once, so the tips dialog in bindViews appears only on the first
        // init ever.
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        if (firstOpen) {
            prefs.putBoolean("isFirstOpen", false);
        }

    }

    private void bindViews() {
        //Menu
        View menuView = rootView.findViewById(R.id.btn_sliding_menu);
        menuView.setOnClickListener(new MenuClickListener(this));

        //Protect
        protectBtn = rootView.findViewById(R.id.protect_btn);
        protectSwitch = (SwitchButton) rootView.findViewById(R.id.protect);
        protectText = (TextView) rootView.findViewById(R.id.protect_text);

        //Anti-Uninstall
        antiUninstallBtn = rootView.findViewById(R.id.anti_uninstall_btn);
        antiUninstallSwitch = (SwitchButton) rootView.findViewById(R.id.anti_uninstall);

        //Open Settings
        openSettingsBtn = rootView.findViewById(R.id.open_settings_btn);
        openSettingsSwitch = (SwitchButton) rootView.findViewById(R.id.open_settings);

        //Delay
        delayBtnLayout = rootView.findViewById(R.id.delay_btn_layout);
        delaySwitch = (SwitchButton) rootView.findViewById(R.id.delay_settings);

        delaySeekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        mainDelayLayout = rootView.findViewById(R.id.main_delay_layout);

        LockChatActivity activity = (LockChatActivity) getActivity();
        if (firstOpen && !activity.isFinishing()) {
            // tips dialog shown on the first launch
            Dialog dialog = DialogHelper.createDialog(context, R.layout.dialog_program_tips);
            LinearLayout sureLayout = (LinearLayout) dialog.findViewById(R.id.surce_text_layout);
            // The dialog rides on the row's tag so DialogDismissListener can find and dismiss it.
            sureLayout.setTag(dialog);
            sureLayout.setOnClickListener(new DialogDismissListener(this));

            TextView tipsTitle = (TextView) dialog.findViewById(R.id.tips_text_tip);
            String tips = resources.getString(R.string.tips_use);
            tipsTitle.setText(Html.fromHtml(tips));

            TextView sureText = (TextView) dialog.findViewById(R.id.surce_text);
            sureLayout.setOnTouchListener(new DialogHelper.DialogTouchListener(context, sureText));
        }

    }

    final void showMenu() {

        if (getActivity() != null && getActivity() instanceof LockChatActivity) {
            LockChatActivity activity = (LockChatActivity) getActivity();
            activity.toggleSlidingMenu();
        }

    }

    private void bindListeners() {
        protectBtn.setOnClickListener(new ProtectClickListener(this));
        protectSwitch.setOnCheckedChangeListener(new ProtectSwitchListener(this));

        antiUninstallBtn.setOnClickListener(new AntiUninstallClickListener(this));
        antiUninstallSwitch.setOnCheckedChangeListener(new AntiUninstallSwitchListener(this));

        openSettingsBtn.setOnClickListener(new OpenSettingsClickListener(this));
        openSettingsSwitch.setOnCheckedChangeListener(new OpenSettingsSwitchListener(this));

        //delay
        updateDelayLayout();
        // The saved delay state is applied before DelaySwitchListener is attached, so restoring it
        // cannot reach that listener.
        delaySwitch.setState(delayEnabled);

        delayBtnLayout.setOnClickListener(new DelayBtnClickListener(this));
        delaySwitch.setOnCheckedChangeListener(new DelaySwitchListener(this));
        // setMax comes first so the restored progress is on the 0..40 scale. The seek bar listener
        // is attached only afterwards, so restoring the position saves and pushes nothing.
        delaySeekBar.setMax(maxProgress);
        delaySeekBar.setProgress(indexToProgress(delayLevel, maxProgress));
        delaySeekBar.setOnSeekBarChangeListener(new DelaySeekBarListener(this));

        // Each label gets its own listener carrying its index; for example, the fourth label
        // (index 3) moves the bar to 30.
        for (int i = 0; i < timeViewIds.length; i++) {
            TextView timeView = (TextView) rootView.findViewById(timeViewIds[i]);
            selectedIndex = i;
            timeView.setOnClickListener(new TimeLabelClickListener(this));
        }

        // Relies on the saved delayLevel being a valid label index; DelaySeekBarListener only
        // saves 0..4, as clamped by progressToIndex.
        delayValue = settingKeys.delayValues[delayLevel];
        highlightTimeLabel(delayLevel);
    }

    /**
     * Maps a level index to seek bar progress. The ends pin to 0 and maxProgress, and inner levels
     * are spaced maxProgress/(labels-1) apart, so with 40 and five labels the levels sit at 0, 10,
     * 20, 30, 40. Results out of range are clamped.
     */
    int indexToProgress(int value, int maxProgress) {
        int tempProgress;
        if (timeViewIds.length - 1 == value) {
            tempProgress = maxProgress;
        } else if (value == 0) {
            tempProgress = 0;
        } else {
            tempProgress = value * (maxProgress / (timeViewIds.length - 1));
        }
        if (tempProgress > maxProgress) {
            tempProgress = maxProgress;
        } else if (tempProgress < 0) {
            tempProgress = 0;
        }
        return tempProgress;
    }

    /**
     * The reverse mapping divides by maxProgress/labels (40/5 = 8), cutting the bar into bands:
     * 1-7 give 0, 8-15 give 1, 16-23 give 2, 24-31 give 3, 32-40 give 4. Each level's own position
     * maps back to that level, which lets the snap settle.
     */
    int progressToIndex(int tempProgress, int maxProgress) {
        int tempIndex = 0;
        if (tempProgress == 0) {
            tempIndex = 0;
        } else if (maxProgress == tempProgress) {
            tempIndex = timeViewIds.length - 1;
        } else {
            tempIndex = tempProgress / (maxProgress / timeViewIds.length);
        }
        if (tempIndex >= timeViewIds.length) {
            tempIndex = timeViewIds.length - 1;
        } else if (tempIndex < 0) {
            tempIndex = 0;
        }
        return tempIndex;
    }

    // change seek bar time label color
    void highlightTimeLabel(int index) {
        // Every label is reset to the normal color and size first, so only the given index stays
        // highlighted; the index must lie within timeViewIds.
        for (int i = 0; i < timeViewIds.length; i++) {
            TextView timeView = (TextView) rootView.findViewById(timeViewIds[i]);
            timeView.setTextColor(resources.getColor(R.color.main_text_tishi));
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.main_tishi_sp));
        }
        TextView selectedView = (TextView) rootView.findViewById(timeViewIds[index]);
        selectedView.setTextColor(resources.getColor(R.color.seek_bar_text_select));
        selectedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.seek_bar_text_select));
    }

    final void refreshProtectState() {
        updateLockService();
        updateProtectText();
    }

    /**
     * Takes the current admin state, not the desired one. An active admin is removed at once;
     * otherwise the system activation screen opens with an explanation, and onResume later reads
     * the result back. NO_HISTORY keeps that screen off the back stack once left. Nothing happens
     * when the needed manager or component is null.
     */
    void toggleDeviceAdmin(boolean isAdminActive) {
        try {
            if (isAdminActive) {
                if (devicePolicyManager != null)
                    devicePolicyManager.removeActiveAdmin(adminComponent);
            } else if (adminComponent != null) {
                // Activate device administration
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                String explanation = resources.getString(R.string.update_lock_device_text);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        } catch (Exception ex) {
            Logger.log(tag, "ex = " + ex.getMessage());
        }
    }

    private void updateLockService() {
        if (protectEnabled) {
            context.startService(new Intent(context, LockWechatService.class));
            if (serviceConnection != null) {
                serviceConnection.bindLockService();
            }
        } else {
            // Unbinding comes before stopService because Android does not destroy a service
            // created with BIND_AUTO_CREATE while a binding remains.
            if (serviceConnection != null) {
                serviceConnection.unbindLockService();
            }
            context.stopService(new Intent(context, LockWechatService.class));
        }
    }

    private void updateProtectText() {
        // The open-settings switch is usable only while protection is on.
        if (protectEnabled) {
            protectText.setText(R.string.text_protect_open);
            openSettingsSwitch.setEnabled(true);
        } else {
            protectText.setText(R.string.text_protect_colss);
            openSettingsSwitch.setEnabled(false);
        }

    }

    final void updateDelayLayout() {
        if (delayEnabled) {
            mainDelayLayout.setVisibility(View.VISIBLE);
        } else {
            mainDelayLayout.setVisibility(View.GONE);
        }
    }

    // returns true when the back press is consumed (first press within 2 seconds shows a hint)
    public boolean handleBackPress() {
        // A press more than 2000 ms after the last hint shows the hint and returns true; a press
        // within 2000 ms returns false so the caller can proceed. Example: after a hint at t, a
        // press at t+1500 returns false and a press at t+2500 hints again. A false return leaves
        // the timestamp unchanged.
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > 2000) {
            ToastUtil.show(context, R.string.back_up_pwd);
            lastBackPressTime = now;
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart(tag);

        // Service state is refreshed before the switches are synced. The anti-uninstall switch
        // follows the live admin state, which the system screen may have changed.
        refreshProtectState();
        protectSwitch.setState(protectEnabled);
        openSettingsSwitch.setState(openSettingsEnabled);
        if (devicePolicyManager != null) {
            antiUninstallSwitch.setState(devicePolicyManager.isAdminActive(adminComponent));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the binding only; the service itself is not stopped here.
        if (serviceConnection != null) {
            serviceConnection.unbindLockService();
        }
    }

    private LockServiceConnection serviceConnection = new LockServiceConnection();
    private class LockServiceConnection implements ServiceConnection {

        /**
         * Records whether bindService was issued, making bind and unbind idempotent; unbindService
         * on a connection that is not bound would throw.
         */
        private boolean bound = false;
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Arrives asynchronously after bindService, so lockService stays null for a while
            // after binding.
            lockService = ILockService.LockServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            lockService = null;
        }

        public void bindLockService() {
            if (!bound) {
                Intent intent = new Intent(context, LockWechatService.class);
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                // Set as soon as the bind is requested, not when the connection arrives.
                bound = true;
            }
        }

        public void unbindLockService() {
            if (bound) {
                context.unbindService(this);
                bound = false;
            }
        }
    }
}
