/*
 * Stand-in for com.github.mikephil.charting.components.YAxis of MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry
 * here).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public YAxis() {
    }
}
