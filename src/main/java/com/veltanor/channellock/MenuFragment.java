/*
 * Runs the sliding menu. Each menu row click records an analytics event, builds a new screen
 * fragment for that row, and hands it to the host LockChatActivity to swap in. The view is
 * inflated once and reused, and setup runs only on that first inflation, including the helper that
 * supplies the feedback screen.
 */
package com.veltanor.channellock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.channellock.advertisement.MenuHelper;
import com.veltanor.utils.Logger;

public class MenuFragment extends Fragment implements View.OnClickListener {

    private Context context;
    /**
     * Built on the application context and initialized once in initContext; it supplies the
     * feedback fragment.
     */
    private MenuHelper menuHelper;
    final private String tag = "FragmentMenu";

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createRootView(inflater);
        return rootView;
    }

    private void createRootView(LayoutInflater inflater) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_sliding_view, null);
            setupFragment();
        }

        // A reused view may still sit in its old container, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    private void setupFragment() {
        Logger.log(tag, "onCreateFragment");

        initContext();

        bindMenuClicks();
    }

    private void initContext() {
        context = getActivity();
        menuHelper = new MenuHelper(context.getApplicationContext());
        menuHelper.init();
    }

    /**
     * Registers this fragment as the click handler for all five menu rows; onClick tells them
     * apart by view id.
     */
    private void bindMenuClicks() {
        //Menu
        rootView.findViewById(R.id.layout_menu_lock).setOnClickListener(this);
        rootView.findViewById(R.id.layout_menu_setup).setOnClickListener(this);
        rootView.findViewById(R.id.layout_menu_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.layout_menu_about).setOnClickListener(this);
        rootView.findViewById(R.id.layout_menu_collapse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click creates a fresh fragment instance; an unmatched id leaves it null, and null
        // is still passed to showFragment.
        Fragment fragment = null;
        switch (v.getId()) {
            case R.id.layout_menu_lock:
                EventTracker.getInstance(context).track(34);
                fragment = new LockChatFragment();
                break;
            case R.id.layout_menu_setup:
                EventTracker.getInstance(context).track(35);
                fragment = new SettingFragment();
                break;
            case R.id.layout_menu_collapse:
                EventTracker.getInstance(context).track(36);
                fragment = new CollapseFragment();
                break;
            case R.id.layout_menu_feedback:
                // prepareFeedback must run before getFeedbackFragment asks the helper for the
                // screen.
                menuHelper.prepareFeedback();
                EventTracker.getInstance(context).track(37);
                fragment = menuHelper.getFeedbackFragment();
                break;
            case R.id.layout_menu_about:
                EventTracker.getInstance(context).track(38);
                fragment = new AboutFragment();
                break;

            default:
                break;
        }

        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // Only a LockChatActivity host can switch screens; with any other host, or when detached,
        // the click has no effect beyond the recorded event.
        if (getActivity() != null && getActivity() instanceof LockChatActivity) {
            LockChatActivity activity = (LockChatActivity) getActivity();
            activity.switchFragment(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for this screen, paired with onPageEnd in onPause.
        com.umeng.analytics.MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(tag);
    }
}
