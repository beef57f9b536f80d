/*
 * Wraps a WifiManager to switch Wi-Fi on when it is off.
 */
package com.drarivel.books.util;

import android.net.wifi.WifiManager;

public class WifiHelper {

    private WifiManager wifiManager;

    public WifiHelper(WifiManager wifiManager){
        this.wifiManager = wifiManager;
    }

    /**
     * Returns true when Wi-Fi was already on; otherwise it returns the result of setWifiEnabled.
     */
    public boolean enableWifi() {
        boolean success = true;
        if (!wifiManager.isWifiEnabled()) {
            success = wifiManager.setWifiEnabled(true);
        }
        return success;
    }

}
