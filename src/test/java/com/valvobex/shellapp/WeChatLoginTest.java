package com.valvobex.shellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valvobex.wz.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import c.a.a.b.c_2;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private HttpServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void launch() throws Exception {
        server = AppHarness.startServer();
        controller = AppHarness.launch();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void withoutWeChatTheLoginCallsBackEmpty() {
        AppHarness.bridge(controller.get()).wxLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:callBack('')", AppHarness.lastUrl(controller.get()));
    }

    @Test
    public void weChatAnswerReachesThePage() {
        answer("abc", BaseResp.ErrCode.ERR_OK);
        assertEquals("javascript:callBack('abc')", AppHarness.lastUrl(controller.get()));
        answer("abc", BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("javascript:callBack('')", AppHarness.lastUrl(controller.get()));
    }

    @Test
    public void destroyedActivityLeavesNoReceiver() {
        MainActivity.WxCodeReceiver receiver = controller.get().receiver;
        controller.pause().stop().destroy();
        c_2 manager = c_2.a(controller.get());
        assertFalse(manager.d.containsKey(receiver));
        for (ArrayList<c_2.c_3> records : manager.e.values()) {
            for (c_2.c_3 record : records) {
                assertFalse(record.b == receiver);
            }
        }
    }

    /** WXEntryActivity started as WeChat starts it with its answer to the SendAuth request. */
    private void answer(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(controller.get(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
