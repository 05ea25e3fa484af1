/*
 * A countdown that ends a login attempt that takes too long. Its ticks do nothing. When it
 * finishes, it hides the shared loading dialog, cancels the shared timer and shows a time-out
 * toast on the given activity.
 */
package app.onekey;

import android.app.Activity;
import android.os.CountDownTimer;

import app.device.SdkHelper;
import app.net.ShellUtils;

public final class LoginTimeoutTimer extends CountDownTimer {
    public final Activity activity;

    public LoginTimeoutTimer(long millisInFuture, long countDownInterval, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        LoginManager.dismissLoadingAndTimer();
        ShellUtils.showToast(activity, SdkHelper.getResourceString(activity, "http_time_out"), false, true);
    }
}
