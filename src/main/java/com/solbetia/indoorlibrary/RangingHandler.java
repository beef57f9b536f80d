/*
 * Handles messages on the thread that created it. Codes 10 and 20 become commands on a
 * CommandExecutor built for each message; all other codes are ignored.
 */
package com.solbetia.indoorlibrary;

import android.os.Handler;
import android.os.Message;

import app.support.commands.CommandExecutor;

class RangingHandler extends Handler {
    final RangingActivity activity;

    RangingHandler(RangingActivity activity){
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        CommandExecutor executor = new CommandExecutor(activity);
        switch (msg.what)
    {
    case 20:
        executor.execute(20);
        break;
    case 10:
        executor.execute(10);
        break;
    default:
        break;
    }
}
}
