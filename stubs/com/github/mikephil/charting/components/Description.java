/*
 * Stand-in for com.github.mikephil.charting.components.Description of MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry
 * here).
 */
package com.github.mikephil.charting.components;

public class Description {
    public Description() {
    }

    /**
     * Ignored here, unlike MPAndroidChart.
     */
    public void setEnabled(boolean enabled) {
    }
}
