/*
 * One navigation path point from page JSON: coords has three slots, the parser fills two.
 */
package com.solbetia.indoorlibrary;

class PathPoint {
    final RangingActivity activity;

    public String type;

    public String pos;

    public Double[] coords;

    PathPoint(RangingActivity activity) {
        this.activity = activity;
        coords = new Double[3];
    }

}
