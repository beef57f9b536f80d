/*
 * Takes a JSON array of beacon records from the web page and rebuilds the activity's
 * beaconPositions list from it, turning each item into a BeaconPosition. A JSONException is
 * printed and shown as an error toast.
 */
package com.solbetia.indoorlibrary;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JavaJsBridge {
    final RangingActivity activity;
    Context context;

    JavaJsBridge(RangingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public void getUUIDPos(String data){

        try {

            JSONArray jsonArray = new JSONArray(data);
            // Cleared first. A missing key throws, so beaconPositions keeps only the items before the
            // failing one.
            activity.beaconPositions.clear();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                BeaconPosition info = new BeaconPosition(activity);

                // SSID is stored uppercased, so "ab12" is kept as "AB12".
                info.ssid = jsonObject.getString("SSID").toUpperCase();

                info.pos = jsonObject.getString("POS");

                // POS must hold two space-separated numbers: "12.5 30" gives coords {12.5, 30.0}.
                // Only JSONException is caught below, so a non-numeric or one-part POS ends the
                // call with a different exception.
                String[] pos = info.pos.split(" ");

                info.coords[0] = Double.parseDouble(pos[0]);

                info.coords[1] = Double.parseDouble(pos[1]);

                info.floorNumber = jsonObject.getString("FloorNumber");

                info.buildingId = jsonObject.getString("BuildingId");

                info.floorId = jsonObject.getString("FloorId");

                activity.beaconPositions.add(info);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The toast text is the fixed word "error", not the exception message.
            activity.showToast("error");
        }
    }
}
