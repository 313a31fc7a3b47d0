/*
 * Handles the four digit buttons on FigPrintActivity. Each accepted press appends its digit, and
 * when inputCode reaches four characters it is compared with savedCode. In setting mode, a match
 * stores the code and the fingerprint lock type in prefs, notifies the lock change and finishes
 * set-up. Outside setting mode, a match opens the main screen or returns a result.
 */
package com.veltanor.channellock;

import android.view.View;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.ToastUtil;

class FigPrintKeyListener implements View.OnClickListener {
    final FigPrintActivity activity;

    @Override
    public void onClick(View view) {
        // Presses count only when the view's Boolean tag is false.
        if(!(Boolean) view.getTag()) {
            switch(view.getId()) {
            case R.id.btn_1:
                activity.appendDigit("1");
                break;

            case R.id.btn_2:
                activity.appendDigit("2");
                break;

            case R.id.btn_3:
                activity.appendDigit("3");
                break;

            case R.id.btn_4:
                activity.appendDigit("4");
                break;
            }
            if(activity.inputCode.length() == 4) {
                if(activity.savedCode.equals(activity.inputCode)) {
                    if(activity.settingMode) {
                        ToastUtil.show(activity.context, R.string.fp_open);
                        activity.prefs.putString(LockConfig.fingerprintCodeKey(), activity.inputCode);
                        activity.prefs.putInt(LockConfig.getInstance().lockTypeKey(), LockConfig.getInstance().fingerprintLockType);
                        DialogHelper.notifyLockChanged(activity.context);
                        activity.finishSetup();
                    } else
                    if(!activity.startedForResult)
                        activity.openMain();
                    else
                        activity.returnResult();
                } else
                if(activity.settingMode)
                    ToastUtil.show(activity.context, R.string.fp_no_open);
                // This is reached after every four-digit attempt, whether it matched or not, so
                // the next press starts a fresh code.
                activity.inputCode = "";
                activity.refreshIndicators();
            }
        }
    }

    FigPrintKeyListener(FigPrintActivity activity) {
        this.activity = activity;
    }
}
