/*
 * Handles push broadcasts from the JPush library: registration, custom-message and
 * notification-received actions are ignored, and an opened notification has its extra JSON parsed
 * for a url that is handed to MyPushActivity.
 */
package com.drarivel.books.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.drarivel.books.ui.activity.MyPushActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Extras are read up front but used only in the notification-opened branch.
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 注册ID不做处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            // 自定义消息不会展示在通知栏
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
            // 收到通知不做处理
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 用户点击打开了通知

            String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                JSONObject jsonObject = new JSONObject(extraJson);
                // getString throws JSONException when the url key is missing, so no screen opens
                // then; e.g. extra {"url":"x"} opens MyPushActivity with push_url x.
                String url = jsonObject.getString("url");
                Intent pushIntent = new Intent(context, MyPushActivity.class);
                pushIntent.putExtra("push_url",url);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pushIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
