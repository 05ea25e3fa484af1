/*
 * Supplies the custom view used on the auth page. Clicking the tv_other_login text closes the
 * login page through the shared auth helper. When the view is created, the icon container is
 * pushed down by 145dp converted to pixels.
 */
package app.onekey;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.valvobex.shellapp.AuthCallbackImpl;

import app.device.SdkHelper;
import app.onekey.LoginManager.LoginCallback;

import java.util.Objects;

public final class OtherLoginViewDelegate extends AbstractPnsViewDelegate {

    public final Activity activity;
    public final LoginCallback callback;

    public OtherLoginViewDelegate(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onViewCreated(View view) {
        TextView tvOtherLogin = (TextView) findViewById(SdkHelper.getResourceId(activity, "id", "tv_other_login"));
        tvOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginManager.authHelper must be set before this click can happen.
                LoginManager.authHelper.quitLoginPage();
                Objects.requireNonNull((AuthCallbackImpl) callback);
            }
        });

        // 动态修改组件
        // 145dp 转为 px
        Context context = getContext();
        // Converts dp to px with rounding. At density 2.0, 145 * 2.0 + 0.5 = 290.5, which is cast
        // to 290. At density 1.5, 217.5 + 0.5 gives 218.
        int marginTop = (int) (145.0F * context.getResources().getDisplayMetrics().density + 0.5F);
        // The cast needs container_icon's parent to be a RelativeLayout; any other parent gives a
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(SdkHelper.getResourceId(activity, "id", "container_icon")).getLayoutParams();
        layoutParams.topMargin = marginTop;
    }
}
