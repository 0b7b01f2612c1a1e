/*
 * Builds one bar or pie chart per visible ValueSetModel column inside a GraphChartContainer and
 * links chart selection with the model's selected rows in both directions. A click on a chart goes
 * through changeSelection and ends in model.setSelectedRows, while updateSelection runs a closure
 * that pushes the model's current rows back onto the charts. Each create method returns a helper
 * whose titles and charts are ordered by ascending model column, skipping hidden ones. For bar
 * charts the title list stays empty until the container runs the initializer set in create.
 */
package com.sap.jvm.profiling.viewer.graph;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.BarGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.BarGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.PieGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.legend.BarGraphLegendContributor;
import com.sap.jvm.profiling.ui.graph.legend.PieGraphLegendContributor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates one chart per visible model column and keeps chart selection in step with the
 * ValueSetModel's selected rows.
 */
public class GraphHelper {
  
  /**
   * Layout columns by visible-column count minus one: 1→1, 2→2, 3→3, 4→2. Counts above four fall
   * through to 3.
   */
  private static int[] columnsForGraphs = new int[] { 1, 2, 3, 2 };

  /**
   * Built inside create and closes over the model, the charts and their data sets; updateSelection
   * is its only caller here.
   */
  private final Runnable selectionUpdater;
  
  private final ArrayList<String> titles;
  
  /**
   * Holds BarGraphChart or PieGraphChart objects depending on which create built the helper, so
   * callers must cast to the matching type.
   */
  private final ArrayList<Object> graphCharts;
  
  private GraphHelper(Runnable selectionUpdater, ArrayList<String> titles, ArrayList<Object> graphCharts) {
    this.selectionUpdater = selectionUpdater;
    this.titles = titles;
    this.graphCharts = graphCharts;
  }
  
  public void updateSelection() {
    selectionUpdater.run();
  }
  
  /**
   * idx is the chart's position among visible columns, not the model column index; for example,
   * with columns 0 and 2 visible, column 2 is at idx 1.
   */
  public String getTitle(int idx) {
    return titles.get(idx);
  }
  
  public Object getChart(int idx) {
    return graphCharts.get(idx);
  }
  
  /**
   * Visible column indices in ascending order. For example, columns 0 and 2 visible out of 3 gives
   * {0, 2}.
   */
  public static int[] getVisibleColumns(final ValueSetModel model) {
    // Sized by a separate counting pass that uses the same isColumnVisible test, so the fill loop
    // below writes exactly result.length entries.
    int[] result = new int[getNrOfVisibleColumns(model)];
    int index = 0;
    for (int i = 0; i < model.getNrOfColumns(); i++) {
      if (model.isColumnVisible(i)) {
        result[index] = i;
        index++;
      }
    }
    return result;
  }
  
  public static int getNrOfVisibleColumns(final ValueSetModel model) {
    int result = 0;
    for (int i = 0; i < model.getNrOfColumns(); i++) {
      if (model.isColumnVisible(i)) {
        result++;
      }
    }
    return result;
  }
  
  /**
   * Returns 0 when no column is visible.
   */
  public static int getNrOfDisplayedColumns(ValueSetModel model) {
    // For example, 2 visible columns give index 1 and a layout of 2 columns, while 5 give index 4,
    // which is past the table's length of 4, so the fallback returns 3.
    int index = getNrOfVisibleColumns(model) - 1;
    if (index < 0) {
      return 0;
    }
    if (columnsForGraphs.length > index) {
      return columnsForGraphs[index];
    }
    return 3;
  }

