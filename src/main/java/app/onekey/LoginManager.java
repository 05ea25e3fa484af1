/*
 * Holds static state shared by the one-key login flow: the auth helper, an IWXAPI instance, and
 * the loading dialog and timeout timer that other classes set and clear.
 */
package app.onekey;

import android.os.CountDownTimer;

import app.dialog.LoadingDialog;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class LoginManager {

    public static final String TAG = LoginManager.class.getSimpleName();

    public static PhoneNumberAuthHelper authHelper;
    public static IWXAPI wxApi;

    public static LoadingDialog loadingDialog;
    public static CountDownTimer timer;
    
    /**
     * Can be called when neither object is set or the dialog is already hidden. The timer is
     * cancelled but stays in its field.
     */
    public static void dismissLoadingAndTimer() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    public interface LoginCallback {
    }
}
