// Stand-in for MPAndroidChart v3.0.x (com.github.PhilJay:MPAndroidChart, not served): only the members
// the project calls. Charts draw a plain picture of their data so a screenshot shows it.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() { return dataSets.get(0); }
}
