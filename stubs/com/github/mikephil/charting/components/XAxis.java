/*
 * Stand-in for com.github.mikephil.charting.components.XAxis of MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry
 * here).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    XAxisPosition position = XAxisPosition.TOP;

    public XAxis() {
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
