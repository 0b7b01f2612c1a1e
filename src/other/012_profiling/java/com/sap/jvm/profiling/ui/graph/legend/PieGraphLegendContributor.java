/*
 * Feeds the slices of registered pie charts into the container's legend and keeps legend selection
 * in sync across those charts, matching slices by name. The constructor turns on the container's
 * legend and item selection. Charts are registered first, then updateLegend adds one entry per
 * slice, each backed by a PiePieceHandler. Each handler reads or changes the selection of every
 * same-named slice in all registered charts and then refreshes the container.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieGraphLegendContributor
{
  private GraphChartContainer container;
  /**
   * The contains check keeps a chart from being registered twice.
   */
  private List<PieGraphChart> charts = new ArrayList<PieGraphChart>();
  
  public PieGraphLegendContributor(GraphChartContainer container)
  {
    this.container = container;
    
    container.enableLegend(true);
    container.enableLegendItemSelection(true);
  }
  
  public void registerChartLegendContributor(PieGraphChart chart)
  {
    if (!charts.contains(chart))
    {
      charts.add(chart);
    }
  }
  
  /**
   * A name present in two charts gets one legend entry per chart; charts without a pie graph add
   * nothing.
   */
  public void updateLegend()
  {
    for (PieGraphChart chart : charts)
    {
      if (chart.getPieGraph() == null)
      {
        continue;
      }
      
      PieGraphDataSet data = chart.getPieGraph().getDataSet();
      
      for (PieGraphDataSet.PiePiece piece : data.getPieces())
      {
        container.addLegendItem(piece.getName(), piece.getColor(), new PiePieceHandler(piece));
      }
    }
  }
  
  private class PiePieceHandler implements LegendSelectionHandler
  {
    private PieGraphDataSet.PiePiece piece;
    
    public PiePieceHandler(PieGraphDataSet.PiePiece piece)
    {
      this.piece = piece;
    }

    @Override
    public void toggleSelection(LegendItem item)
    {
      // If any same-named slice is unselected, getSelection is false, so toggling selects all of
      // them; only when all are selected does it deselect them.
      boolean selectionState = !getSelection(item);
      
      for (PieGraphChart chart : charts)
      {
        if (chart.getPieGraph() == null)
        {
          continue;
        }
        for (PieGraphDataSet.PiePiece p : chart.getPieGraph().getDataSet().getPieces())
        {
          if (p.getName().equals(piece.getName()))
          {
            chart.setSelection(chart.getPieGraph().getDataSet(), p, selectionState, true);
          }
        }
      }
      
      container.refresh();
    }

    @Override
    public boolean getSelection(LegendItem item)
    {
      for (PieGraphChart chart : charts)
      {
        if (chart.getPieGraph() == null)
        {
          continue;
        }
        for (PieGraphDataSet.PiePiece p : chart.getPieGraph().getDataSet().getPieces())
        {
          // A slice named "A" selected in one chart but not in another gives false. With no
          // matching slice, or no charts, the result is true.
          if ((p.getName().equals(piece.getName())) && (!p.isSelected()))
          {
            return false;
          }
        }
      }
      return true;
    }

    @Override
    public void resetSelection(LegendItem item)
    {
      for (PieGraphChart chart : charts)
      {
        if (chart.getPieGraph() == null)
        {
          continue;
        }
        for (PieGraphDataSet.PiePiece p : chart.getPieGraph().getDataSet().getPieces())
        {
          if (p.getName().equals(piece.getName()))
          {
            // Deselects every matching slice, whatever its current state.
            chart.setSelection(chart.getPieGraph().getDataSet(), p, false, true);
          }
        }
      }
      
      container.refresh();
    }
  }
}