  public static GraphHelper create(BarGraphRendererProvider provider,
      GraphChartContainer container, ValueSetModel model,
      int[] visibleColumns, boolean removeChartTitles, boolean markSelected) {
    // Sorted on a copy so binarySearch works and the caller's array is left unchanged.
    int[] sortedVisibleColumns = visibleColumns.clone();
    Arrays.sort(sortedVisibleColumns);
    
    final int nrOfColumns = model.getNrOfColumns();
    // Indexed by model column, so hidden columns leave null slots. charts instead holds only the
    // visible columns in ascending order.
    final ColoredBarGraphDataSet[] graphs = new ColoredBarGraphDataSet[nrOfColumns];
    final BarGraphRenderer[] renderers = new BarGraphRenderer[nrOfColumns];
    
    final List<BarGraphChart> charts = new ArrayList<BarGraphChart>(); 
    
    int[] selectedRows = model.getSelectedRows();
    // column and chartIdx both count the charts made so far, so each equals the chart's position
    // among visible columns.
    int column = 0;
    int chartIdx = 0;
    BarGraphLegendContributor legendCreator = new BarGraphLegendContributor(container);
    for (int i = 0; i < nrOfColumns; i++) {
      // The loop runs over model columns, so a duplicate in visibleColumns still yields one chart,
      // and entries outside 0 to nrOfColumns-1 are ignored.
      if (Arrays.binarySearch(sortedVisibleColumns, i) < 0) {
        continue;
      }
      BarGraphChart chart = new BarGraphChart(container, true, true);
      charts.add(chart);
      container.addChart(chart);
      legendCreator.registerChartLegendContributor(chart);
      // The provider receives both the model column i and the chart's position among visible
      // columns.
      BarGraphRenderer renderer = provider.getRenderer(i, column, container);
      renderers[i] = renderer;
      graphs[i] = renderer.getDataSet();
      chart.addGraph(graphs[i]);
      if (markSelected) {
        for (int selectedEntry : selectedRows) {
          // Each selected row must be a valid value index in this data set.
          chart.setSingleSelection(graphs[i], graphs[i].getValueAt(selectedEntry), true, true);
        }
      }
      // The data set name is the starting title; the initializer later reads it back into titles.
      container.setChartTitle(graphs[i].getName(), chartIdx++);
      chart.setAxesCaptionProvider(renderer.getAxisCaptionProvider());
      chart.setRangeAxisAdaptor(null, renderer.getYAxisAdapter());
      chart.setRasterAdaptor(renderer.getRasterCalculationAdapter());
      chart.addSelectionListener(new BarGraphSelectionListener() {
        
        @Override
        public void selectionChanged(BarGraphChart.BarSelectedValues selection, boolean selected) {
          // Adds or removes the chart's selected values in the model's row set, depending on
          // whether they were selected or deselected.
          GraphHelper.changeSelection(model, selection.getSelectedValues(), selected);
        }
      });
      column++;
    }
    final ArrayList<String> titles = new ArrayList<String>();
    for (BarGraphChart chart : charts) {
      // The data set is matched by identity so the tooltip comes from the renderer of its own
      // column.
      chart.setToolTipProvider(new BarGraphToolTipProvider() {
        
        @Override
        public String provideToolTip(BarGraphDataSet data, int idx) {
          // Linear scan over every model column; hidden columns leave null slots, which never
          // equal data.
          for (int i = 0; i < graphs.length; i++) {
            if (data == graphs[i]) {
              BarGraphRenderer renderer = renderers[i];
              return renderer.getToolTipProvider().provideToolTip(data, idx);
            }
          }
          // Reached only for a data set that no visible column created.
          return null;
        }
      });
    }
    // Axis setup and title capture wait until the container runs this, so getTitle has no entries
    // before then. Titles are saved before they are removed, so getTitle can still return them.
    container.setInitializer(new Runnable() {
      
      @Override
      public void run() {
        int index = 0;
        for (int i = 0; i < nrOfColumns; i++) {
          if (Arrays.binarySearch(sortedVisibleColumns, i) < 0) {
            continue;
          }
          BarGraphChart chart = charts.get(index);
          chart.initAxes();
          // Fits the x axis to this column's data set, from 0 to its value count.
          chart.adjustXAxis(0, graphs[i].getSize());
          titles.add(container.getChartTitle(index));
          if (removeChartTitles) {
            // The title was already copied into titles on the line above, so clearing it here does
            // not lose it.
            container.setChartTitle(null, index);
          } 
          index++;
        }
      }
    });
    // Clears each bar chart's selection and reapplies the model's current selected rows.
    return new GraphHelper(new Runnable() {
      
      @Override
      public void run() {
        int idx = 0;
        int[] selection = model.getSelectedRows();
        for (int i = 0; i < graphs.length; i++) {
          if (Arrays.binarySearch(sortedVisibleColumns, i) < 0) {
            continue;
          }
          BarGraphDataSet data = graphs[i];
          BarGraphChart chart = charts.get(idx);
          // The reset comes first so rows that the model no longer selects are cleared instead of
          // staying marked.
          chart.resetSelection(data, true);
          for (int selected : selection) {
            // Each selected row is used directly as a value index, so every row must be within
            // this data set's size.
            chart.setSingleSelection(data, data.getValueAt(selected), true, false);
          }
          idx++;
        }
      }
    }, titles, new ArrayList<Object>(charts));
  }

