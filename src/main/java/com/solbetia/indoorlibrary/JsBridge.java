/*
 * Exposes native actions to the WebView's JavaScript through @JavascriptInterface methods. Each
 * method reads or replaces state on the shared RangingActivity, or sends a script back through
 * runJavascript. These calls arrive on a WebView background thread, so openpifa, getQuit,
 * reloadHomePage and UpdateVersion post their work with runOnUiThread. Beacon positions loaded
 * here feed PositionTask's matching. The download path ties together the redownload dialog, its
 * two listeners and the activity's completion receiver.
 */
package com.solbetia.indoorlibrary;

import com.drarivel.books.cache.ServerConfig;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsBridge {
    final RangingActivity activity;
    Context context;

    JsBridge(RangingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Registers the activity's download-complete receiver and sets its flag before enqueueing, so
     * the completion broadcast has a listener. The package is fetched from the configured host
     * into indoor/market.apk under the public Downloads directory.
     */
    final void startDownload() {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(ServerConfig.HOST + "/intest/app/market.apk"));
        request.setTitle("下载批发市场应用程序");
        request.setDescription("程序更新正在下载中:");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverRoaming(false);
        //设置文件存放目录
        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "indoor/market.apk");
        activity.registerReceiver(activity.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        activity.downloadReceiverRegistered = true;
        DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    @JavascriptInterface
    public void UpdateVersion() {
        activity.runOnUiThread(new UpdateVersionTask(this));
    }

    /**
     * getLaunchIntentForPackage yields null when the package is not installed. Any exception
     * during the launch is caught and turned into the redownload prompt.
     */
    protected void openMarketApp() {
        try {
            PackageManager packageManager=activity.getPackageManager();
            Intent intent= packageManager.getLaunchIntentForPackage("com.zhkj.zhpf");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showRedownloadDialog();
        }
    }

    /**
     * Builds and shows a dialog, so it is reached through openpifa on the UI thread. Confirm
     * starts the download; cancel only dismisses.
     */
    protected void showRedownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("没有发现市场应用程序，需要重新下载");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DownloadConfirmListener(this));
        builder.setNegativeButton("取消", new CancelDownloadListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

//清除WebView的缓存
    @JavascriptInterface
    public void clearWebCache() {
        // Hands deleteOldFiles the cache directory with the current time as its cutoff. Any
        // exception only shows an error toast.
        try {
            RangingActivity.deleteOldFiles(activity.getCacheDir(), System.currentTimeMillis());
        }catch(Exception e){
            activity.showToast("error");
        }
    }

    /**
     * Returns the URL to the calling activity under the key toWeb with result code 100, then
     * finishes so the caller's result callback receives it.
     */
    @JavascriptInterface
    public void getAppJump(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("toWeb",url);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        activity.setResult(100, intent);
        activity.finish();
    }

    /**
     * Nothing is sent when no park location is saved or it is empty. JSONObject.quote turns the
     * value into a valid JavaScript string literal.
     */
    @JavascriptInterface
    public void getNaviToPark() {
        String location = activity.prefs.getString("ParkLocation",null);
        if(location != null && !location.isEmpty()) {
            String parms = "setNaviToPark(" + JSONObject.quote(location) + ")";
            activity.runJavascript(parms);
        }
    }

    @JavascriptInterface
    public void getParkScan() {
        activity.getParkLocation();
    }

    /**
     * Replaces the path points from a JSON array whose entries need a type and a pos of two
     * space-separated numbers, e.g. "12.5 30" gives coords 12.5 and 30. Only JSONException is
     * caught, so a NumberFormatException from a bad number is not handled here.
     */
    @JavascriptInterface
    public void getPathPos(String PathObj) {

        try {
            JSONArray jsonA = new JSONArray(PathObj);
            // The list is cleared before parsing, so a failure partway through the array leaves
            // only the earlier points and skips the spoken cue.
            activity.pathPoints.clear();
            for (int i = 0; i < jsonA.length(); i++) {
                JSONObject jsonO = jsonA.getJSONObject(i);
                PathPoint pa = new PathPoint(activity);
                pa.pos = jsonO.getString("pos");
                pa.type = jsonO.getString("type");
                String[] pos = pa.pos.split(" ");
                pa.coords[0] = Double.parseDouble(pos[0]);
                pa.coords[1] = Double.parseDouble(pos[1]);
                activity.pathPoints.add(pa);
            }
            activity.speak("导航开始");
        } catch (JSONException e) {
            e.printStackTrace();
            activity.showToast("error");
        }
    }

    @JavascriptInterface
    public void getQuit() {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.confirmExit();
                }
            });
        }catch (Exception e) {

        }
    }

    /**
     * Rebuilds the positions that PositionTask matches against. SSIDMM is upper-cased because
     * matching compares it with the upper-cased id1_id2_id3 of each ranged beacon. POS splits like
     * a path point, e.g. "3.2 7". The floor and building strings are later forwarded unchanged in
     * setRealPos.
     */
    @JavascriptInterface
    public void getUUIDPos(String json) {
        try {
            JSONArray jsonA = new JSONArray(json);
            activity.beaconPositions.clear();
            for (int i = 0; i < jsonA.length(); i++) {
                JSONObject jsonO = jsonA.getJSONObject(i);
                BeaconPosition beacon = new BeaconPosition(activity);
                beacon.ssid = jsonO.getString("SSIDMM").toUpperCase();
                beacon.pos = jsonO.getString("POS");
                String[] pos = beacon.pos.split(" ");
                beacon.coords[0] = Double.parseDouble(pos[0]);
                beacon.coords[1] = Double.parseDouble(pos[1]);
                beacon.floorNumber = jsonO.getString("FloorNumber");
                beacon.buildingId = jsonO.getString("BuildingId");
                beacon.floorId = jsonO.getString("FloorId");
                activity.beaconPositions.add(beacon);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            activity.showToast("error");
        }
    }

    @JavascriptInterface
    public void openBluetooth() {
        try {
            activity.prepareBluetooth();
        }catch (Exception e) {
            activity.showToast("error");
        }
    }

    /**
     * Posted to the UI thread because a missing app leads to showRedownloadDialog.
     */
    @JavascriptInterface
    public void openpifa() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                openMarketApp();
            }
        });
    }

    @JavascriptInterface
    public void reloadHomePage() {
        activity.runOnUiThread(new HomePageReloader(this));
    }

    /**
     * Joins both arguments with a comma into one quoted string, e.g. ("a","b") calls
     * setAppDetail("a,b").
     */
    @JavascriptInterface
    public void setAppDetail(String receiver, String str) {
        String parms = "setAppDetail(" + JSONObject.quote(receiver + "," + str) + ")";
        activity.runJavascript(parms);
    }

    @JavascriptInterface
    public void setMusic(String url) {
        activity.playAudio(url);
    }

    /**
     * Only 1 mutes; any other value, such as 0 or 2, passes false.
     */
    @JavascriptInterface
    public void setMute(int num) {
        boolean isMuted = num == 1;
        activity.setMuted(isMuted);
    }

    /**
     * Same rule: only 1 turns speaker mode on.
     */
    @JavascriptInterface
    public void setSpearker(int num) {
        boolean isSpeaker = num == 1;
        activity.setSpeakerMode(isSpeaker);
    }

    /**
     * Empty text is skipped. A null message throws inside the try and is ignored, like any speech
     * error.
     */
    @JavascriptInterface
    public void speakNavi(String message) {
        try {
            if(!message.isEmpty()) {
                activity.speak(message);
            }
        }catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void tetFunc(String text) {
        try {
            activity.showToast(text);
        } catch (Exception e) {

        }
    }

}
