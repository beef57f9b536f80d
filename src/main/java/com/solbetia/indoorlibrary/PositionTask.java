/*
 * Timer job that turns beacons gathered by BeaconRangingListener into one position estimate. Each
 * run removes duplicate ranged beacons by their three identifiers and reports the strongest
 * through setMaxUUID. It then matches beacons to the positions loaded by JsBridge.getUUIDPos. An
 * RSSI-weighted mean of the matched coordinates is sent through setRealPos, with the nearest
 * beacon's floor and building. The shared collections are then cleared, and every run ends by
 * posting the position message to the activity's handler.
 */
package com.solbetia.indoorlibrary;

import android.os.Message;

import java.util.Iterator;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;

class PositionTask extends TimerTask {
    final RangingActivity activity;

    PositionTask(RangingActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        Message cMessage = new Message();
        // Without loaded positions or newly ranged beacons, the run only posts the message. Ranged
        // beacons then keep piling up until positions arrive.
        if (activity.beaconPositions.isEmpty()||activity.rangedBeacons.isEmpty())
        {
        } else {

            int keyCount = activity.rangedBeacons.size();//扫描到的信标数量
            boolean duplicate;
            // keyCount is read once, and each pass takes the current first beacon and removes it,
            // so exactly that many beacons are drained.
            for (int i = 0; i < keyCount; i++) {
                duplicate = false;
                Beacon beacon = activity.rangedBeacons.iterator().next();
                // Beacons are keyed as id1_id2_id3; the same format is sent to the page and
                // matched against SSIDMM.
                String id = beacon.getId1().toString() + "_" + beacon.getId2().toString() + "_" + beacon.getId3().toString();
                for (Beacon other : activity.distinctBeacons) {
                    String otherId = other.getId1().toString() + "_" + other.getId2().toString() + "_" + other.getId3().toString();
                    if (id.equals(otherId)) {
                        duplicate = true;
                    }
                }
                if (!duplicate) {
                    activity.distinctBeacons.add(beacon);
                }
                activity.rangedBeacons.remove(beacon);
            }

            if (!activity.distinctBeacons.isEmpty()) {
                if (!activity.distinctBeacons.isEmpty()) {
                    // The highest RSSI is the least negative dBm, so -60 beats -75, and ties keep
                    // the first beacon seen.
                    int strongestRssi = Integer.MIN_VALUE;
                    String strongestId = null;
                    // 信号强度为负的 dBm, 越接近 0 越近
                    for (Beacon beacon : activity.distinctBeacons) {
                        if (strongestRssi < beacon.getRssi()) {
                            strongestRssi = beacon.getRssi();
                            strongestId = beacon.getId1().toString() + "_" + beacon.getId2().toString() + "_" + beacon.getId3().toString();
                        }
                    }
                    if (!strongestId.isEmpty()) {
                        String parms = "setMaxUUID(\""+strongestId+"\")";
                        activity.runJavascript(parms);
                    }
                }

                if (activity.beaconPositions.size() > 0) {
                    // weakestRssi starts at 0, so weakest ends as the match with the lowest RSSI
                    // when that RSSI is negative. nearest tracks the match with the highest RSSI.
                    int weakestRssi = 0;
                    RangingResult weakest = new RangingResult(activity);
                    RangingResult nearest = null;
                    for (Beacon beacon : activity.distinctBeacons) {
                        for (Iterator<BeaconPosition> positions = activity.beaconPositions.iterator(); positions.hasNext(); ) {
                            BeaconPosition position = positions.next();
                            String id = beacon.getId1().toString() + "_" + beacon.getId2().toString() + "_" + beacon.getId3().toString();
                            // Upper-casing lines the key up with SSIDMM values, which getUUIDPos
                            // stores upper-cased.
                            if (id.toUpperCase().equals(position.ssid.toString())) {
                                RangingResult match = new RangingResult(activity);
                                match.point = position;
                                match.beacon = beacon;
                                activity.rangingResults.add(match);
                                if (weakestRssi > match.beacon.getRssi()) {
                                    weakestRssi = match.beacon.getRssi();
                                    weakest = match;
                                }
                                if (nearest == null || nearest.beacon.getRssi() < match.beacon.getRssi()) {
                                    nearest = match;
                                }
                                // 每个信标只取第一个匹配的位置
                                break;
                            }
                        }
                    }
                    double xpo = 0.0;
                    double ypo = 0.0;
                    double ave = 0.0;

                    double confidence = 0.0;
                    int amount = activity.rangingResults.size();
                    if (amount > 0) {
                        Iterator<RangingResult> meanIterator = activity.rangingResults.iterator();
                        // weakest 是信号最弱的匹配信标: 以它为基准, 100 + rssi - disave 随信号增强而增大 (强于 -100 dBm 时均为正), 权重也随之增大
                        double disave = 50.0 + 0.5 * weakest.beacon.getRssi();
                        while (meanIterator.hasNext()) {
                            RangingResult match = meanIterator.next();
                            xpo = xpo + match.point.coords[0];
                            ypo = ypo + match.point.coords[1];
                            ave = ave + Math.pow(100 + match.beacon.getRssi() - disave, 2.0);
                        }

                        // The plain centroid comes first, e.g. x values 0 and 10 give 5.
                        xpo = xpo / amount;
                        ypo = ypo / amount;
                        // 以平均位置为基准按信号权重修正
                        double xave = xpo;
                        double yave = ypo;
                        Iterator<RangingResult> weightIterator = activity.rangingResults.iterator();
                        while (weightIterator.hasNext()) {
                            RangingResult match = weightIterator.next();
                            // Each weight is a share of ave, so the weights sum to 1 and the
                            // result is the RSSI-weighted mean. With -80 at x 0 and -60 at x 10, x
                            // = 5 + 0.1*(0-5) + 0.9*(10-5) = 9.
                            confidence = Math.pow(100 + match.beacon.getRssi() - disave, 2.0) / ave;
                            xpo = xpo + confidence * (match.point.coords[0] - xave);
                            ypo = ypo + confidence * (match.point.coords[1] - yave);
                        }

                        // 楼层与楼宇取信号最强 (最近) 的信标
                        BeaconPosition nearestPosition = nearest.point;
                        // Argument order is x, y, floor number, building id, floor id, e.g.
                        // setRealPos(9.0,3.0,...). The same x and y are then stored in the
                        // activity's location.
                        String parms = String.valueOf(xpo) + "," + String.valueOf(ypo) + "," + nearestPosition.floorNumber + "," + nearestPosition.buildingId + "," + nearestPosition.floorId;
                        parms = "setRealPos(" + parms + ")";
                        activity.runJavascript(parms);
                        activity.location.coordX = xpo;
                        activity.location.coordY = ypo;
                    }

                }
                // Reset together so the next run sees only beacons ranged after this one.
                activity.distinctBeacons.clear();
                activity.rangedBeacons.clear();
                activity.rangingResults.clear();
                activity.rangedCount = 0;

            }
        }
        cMessage.what = activity.positionMessage;
        activity.updateHandler.sendMessage(cMessage);
    }
}
