/*
 * Receives each batch of beacons from AltBeacon ranging and appends them to the activity's shared
 * rangedBeacons collection, raising rangedCount by one per beacon. It then posts rangedMessage to
 * the activity's handler. PositionTask later drains that same collection.
 */
package com.solbetia.indoorlibrary;

import android.os.Message;
import android.widget.EditText;

import java.util.Collection;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import com.solbetia.app.R;

class BeaconRangingListener implements RangeNotifier {
    final RangingActivity activity;

    BeaconRangingListener(RangingActivity activity){
        this.activity = activity;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection beacons,
                                        Region region) {

        // An empty batch adds nothing and sends no message, so the handler is only told about
        // scans that found at least one beacon.
        if (beacons.size() > 0) {

            EditText editText = (EditText) activity.findViewById(R.id.rangingText);
            final Iterator iterator = beacons.iterator();
            while (iterator.hasNext()) {
                Beacon beacon = (Beacon) iterator.next();
                activity.rangedBeacons.add(beacon);
                activity.rangedCount++;
            }
            Message message = new Message();

            message.what = activity.rangedMessage;
            activity.updateHandler.sendMessage(message);
        }

    }
}
