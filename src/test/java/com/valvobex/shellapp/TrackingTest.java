/*
 * Checks that events posted by the page through trackEvent reach the tracking SDK. The SDK is
 * observed through INFO log lines whose tag starts with KS_LOG. The tracker singleton's
 * initialized flag is reset before each test, so a test's first event logs a fresh start line with
 * the app id, name and channel. The page sends URL-encoded JSON whose evenType picks the event. A
 * pause reports the stay, malformed input is only logged, and a missing plugin path turns
 * reporting off.
 */
package com.valvobex.shellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import app.device.SdkHelper;
import app.onekey.EventReporter;
import tracking.core.GameDurationStore;
import tracking.core.Tracker;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Rule
    public final LaunchedApp app = new LaunchedApp();

    @Before
    public void resetTracker() {
        // Without this, a tracker started in an earlier test would skip its start log, and the
        // count of start lines would be zero.
        Tracker.Holder.INSTANCE.tracker.initialized = false;
    }

    @Test
    public void pageEventsReachTheTrackerWithTheirFields() throws Exception {
        track("{\"evenType\":1}");
        track("{\"evenType\":1}");
        track("{\"evenType\":2}");
        track("{\"evenType\":4,\"productPrice\":600}");
        track("{\"evenType\":5,\"roleName\":\"Hero\"}");
        track("{\"evenType\":6,\"roleLevel\":12}");
        List<String> logs = trackerLogs();
        // Six events give exactly one start line, while each type-1 event logs its own
        // EVENT_ACTIVE.
        assertEquals(1, logs.stream().filter(log -> log.startsWith("start appId=wz-ks-app appName=wz channelId=2001")).count());
        assertEquals(2, logs.stream().filter(log -> log.startsWith("track EVENT_ACTIVE")).count());
        // The last four lines come from event types 2, 4, 5 and 6, in that order.
        List<String> tracked = logs.subList(logs.size() - 4, logs.size());
        assertEquals("track EVENT_REGISTER roleName=null roleLevel=0 price=0.0 duration=0", tracked.get(0));
        // A productPrice of 600 logs as price=6.0: the price is divided by 100.
        assertEquals("track EVENT_PAY roleName=null roleLevel=0 price=6.0 duration=0", tracked.get(1));
        // Each event carries only its own field, and the rest log their defaults (null, 0, 0.0).
        assertEquals("track EVENT_GAME_CREATE_ROLE roleName=Hero roleLevel=0 price=0.0 duration=0", tracked.get(2));
        assertEquals("track EVENT_GAME_UPGRADE_ROLE roleName=null roleLevel=12 price=0.0 duration=0", tracked.get(3));
    }

    @Test
    public void pauseTracksAStayOfThreeSecondsOrMore() throws Exception {
        track("{\"evenType\":1}");
        app.controller.pause();
        // A pause right after the first event reports nothing, because the stay is under three
        // seconds.
        assertFalse(trackerLogs().stream().anyMatch(log -> log.contains("DURATION")));
        app.controller.resume();
        // the resume's record, made three seconds older
        GameDurationStore.resumeTimes.computeIfPresent(MainActivity.class.getName(), (page, time) -> time - 3000);
        app.controller.pause();
        // The duration is in milliseconds: the 3000 added above plus the few ms the test takes, so
        // it reads 30 followed by two digits.
        assertTrue(trackerLogs().get(trackerLogs().size() - 1)
                .matches("track EVENT_GAME_REPORT_DURATION roleName=null roleLevel=0 price=0.0 duration=30\\d\\d"));
    }

    @Test
    public void badEventsAreLoggedAndNothingThrows() throws Exception {
        // Malformed JSON, and JSON without an evenType, each log one "trackEvent exception" and
        // throw nothing.
        AppHarness.bridge(app.controller.get()).trackEvent("{not json");
        track("{\"roleName\":\"Hero\"}");
        assertEquals(2, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("trackEvent exception")).count());
    }

    @Test
    public void withoutAPluginPathEventsAreDropped() throws Exception {
        AppHarness.setMetaData("ADT_PLUGIN_PATH", null);
        // With the meta-data cleared, rerunning onCreate leaves no listener, so the later event
        // logs nothing at all, not even a start line.
        RuntimeEnvironment.getApplication().onCreate();
        assertNull(EventReporter.eventListener);
        track("{\"evenType\":2}");
        assertEquals(0, trackerLogs().size());
    }

    @Test
    public void oaidSdkProbesAnswerFalseWithoutTheSdk() {
        // The probe classes fail to load without the MSA SDK classes, and both checks must answer
        // false rather than throw.
        assertFalse(SdkHelper.isOaid25Supported());
        assertFalse(SdkHelper.isOaid29Supported());
    }

    private void track(String json) throws Exception {
        // Encoded as the page sends it, so trackEvent must decode before parsing.
        AppHarness.bridge(app.controller.get()).trackEvent(URLEncoder.encode(json, "UTF-8"));
    }

    private static List<String> trackerLogs() {
        return ShadowLog.getLogs().stream().filter(log -> log.type == android.util.Log.INFO && log.tag.startsWith("KS_LOG"))
                .map(log -> log.msg).collect(Collectors.toList());
    }
}
