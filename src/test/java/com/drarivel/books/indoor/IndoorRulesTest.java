package com.drarivel.books.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.solbetia.indoorlibrary.RangingActivity;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Position from the ranged beacons the page placed, the test-position steps (both stop when the map closes), and the speech-data retry. */
@RunWith(RobolectricTestRunner.class)
public class IndoorRulesTest {

	@Test
	public void positionIsSignalWeightedMeanOfMatchedBeacons() throws Exception {
		TestSupport.server();
		final RangingActivity a = Indoor.open(new Intent().putExtra("function", 1).putExtra("id", "1301"));
		Indoor.js(a, "JSJava", "getUUIDPos", "[{\"SSID\":\"FDA5_1_1\",\"POS\":\"100 200\",\"FloorNumber\":\"3\",\"BuildingId\":\"B1\",\"FloorId\":\"F3\"},"
				+ "{\"SSID\":\"FDA5_1_2\",\"POS\":\"300 400\",\"FloorNumber\":\"2\",\"BuildingId\":\"B1\",\"FloorId\":\"F2\"}]");
		// one ranging cycle: both placed beacons (ids in any case, one seen twice) and a stranger
		BeaconManager.getInstanceForApplication(a).rangedBeacons(Arrays.asList(new Beacon("fda5", "1", "1", -60),
				new Beacon("FDA5", "1", "2", -80), new Beacon("fda5", "1", "1", -61), new Beacon("0000", "9", "9", -40)));
		// Positions are worked out on a timer thread and posted, so the test waits for them.
		TestSupport.waitFor(() -> Indoor.url(a).startsWith("javascript:setRealPos("));
		// Takes the comma-separated arguments from inside the last brackets.
		String[] p = Indoor.url(a).replaceAll(".*\\((.*)\\)", "$1").split(",");
		// weights (100 + rssi - (50 + weakest/2))^2: 30^2 and 10^2, so 0.9 and 0.1 around the mean (200,300)
		assertEquals(120.0, Double.parseDouble(p[0]), 1e-6);
		assertEquals(220.0, Double.parseDouble(p[1]), 1e-6);
		// the floor is the nearest (strongest) placed beacon's
		assertEquals("3,B1,F3", p[2] + "," + p[3] + "," + p[4]);

		// only strangers in range (once the timer's run, which clears what it read, is over): the page is told the strongest one
		Thread.sleep(200);
		BeaconManager.getInstanceForApplication(a).rangedBeacons(Arrays.asList(new Beacon("0000", "9", "8", -70),
				new Beacon("0000", "9", "9", -40)));
		TestSupport.waitFor(() -> Indoor.url(a).startsWith("javascript:setMaxUUID("));
		// Strangers are named id1_id2_id3. The one at -40 beats the one at -70.
		assertEquals("javascript:setMaxUUID(\"0000_9_9\")", Indoor.url(a));
	}

	@Test
	public void closedMapNoLongerPositions() throws Exception {
		TestSupport.server();
		ActivityController<RangingActivity> c = Indoor.start(new Intent().putExtra("function", 1).putExtra("id", "1301"));
		final RangingActivity a = c.get();
		Indoor.js(a, "JSJava", "getUUIDPos", "[{\"SSID\":\"FDA5_1_1\",\"POS\":\"100 200\",\"FloorNumber\":\"3\",\"BuildingId\":\"B1\",\"FloorId\":\"F3\"}]");
		BeaconManager.getInstanceForApplication(a).rangedBeacons(Arrays.asList(new Beacon("FDA5", "1", "1", -60)));
		TestSupport.waitFor(() -> Indoor.url(a).startsWith("javascript:setRealPos("));
		Thread.sleep(200); // the timer's run is over; its next comes 2 s later
		// Starts the test-position steps, which would move x on every 2 s period.
		a.findViewById(R.id.tjs).performClick();
		// beacons seen just before the map is closed, and the test steps under way
		BeaconManager.getInstanceForApplication(a).rangedBeacons(Arrays.asList(new Beacon("FDA5", "1", "1", -60)));
		c.pause().stop().destroy();
		// Longer than the 2 s period, so a run would have happened had the timers not been
		// stopped.
		Thread.sleep(2500);
		TestSupport.idleFor(2000);
		// Still the first test step: neither the late beacons nor further steps reached the page
		// after closing.
		assertEquals("javascript:setRealPos(500,500,3,4,3)", Indoor.url(a));
	}

	@Test
	public void testPositionButtonStepsEveryPeriod() {
		TestSupport.server();
		RangingActivity a = Indoor.open(new Intent().putExtra("function", 1).putExtra("id", "1301"));
		a.findViewById(R.id.tjs).performClick();
		assertEquals("javascript:setRealPos(500,500,3,4,3)", Indoor.url(a));
		TestSupport.idleFor(2000);
		// Each 2 s step moves x by 50: 500, then 550.
		assertEquals("javascript:setRealPos(550,500,3,4,3)", Indoor.url(a));
	}

	@Test
	public void speechDataRetryRunsTheCheckAgain() {
		TestSupport.server();
		RangingActivity a = Indoor.open(new Intent().putExtra("function", 1).putExtra("id", "1301"));
		Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
		// Missing speech data brings up the error dialog instead of setting up speech.
		shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, null);
		AlertDialog bad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("语音数据错误", shadowOf(bad).getTitle().toString());
		Indoor.click(bad, DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		// The positive button opens the system speech settings for a result.
		assertEquals("com.android.settings.TTS_SETTINGS", settings.intent.getAction());
		// back from the speech settings: the data check runs again
		shadowOf(a).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
		// Any result from the settings, even cancelled, starts the data check again.
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
	}
}
