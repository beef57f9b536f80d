/*
 * UI-thread runnable posted by JsBridge.UpdateVersion that sends the activity's toast command.
 */
package com.solbetia.indoorlibrary;

class UpdateVersionTask implements Runnable {
    final JsBridge bridge;

    UpdateVersionTask(JsBridge jsBridge){
        this.bridge = jsBridge;
    }

    public void run() {
        bridge.activity.sendCommand(bridge.activity.toastCommand);
    }
}
