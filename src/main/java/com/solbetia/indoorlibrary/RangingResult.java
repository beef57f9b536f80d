/*
 * Pairs a ranged beacon with a BeaconPosition record; both fields start null.
 */
package com.solbetia.indoorlibrary;

import org.altbeacon.beacon.Beacon;

public class RangingResult {

    final RangingActivity activity;

    public Beacon beacon;

    public BeaconPosition point;

    protected RangingResult(RangingActivity activity) {
        this.activity = activity;
    }
}
