/*
 * Implements the selection listener callbacks with empty bodies, so a subclass can override only
 * the graph, value, range, click or reset events it needs and inherit no-op handling for the rest.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.util.List;

/**
 * Empty implementation of {@link LineGraphSelectionListener}
 * 
 */
public class LineGraphSelectionAdapter implements LineGraphSelectionListener
{
    public void graphSelected(LineGraphDataSet graph)
    {
    }

    public void valueSelected(LineGraphDataSet graph, List<Value2D> value)
    {
    }

    public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges)
    {
    }

    public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges)
    {
    }

    public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY)
    {
    }

    public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY)
    {
    }

    /**
     * Keeps no state, like the other methods here, so an override does not need to call it.
     */
    public void selectionClickedOn()
    {
    }

    public void selectionReset()
    {
    }
}
