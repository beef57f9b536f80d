/*
 * Holds one beacon record parsed from page JSON; coords keeps the two numbers split from pos by
 * the parser.
 */
package com.solbetia.indoorlibrary;

public class BeaconPosition {

    final RangingActivity activity;

    public String pos;

    public String buildingId;

    public String floorId;

    public String floorNumber;

    public String ssid;

    public Double[] coords;

    public BeaconPosition(RangingActivity activity){
        this.activity = activity;
        coords = new Double[2];
    }

}
