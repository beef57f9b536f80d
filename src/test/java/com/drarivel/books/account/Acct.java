package com.drarivel.books.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.MySettingActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Small helpers shared by the account tests. */
final class Acct {
	private Acct() {
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the toast it gives (now, or once the server answers). */
	static String tap(final Activity a, int id) {
		// Cleared first, so a toast from an earlier tap cannot end the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Also waits for the activity's field named progressDialog to be null, so a request still
		// running is not taken as done. The activity must have a field of that name.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null
						&& ReflectionHelpers.getField(a, "progressDialog") == null;
			}
		});
		return TestSupport.toast();
	}

	/** Taps "get code" and waits until the gateway's reply is handled; returns the SMS text sent. */
	static String getCode(final Activity a, int id, String phone) {
		a.findViewById(id).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the dialog is waited on; no toast is required.
				return ReflectionHelpers.getField(a, "progressDialog") == null;
			}
		});
		// Null when no SMS went to this phone, as the register test expects.
		return StubServer.lastSms(phone);
	}

	/** The server's record of the member with this phone. */
	static JsonObject member(String mobile) {
		// Returns the first member with this mobile, or null when none matches.
		for (JsonElement e : StubServer.start().data().getAsJsonArray("members")) {
			if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Settings screen opened from the My tab of the main screen. */
	static MySettingActivity settings(MainActivity main) {
		main.findViewById(R.id.rb_my).performClick();
		main.findViewById(R.id.rela_user_setting).performClick();
		// Robolectric records the start instead of launching, so the intent is replayed into a new
		// settings screen.
		Intent i = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(MySettingActivity.class, i).setup().get();
	}

	/** Opens a row of the settings' password dialog; returns the started intent. */
	static Intent passwordRow(MySettingActivity s, int row) {
		s.findViewById(R.id.modification_passward).performClick();
		// The latest dialog must be the one the tap just opened.
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	/** An incoming SMS as the phone delivers it (GSM SMS-DELIVER PDU, UCS-2 text). */
	static void deliverSms(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0);
		o.write(0x04);
		// The address length counts digits, not bytes: 11 for an 11-digit phone.
		o.write(from.length());
		o.write(0x81);
		// Digits go two to a byte, low nibble first, and an odd count is padded with F. "13"
		// becomes 0x31.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
		}
		o.write(0);
		o.write(0x08);
		byte[] ts = {0x42, 0x10, 0x10, 0, 0, 0, 0};
		o.write(ts, 0, ts.length);
		byte[] u = body.getBytes(StandardCharsets.UTF_16BE);
		// Only the low eight bits of the length are written, so a body over 127 characters would
		// wrap.
		o.write(u.length);
		o.write(u, 0, u.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {o.toByteArray()});
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Gives the receiver time to handle the broadcast.
		TestSupport.idleFor(100);
	}
}
