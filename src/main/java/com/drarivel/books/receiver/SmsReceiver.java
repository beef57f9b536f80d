/*
 * Watches incoming SMS broadcasts and, when a message part contains a fixed keyword, sends a local
 * sms_code_success broadcast carrying no extras.
 */
package com.drarivel.books.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.drarivel.books.util.CommonUtils;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String smsContent = "";
        Bundle bundle = intent.getExtras();

        // The pdus extra holds the raw message parts; each is decoded and checked on its own.
        Object messages[] = (Object[]) bundle.get("pdus");
        for (Object pdu : messages) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            message.getOriginatingAddress();
            smsContent = message.getMessageBody();
            // Matching is per part, so one broadcast goes out for each matching part, and the body
            // text itself is never passed along.
            if (smsContent.contains("新华书店")){
                Intent codeIntent = new Intent();
                codeIntent.setAction("sms_code_success");
                // Sent through the app's local broadcasts (on the application context, not the
                // receiver's short-lived one), so it reaches only this app's screens.
                LocalBroadcastManager.getInstance(CommonUtils.getAppContext()).sendBroadcast(codeIntent);
            }
        }
    }
}
