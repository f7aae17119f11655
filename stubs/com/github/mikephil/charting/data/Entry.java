/*
 * Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry
 * here).
 */
package com.github.mikephil.charting.data;

public class Entry {
    final float x;
    final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
