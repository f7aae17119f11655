/*
 * Stand-in for com.github.mikephil.charting.data.LineDataSet of MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry
 * here).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode {
        LINEAR
    }

    final List<Entry> entries;
    float lineWidth = 1.0f;
    int color = 0xFF8CEAFF;

    /**
     * The label is not kept here, while MPAndroidChart stores it on the set.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * These style setters keep nothing here, unlike MPAndroidChart.
     */
    public void setCircleRadius(float circleRadius) {
    }

    public void setDrawCircles(boolean drawCircles) {
    }

    public void setCircleColor(int circleColor) {
    }

    public void setDrawFilled(boolean drawFilled) {
    }

    public void setFillAlpha(int fillAlpha) {
    }

    public void setFillColor(int fillColor) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMode(Mode mode) {
    }

    public void setValueTextColor(int valueTextColor) {
    }

    public void setDrawValues(boolean drawValues) {
    }
}
