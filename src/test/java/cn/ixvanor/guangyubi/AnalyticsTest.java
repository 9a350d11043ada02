/*
 * Robolectric tests of the analytics session cycle. Each test resets singletons, starts a
 * StubServer and builds a plain Activity, then drives AnalyticsUtil through onResume and onPause
 * while moving the shadowed system clock. A resume after more than ten seconds away ends the old
 * session and uploads it, with the stored events, to the server. The tests then check what the
 * server received, the session JSON held by JsonUtils, the EventDao rows and the session id in
 * PreferencesHelper.
 */
package cn.ixvanor.guangyubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.net.ConnectivityManager;

import cn.ixvanor.guangyubi.dao.EventDao;
import cn.ixvanor.guangyubi.util.JsonUtils;
import cn.ixvanor.guangyubi.util.PreferencesHelper;
import cn.ixvanor.guangyubi.util.UserDateReport;
import support.TestSupport;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Reset first so that no session id or stored data from an earlier test is seen.
		TestSupport.resetSingletons();
		server = StubServer.start();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A stretch of use: resume, run for some seconds, pause. */
	private void use(long seconds) {
		AnalyticsUtil.onResume(activity);
		// Sessions are timed on this shadowed clock, so 30 seconds advanced here becomes a
		// sessionDuration of 30000 in the upload.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		AnalyticsUtil.onPause(activity);
	}

	private void awayThenResume(long millis) throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		AnalyticsUtil.onResume(activity);
		// The upload runs on UserDateReport threads; joining them means the server lists and the
		// local stores are final before any assertion reads them.
		TestSupport.joinThreadsOf(UserDateReport.class);
	}

	private String sessionFile() {
		return JsonUtils.getInstance(activity).getSessionJson();
	}

	@Test
	public void endedSessionAndEventsAreUploadedThenCleared() throws Exception {
		AnalyticsUtil.onResume(activity);
		String firstSession = PreferencesHelper.getInstance(activity).getSessionID();
		AnalyticsUtil.analyticsDownload(activity, "英雄联盟");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		AnalyticsUtil.onPause(activity);

		// 11000 ms is past the ten-second limit, so this resume ends the first session and uploads
		// it with the download event.
		awayThenResume(11000);

		assertEquals(1, server.sessions.size());
		JsonObject session = server.sessions.get(0);
		assertEquals(firstSession, session.get("sessionId").getAsString());
		assertEquals(30000, session.get("sessionDuration").getAsLong());
		assertEquals("official", session.getAsJsonObject("deviceInfo").get("channel").getAsString());
		assertEquals(1, server.events.size());
		JsonObject event = server.events.get(0);
		assertEquals("download", event.get("name").getAsString());
		assertEquals("英雄联盟", event.getAsJsonObject("value").get("应用名称").getAsString());
		// Once the upload succeeds, the session JSON is emptied, the event table is cleared and a
		// new session id is issued.
		assertEquals("", sessionFile());
		assertTrue(new EventDao(activity).queryAll().isEmpty());
		assertNotEquals(firstSession, PreferencesHelper.getInstance(activity).getSessionID());
		assertEquals(Log.INFO, ShadowLog.getLogsForTag("JalveRoAgent").get(0).type);
	}

	@Test
	public void newSessionOnlyAfterMoreThanTenSeconds() throws Exception {
		use(5);
		String session = PreferencesHelper.getInstance(activity).getSessionID();
		AnalyticsUtil.onPause(activity);
		// Exactly 10000 ms away keeps the session, while 10001 ms below ends it, so a new session
		// needs strictly more than ten seconds away.
		awayThenResume(10000);
		assertEquals(session, PreferencesHelper.getInstance(activity).getSessionID());
		AnalyticsUtil.onPause(activity);
		awayThenResume(10001);
		assertNotEquals(session, PreferencesHelper.getInstance(activity).getSessionID());
		// Only the session ended by the 10001 ms gap reaches the server.
		assertEquals(1, server.sessions.size());
	}

	@Test
	public void failedUploadKeepsSessionsAndEventsForTheNextTry() throws Exception {
		use(5);
		AnalyticsUtil.analyticsFragment(activity, "RankFragment");
		// With the server stopped the upload fails, so the session JSON and the fragment event
		// must still be stored afterwards.
		server.stop();
		awayThenResume(20000);
		assertTrue(sessionFile().contains("sessionId"));
		assertEquals(1, new EventDao(activity).queryAll().size());

		// A fresh server then receives both the session kept from the failed try and the one just
		// ended, which makes two.
		server = StubServer.start();
		AnalyticsUtil.onPause(activity);
		awayThenResume(20000);
		assertEquals(2, server.sessions.size());
		assertEquals("fragment", server.events.get(0).get("name").getAsString());
		assertEquals("", sessionFile());
	}

	@Test
	public void offlineResumeSavesTheSessionWithoutUploading() throws Exception {
		use(5);
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// With no active network the resume stores the ended session but sends nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		awayThenResume(20000);
		assertTrue(server.sessions.isEmpty());
		assertTrue(sessionFile().contains("sessionId"));
	}
}
