/*
 * Mutable holder for one x and y map coordinate, bound to the activity that created it.
 */
package com.solbetia.indoorlibrary;

public class Coordinate {
    final RangingActivity activity;

    public double coordX;

    public double coordY;

    public Coordinate(RangingActivity activity){
        this.activity = activity;
    }
}
