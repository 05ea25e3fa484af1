/*
 * Checks the WeChat login path. Without WeChat installed, the bridge answers the page's callBack
 * with an empty code. An answer delivered through WXEntryActivity reaches the page as callBack,
 * carrying the code on success and nothing otherwise. The activity's code receiver is unregistered
 * on destroy. answer builds the intent the way WeChat delivers a SendAuth response, with a
 * checksum computed by the SDK's own routine.
 */
package com.valvobex.shellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valvobex.wz.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    @Rule
    public final LaunchedApp app = new LaunchedApp();

    @Test
    public void withoutWeChatTheLoginCallsBackEmpty() {
        AppHarness.bridge(app.controller.get()).wxLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric has no WeChat installed, so the login gives up at once with an empty code.
        assertEquals("javascript:callBack('')", AppHarness.lastUrl(app.controller.get()));
    }

    @Test
    public void weChatAnswerReachesThePage() {
        answer("abc", BaseResp.ErrCode.ERR_OK);
        assertEquals("javascript:callBack('abc')", AppHarness.lastUrl(app.controller.get()));
        // A denied answer carries the same code, yet the page gets an empty string, so only ERR_OK
        // passes the code through.
        answer("abc", BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("javascript:callBack('')", AppHarness.lastUrl(app.controller.get()));
    }

    @Test
    public void destroyedActivityLeavesNoReceiver() throws Exception {
        MainActivity.WxCodeReceiver receiver = app.controller.get().receiver;
        app.controller.pause().stop().destroy();
        // LocalBroadcastManager keeps registrations in a private map keyed by receiver and offers
        // no public query, so the map is read by reflection.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app.controller.get()))).containsKey(receiver));
    }

    /** WXEntryActivity started as WeChat starts it with its answer to the SendAuth request. */
    private void answer(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // Writes the response fields into the extras under the keys the SDK reads them back from.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(app.controller.get(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // setup runs create through resume, so the entry activity handles the intent immediately.
        // Idling then runs whatever it posted to the main looper.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
