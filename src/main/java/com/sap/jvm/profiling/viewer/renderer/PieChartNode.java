/*
 * Chart node backed by a pie data set of named pieces. Values are appended through addValue and
 * read back by count and position, and the data set's name serves as the chart title. Two flags
 * record whether a legend is shown and whether legend items include percentages. The text views
 * give only a summary such as "Pie Chart 3 pieces".
 */
package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;

public class PieChartNode extends AbstractChartRendererNode<PieGraphChart, PieChartNode> {

    /**
     * Starts as an empty data set, so addValue works without a prior setData. After setData
     * replaces it, later addValue calls go to the new set.
     */
    private PieGraphDataSet pieGraphDataSet = new PieGraphDataSet();
    private boolean enableLegend;
    private boolean enableLegendItemsWithPercent;

    public PieGraphDataSet getData() {
        return pieGraphDataSet;
    }
    
    public void setData(PieGraphDataSet data) {
        pieGraphDataSet = data;
    }

    public void addValue(double value) {
        pieGraphDataSet.addValue(value, "");
    }

    public void addValue(double value, String description) {
        pieGraphDataSet.addValue(value, description);
    }

    public int getValuesCount() {
        return pieGraphDataSet.getPieces().size();
    }

    public double getValueAt(int pos) {
        return pieGraphDataSet.getPiece(pos).getValue();
    }

    /**
     * Clears this node's pieces first, then re-adds each piece of other with its value and name.
     * It then takes over other's title and legend flag.
     */
    public void copyValues(PieChartNode other) {
        pieGraphDataSet.clear();
        for (final PieGraphDataSet.PiePiece p : other.pieGraphDataSet.getPieces()) {
            pieGraphDataSet.addValue(p.getValue(), p.getName());
        }
        pieGraphDataSet.changeName(other.pieGraphDataSet.getName());
        enableLegend = other.enableLegend;
    }

    public void setTitle(String title) {
        pieGraphDataSet.changeName(title);
    }

    public String getTitle() {
        return pieGraphDataSet.getName();
    }
    
    public void setLegendEnabled(boolean enabled) {
        enableLegend = enabled;
    }
    
    public boolean isLegendEnabled() {
        return enableLegend;
    }
    
    public void setLegendItemsWithPercentEnabled(boolean enable) {
        enableLegendItemsWithPercent = enable;
    }
    
    public boolean isLegendItemsWithPercentEnabled() {
        return enableLegendItemsWithPercent;
    }

    @Override
    public String asString() {
        // Reports only the piece count, for example "Pie Chart 3 pieces" after three addValue
        // calls.
        StringBuilder text = new StringBuilder("Pie Chart ");
        text.append(getValuesCount());
        text.append(" pieces");
        return text.toString();
    }

    @Override
    public String asValueString() {
        return asString();
    }

}
