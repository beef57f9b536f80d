/*
 * Takes a JSON array of navigation path points from the page, rebuilds the activity's pathPoints
 * list in array order, then has the activity speak a fixed start prompt. Parse errors are printed
 * and shown as an error toast.
 */
package com.solbetia.indoorlibrary;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocServerStateBridge {
    final RangingActivity activity;
    Context context;

    LocServerStateBridge(RangingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public void getPathPos(String data){
        try {

            JSONArray jsonArray = new JSONArray(data);
            // The list is cleared before parsing. If an item fails, pathPoints keeps only the items
            // before it.
            activity.pathPoints.clear();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                PathPoint info = new PathPoint(activity);

                info.pos = jsonObject.getString("pos");

                info.type = jsonObject.getString("type");

                // pos "3 4" fills coords[0]=3.0 and coords[1]=4.0; coords[2] stays null.
                String[] pos = info.pos.split(" ");

                info.coords[0] = Double.parseDouble(pos[0]);

                info.coords[1] = Double.parseDouble(pos[1]);

                activity.pathPoints.add(info);

            }

            // Reached only after every item parses; a JSONException skips the prompt and goes to
            // the toast.
            activity.speak("导航开始");

        } catch (JSONException e) {
            e.printStackTrace();
            activity.showToast("error");
        }
    }
}
