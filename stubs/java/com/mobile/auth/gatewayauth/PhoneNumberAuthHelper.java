package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the phone-number auth SDK, a sign-in service that carriers' networks back. Its
 * environment is always available; its auth page is a dialog with the registered layout above a
 * login button, and the button answers a new random token.
 */
public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig;
    private Dialog page;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    public void checkEnvAvailable(int type) {
        listener.onTokenSuccess(result("600024", "", null));
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void getLoginToken(Context context, int timeout) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (xmlConfig != null) {
            View view = LayoutInflater.from(context).inflate(xmlConfig.layoutId, content, false);
            content.addView(view);
            xmlConfig.delegate.setRootView(view);
            xmlConfig.delegate.onViewCreated(view);
        }
        Button loginButton = new Button(context);
        content.addView(loginButton);
        if (uiConfig != null) {
            loginButton.setText(uiConfig.logBtnText);
            setBackground(loginButton, uiConfig.logBtnBackgroundPath);
            setBackground(content, uiConfig.pageBackgroundPath);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTokenSuccess(result("600000", "", UUID.randomUUID().toString()));
            }
        });

        page = new Dialog(context);
        page.setContentView(content);
        page.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onTokenFailed(result("700000", "user cancelled", null));
            }
        });
        page.show();
        listener.onTokenSuccess(result("600001", "", null));
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    private static void setBackground(View view, String drawableName) {
        Context context = view.getContext();
        int id = context.getResources().getIdentifier(String.valueOf(drawableName), "drawable", context.getPackageName());
        if (id != 0) {
            view.setBackgroundResource(id);
        }
    }

    private static String result(String code, String msg, String token) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).putOpt("token", token).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
