/*
 * Stand-in for com.github.mikephil.charting.components.AxisBase of MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry
 * here): an axis's settings and its range.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    boolean enabled = true;
    boolean drawGridLines = true;
    boolean drawAxisLine = true;
    int textColor = 0xFF000000;
    IAxisValueFormatter valueFormatter;
    int labelCount = 6;
    boolean forceLabels;
    boolean customAxisMin;
    boolean customAxisMax;
    float axisMinimum;
    float axisMaximum;

    public AxisBase() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setLabelCount(int count) {
        this.labelCount = count;
        this.forceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setAxisMinimum(float min) {
        this.customAxisMin = true;
        this.axisMinimum = min;
    }

    public void resetAxisMaximum() {
        this.customAxisMax = false;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * Takes the data's range for each end that was not set by hand.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!customAxisMin) {
            axisMinimum = dataMin;
        }
        if (!customAxisMax) {
            axisMaximum = dataMax;
        }
    }
}