  /**
   * Pie variant: titles are captured right away rather than in a deferred initializer, and there
   * is no option to remove chart titles.
   */
  public static GraphHelper create(PieGraphRendererProvider provider,
      GraphChartContainer container, final ValueSetModel model,
      int[] visibleColumns, boolean markSelected) {
    final int[] sortedVisibleColumns = visibleColumns.clone();
    Arrays.sort(sortedVisibleColumns);
    final int nrOfColumns = model.getNrOfColumns();
    final PieGraphDataSet[] graphs = new PieGraphDataSet[nrOfColumns];
    final List<PieGraphChart> charts = new ArrayList<PieGraphChart>();
    int column = 0;
    ArrayList<String> titles = new ArrayList<String>();
    PieGraphLegendContributor legendCreator = new PieGraphLegendContributor(container);
    for (int i = 0; i < nrOfColumns; i++) {
      if (Arrays.binarySearch(sortedVisibleColumns, i) < 0) {
        continue;
      }
      PieGraphChart chart = new PieGraphChart(container);
      charts.add(chart);
      container.addChart(chart);
      legendCreator.registerChartLegendContributor(chart);
      // Unlike the bar variant, the renderer is handed the chart itself, and markSelected goes to
      // getDataSet instead of being applied through chart selection calls.
      PieGraphRenderer renderer = provider.getRenderer(i, column, chart);
      graphs[i] = renderer.getDataSet(markSelected);
      chart.addGraph(graphs[i]);
      container.setChartTitle(graphs[i].getName(), column);
      titles.add(container.getChartTitle(column));
      // Refreshes the legend after each chart is added, so it includes every chart made so far.
      legendCreator.updateLegend();
      chart.setToolTipsProvider(graphs[i], renderer.getToolTipProvider());
      chart.addSelectionListener(graphs[i], new PieGraphSelectionListener() {
        
        @Override
        public void selectionChanged(PieGraphDataSet set, PieGraphDataSet.PiePiece piece) {
          // A piece's position in getPieces is taken as its row index.
          int idx = 0;
          // The scan runs through the whole list even after a match; for example, a click on the
          // third piece reports row {2}.
          for (PieGraphDataSet.PiePiece p : set.getPieces()) {
            if (piece == p) {
              // The piece's own selected flag decides whether its row is added to or removed from
              // the model.
              GraphHelper.changeSelection(model, new int[] { idx }, p.isSelected());
            }
            idx++;
          }
        }
      });
      column++;
    }
    return new GraphHelper(new Runnable() {
      
      @Override
      public void run() {
        for (PieGraphChart chart : charts) {
          // Clears this chart's selection once before the model's rows are applied.
          chart.resetSelection(false, true);
          int[] selection = model.getSelectedRows();
          for (int i = 0; i < graphs.length; i++) {
            if (Arrays.binarySearch(sortedVisibleColumns, i) < 0) {
              continue;
            }
            PieGraphDataSet data = graphs[i];
            for (int selected : selection) {
              // Model rows index getPieces directly, so each selected row must be below the piece
              // count of every visible data set.
              chart.setSelection(data, data.getPieces().get(selected), true, false);
            }
          }
        }
      }
    }, titles, new ArrayList<Object>(charts));
  }
  
  /**
   * Treats the selection as a set, so duplicates collapse. The resulting array follows HashSet
   * order and is not sorted.
   */
  private static void changeSelection(ValueSetModel model, int[] rows, boolean selected) {
    // For example, with current rows {1, 3}, rows {3, 5} and selected true give {1, 3, 5}, while
    // selected false gives {1}.
    Set<Integer> selection = new HashSet<Integer>();
    for (int row : model.getSelectedRows()) {
      selection.add(row);
    }
    if (selected) {
      for (int row : rows) {
        selection.add(row);
      }
    } else {
      for (int row : rows) {
        selection.remove(row);
      }
    }
    // Copies the set into an array of exactly its size; an empty set leaves the model with no
    // selected rows.
    int[] newSelection = new int[selection.size()];
    int idx = 0;
    for (int row : selection) {
      newSelection[idx] = row;
      idx++;
    }
    model.setSelectedRows(newSelection);
  }
}
