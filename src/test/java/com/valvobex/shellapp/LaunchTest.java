/*
 * End-to-end Robolectric tests of app start. They cover the launcher activity against a local init
 * server, a DOMAIN that refuses connections, and a server that answers with text that is not JSON.
 * They also cover a cancelled HttpTask and a sign channel read from a built APK signing block. In
 * the HttpTask tests the callback writes into the failure array, and the @After hook stops
 * whichever server a test started.
 */
package com.valvobex.shellapp;

import static com.valvobex.shellapp.AppHarness.GAME_URL;
import static com.valvobex.shellapp.AppHarness.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.valvobex.wz.kuaishou.KSAdTracking;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.device.SdkHelper;
import app.net.HttpTask;
import app.net.ResponseCallback;
import app.net.ShellLogger;
import app.net.ShellUtils;
import app.net.SignatureUtils;
import app.onekey.EventReporter;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private HttpServer server;
    /**
     * Slot 0 holds "success" or the failure code, and slot 1 the failure message; both stay null
     * if no callback runs.
     */
    private final Object[] failure = new Object[2];

    @After
    public void stopServer() {
        // Tests that never start a server leave it null.
        if (server != null) server.stop(0);
    }

    @Test
    public void appStartsFirstThenTheLauncherLoadsTheGamePage() throws Exception {
        assertTrue(ShellLogger.enabled);
        assertTrue(EventReporter.eventListener instanceof KSAdTracking);
        server = AppHarness.startServer();
        MainActivity activity = AppHarness.launch().get();
        assertEquals(GAME_URL, lastUrl(activity));
        assertEquals(View.VISIBLE, activity.containerLayout.getVisibility());
        // The init reply's phone auth key ends up in the shell_app preferences.
        assertEquals("phone-auth-key-for-tests", ShellUtils.getPref(activity, "aliPhoneAuthKey", ""));
    }

    @Test
    public void serverDownShowsTheRetryViewAfterThreeTriesAndRetryLoadsTheGame() throws Exception {
        // Binding a socket and then closing it leaves a port with nothing listening, so
        // connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppHarness.setMetaData("DOMAIN", "http://127.0.0.1:" + closed.getLocalPort());
        }
        MainActivity activity = AppHarness.launch().get();
        assertEquals(View.VISIBLE, activity.bgLayout.getVisibility());
        assertEquals(View.GONE, activity.containerLayout.getVisibility());
        // Three log lines mentioning RequestCount show that the init request was tried three times
        // before the retry view appeared.
        assertEquals(3, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("RequestCount")).count());
        // No game page is created, since init never succeeded.
        assertNull(activity.webView);

        server = AppHarness.startServer();
        // The retry button sends the init request again, this time to a running server.
        activity.requestButton.performClick();
        AppHarness.await(() -> activity.webView != null);
        assertEquals(View.GONE, activity.bgLayout.getVisibility());
        assertEquals(GAME_URL, lastUrl(activity));
    }

    @Test
    public void replyThatIsNotJsonFailsWithHttpError() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Declares exactly 8 bytes, the length of "not json". The status is 200, so the
            // failure can only come from reading the reply.
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("not json".getBytes());
            exchange.close();
        });
        server.start();
        AppHarness.setMetaData("DOMAIN", "http://127.0.0.1:" + server.getAddress().getPort());
        HttpTask task = newTask();
        // Waits up to 10 s for the background work; the callback is posted to the main looper,
        // which the next line runs.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/user/wz/init").get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, failure[0]);
        // An unreadable reply is reported as code -1 with the http_error string.
        assertEquals(SdkHelper.getResourceString(task.context, "http_error"), failure[1]);
    }

    @Test
    public void cancelledTaskCallsNothing() throws Exception {
        HttpTask task = newTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/user/wz/init");
        // Cancelled right after it is queued, whether or not it has started running.
        task.cancel(true);
        AppHarness.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The task's callback is null after the cancel, and the failure array shows that no
        // callback ran.
        assertNull(task.callback);
        assertNull(failure[0]);
    }

    @Test
    public void signChannelIsReadFromTheApkSigningBlockAndSentAtLaunch() throws Exception {
        // With 64 zero bytes before the central directory the footer magic doesn't match, so the
        // result is null.
        assertNull(signChannel(new byte[64]));
        byte[] channel = "3001".getBytes();
        // size counts the pair (8-byte length, 4-byte id, 4 channel bytes) plus the 24-byte
        // footer: 12+4+24=40. The leading size field is not counted, so the buffer is 48 bytes.
        long size = 12 + channel.length + 24;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        // Layout: the leading size, the pair length 4+4=8, the id and the channel bytes, the
        // trailing size, then the 16-byte magic.
        block.putLong(size).putLong(4 + channel.length).putInt(SignatureUtils.CHANNEL_ID).put(channel)
                .putLong(size).put("APK Sig Block 42".getBytes());
        assertEquals("3001", signChannel(block.array()));
        server = AppHarness.startServer();
        // sourceDir still points at the last temp APK, so the launched activity reads 3001 as its
        // sub-channel.
        assertEquals("3001", AppHarness.launch().get().subChannelId);
    }

    /** The sign channel of an APK made of these bytes and its end of central directory. */
    private static String signChannel(byte[] beforeCentralDirectory) throws Exception {
        ByteBuffer apk = ByteBuffer.allocate(beforeCentralDirectory.length + 22).order(ByteOrder.LITTLE_ENDIAN);
        // A 22-byte end of central directory: the signature, 8 bytes of counts, a 4-byte size, the
        // offset at byte 16 pointing just past the given bytes, and a zero comment length.
        apk.put(beforeCentralDirectory).putInt(0x06054b50).putLong(0).putInt(0).putInt(beforeCentralDirectory.length).putShort((short) 0);
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), apk.array());
        // getSignChannel reads the file at sourceDir, so redirecting it to the temp file is all
        // the setup it needs.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = file.getPath();
        return SignatureUtils.getSignChannel(RuntimeEnvironment.getApplication());
    }

    private HttpTask newTask() {
        HttpTask task = new HttpTask(RuntimeEnvironment.getApplication());
        task.params = new HashMap<>();
        // Each outcome lands in failure: success marks slot 0, and a failure stores its code and
        // message.
        task.callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                failure[0] = "success";
            }

            @Override
            public void onFailure(int code, String msg) {
                failure[0] = code;
                failure[1] = msg;
            }
        };
        return task;
    }
}
