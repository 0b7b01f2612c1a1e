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
 * Common GraphHelper that manages the data set and chart creation. It handles
 * selection change cycles
 * 
 * 
 */
public class GraphHelper {
    /**
     * Re-applies the model's current selection to the already created charts. It does not rebuild
     * data sets.
     */
    private final Runnable selectionUpdater;

    /**
     * Initializes the graph helper with {@link GraphHelper}
     * 
     * @param selectionUpdater
     *            a chart-specific selection updater
     * @param titles
     *            the titles of all charts
     * @param graphCharts
     *            and instance of all charts objects
     */
    private GraphHelper(final Runnable selectionUpdater, ArrayList<String> titles, ArrayList<Object> graphCharts) {
        super();
        this.selectionUpdater = selectionUpdater;
        this.titles = titles;
        this.graphCharts = graphCharts;
    }

    /**
     * Updated the charts accoring to a new selection (no data update needed)
     */
    public void updateSelection() {
        selectionUpdater.run();
    }

    /**
     * Returns the title at the given index
     * 
     * @param idx
     *            the index of the chart
     * @return the title of the chart
     */
    public String getTitle(int idx) {
        // Titles are filled by the container initializer for bar charts. The list is empty until
        // the container runs it.
        return titles.get(idx);
    }

    private final ArrayList<String> titles;
    private final ArrayList<Object> graphCharts;

    /**
     * Returns the chart at the given index; chart type must match the chart
     * type of the {@link GraphHelper} itself
     * 
     * @param idx
     *            the index of the chart
     * @return an instance of the chart at the given index
     */
    public Object getChart(int idx) {
        return graphCharts.get(idx);
    }

    /**
     * Number of side-by-side columns for 1, 2, 3 or 4 visible charts. More than four visible
     * charts always use 3.
     */
    private static int[] columnsForGraphs = new int[] { 1, 2, 3, 2 };

    /**
     * Returns the visible columns for the given ValueSetModel
     * 
     * @param model
     *            the data model that defines the visible columns
     * @return the list of all displayed (visible) colums
     */
    public static int[] getVisibleColumns(ValueSetModel model) {
        // The array size and the fill loop both ask isColumnVisible. The model must not change in
        // between, or the array is too short or has trailing zeros.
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

    /**
     * Returns the amount of visible colums for the given ValueSetModel
     * 
     * @param model
     *            the data model that defines the visible columns
     * @return the amount of visible colums for the given ValueSetModel
     */
    public static int getNrOfVisibleColumns(ValueSetModel model) {
        int result = 0;
        for (int i = 0; i < model.getNrOfColumns(); i++) {
            if (model.isColumnVisible(i)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns the amount of columns that must be displayed aside for a given
     * value set model
     * 
     * @param model
     *            the data model that defines the visible columns
     * @return the amount of columns that need to be displayed/organized
     */
    public static int getNrOfDisplayedColumns(ValueSetModel model) {
        // Example: 0 visible gives 0, 1 gives 1, 4 gives 2, and 5 or more give 3.
        int idx = getNrOfVisibleColumns(model) - 1;
        if (idx < 0) {
            return 0;
        }
        if (columnsForGraphs.length > idx) {
            return columnsForGraphs[idx];
        }
        return 3;
    }

    /**
     * Creates the graph helper responsible for displaying the given
     * {@link ValueSetModel} as bar charts. It also initializes the bar charts
     * inside the given {@link GraphChartContainer}
     * 
     * @param provider
     *            the {@link BarGraphRendererProvider} for the individual
     *            columns
     * @param container
     *            the {@link GraphChartContainer} that is used to display all
     *            charts
     * @param model
     *            the data model that is displayed here
     * @param visibleColumns
     *            the columns that are expected to be visile
     * @param removeChartTitles
     *            <code>true</code> if the titles were to be removed
     * @param markSelected
     *            <code>true</code> if the selection needs to be taken over from
     *            the value set model
     * @return an instance of {@link GraphHelper} with all charts initialized.
     */
    public static GraphHelper create(final BarGraphRendererProvider provider, final GraphChartContainer container,
            final ValueSetModel model, int[] visibleColumns, final boolean removeChartTitles, final boolean markSelected) {
        // Works on a copy, so the caller's array is not reordered. binarySearch needs the sorted
        // copy.
        final int[] sortedVisibleColumns = visibleColumns.clone();
        Arrays.sort(sortedVisibleColumns);
        int nrOfColumns = model.getNrOfColumns();
        // graphs and renderers are indexed by model column (i). charts is indexed by visible
        // position. column counts the visible charts created so far.
        final ColoredBarGraphDataSet[] graphs = new ColoredBarGraphDataSet[nrOfColumns];
        final BarGraphRenderer[] renderers = new BarGraphRenderer[nrOfColumns];
        final List<BarGraphChart> charts = new ArrayList<BarGraphChart>();
        final int[] selectedRows = model.getSelectedRows();
        int column = 0;
        int chartIdx = 0;
        BarGraphLegendContributor legendCreator = new BarGraphLegendContributor(container);
        for (int i = 0; i < nrOfColumns; i++) {
            if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0) {
                BarGraphChart chart = new BarGraphChart(container, true, true);
                charts.add(chart);
                container.addChart(chart);
                legendCreator.registerChartLegendContributor(chart);

                // indexed like graphs so the tool tip lookup finds the matching renderer
                renderers[i] = provider.getRenderer(i, column, container);
                final BarGraphRenderer renderer = renderers[i];
                graphs[i] = renderer.getDataSet();
                chart.addGraph(graphs[i]);
                if (markSelected) {
                    for (int selectedEntry : selectedRows) {
                        // Each selected row index is used as a value index into this column's data
                        // set.
                        chart.setSingleSelection(graphs[i], graphs[i].getValueAt(selectedEntry), true, true);
                    }
                }
                // chartIdx advances together with column, so the title goes to the slot of the
                // chart just added.
                container.setChartTitle(graphs[i].getName(), chartIdx++);
                chart.setAxesCaptionProvider(renderer.getAxisCaptionProvider());
                chart.setRangeAxisAdaptor(null, renderer.getYAxisAdapter());
                chart.setRasterAdaptor(renderer.getRasterCalculationAdapter());
                chart.addSelectionListener(new BarGraphSelectionListener() {
                    public void selectionChanged(BarGraphChart.BarSelectedValues selection, boolean selected) {
                        changeSelection(model, selection.getSelectedValues(), selected);
                    }
                });

                column++;
            }
        }
        final ArrayList<String> titles = new ArrayList<String>();
        for (BarGraphChart chart : charts) {
            // Tool tips find their renderer by matching the data set by reference. A data set not
            // created here gets a null tool tip.
            chart.setToolTipProvider(new BarGraphToolTipProvider() {

                public String provideToolTip(BarGraphDataSet data, int idx) {
                    for (int i = 0; i < graphs.length; i++) {
                        if (data == graphs[i]) {
                            return renderers[i].getToolTipProvider().provideToolTip(data, idx);
                        }
                    }
                    return null;
                }
            });
        }
        // Runs later, when the container initializes. Titles are copied into the list before they
        // are cleared, so getTitle still returns them when removeChartTitles is true.
        container.setInitializer(new Runnable() {
            public void run() {
                int index = 0;
                for (int i = 0; i < nrOfColumns; i++) {
                    if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0) {
                        BarGraphChart chart = charts.get(index);
                        chart.initAxes();
                        chart.adjustXAxis(0L, graphs[i].getSize());
                        titles.add(container.getChartTitle(index));
                        if (removeChartTitles) {
                            container.setChartTitle(null, index);
                        }
                        index++;
                    }
                }
            }
        });
        // Clears each chart's selection and then marks the model's current rows. Visibility comes
        // from the sorted columns captured at creation, so chart positions line up with the loop
        // above.
        return new GraphHelper(new Runnable() {
            public void run() {
                int idx = 0;
                int[] selection = model.getSelectedRows();
                for (int i = 0; i < graphs.length; i++) {
                    if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0) {
                        BarGraphDataSet data = graphs[i];
                        BarGraphChart chart = charts.get(idx);
                        chart.resetSelection(data, true);
                        for (int selected : selection) {
                            chart.setSingleSelection(data, data.getValueAt(selected), true, false);
                        }
                        idx++;
                    }
                }
            }
        }, titles, new ArrayList<Object>(charts));
    }

    /**
     * Creates the graph helper responsible for displaying the given
     * {@link ValueSetModel} as pie charts. It also initializes the pie charts
     * inside the given {@link GraphChartContainer}
     * 
     * @param provider
     *            the {@link PieGraphRendererProvider} for the individual
     *            columns
     * @param container
     *            the {@link GraphChartContainer} that is used to display all
     *            charts
     * @param model
     *            the data model that is displayed here
     * @param visibleColumns
     *            the columns that are expected to be visile
     * @param markSelected
     *            <code>true</code> if the selection needs to be taken over from
     *            the value set model
     * @return an instance of {@link GraphHelper} with all charts initialized.
     */
    public static GraphHelper create(final PieGraphRendererProvider provider, final GraphChartContainer container,
            final ValueSetModel model, int[] visibleColumns, final boolean markSelected) {
        final int[] sortedVisibleColumns = visibleColumns.clone();
        Arrays.sort(sortedVisibleColumns);
        int nrOfColumns = model.getNrOfColumns();
        final PieGraphDataSet[] graphs = new PieGraphDataSet[nrOfColumns];
        final List<PieGraphChart> charts = new ArrayList<PieGraphChart>();
        int column = 0;
        ArrayList<String> titles = new ArrayList<String>();
        PieGraphLegendContributor legendCreator = new PieGraphLegendContributor(container);
        for (int i = 0; i < nrOfColumns; i++) {
            if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0) {
                PieGraphChart chart = new PieGraphChart(container);
                charts.add(chart);
                container.addChart(chart);
                legendCreator.registerChartLegendContributor(chart);
                PieGraphRenderer renderer = provider.getRenderer(i, column, chart);
                graphs[i] = renderer.getDataSet(markSelected);
                chart.addGraph(graphs[i]);
                container.setChartTitle(graphs[i].getName(), column);
                // Records the title just written to this slot.
                titles.add(container.getChartTitle(column));
                legendCreator.updateLegend();
                chart.setToolTipsProvider(graphs[i], renderer.getToolTipProvider());
                chart.addSelectionListener(graphs[i], new PieGraphSelectionListener() {

                    public void selectionChanged(PieGraphDataSet set, PieGraphDataSet.PiePiece piece) {
                        int idx = 0;
                        for (PieGraphDataSet.PiePiece p : set.getPieces()) {
                            if (piece == p) {
                                // A piece's position in getPieces() is taken as the model row
                                // index. Pieces must therefore be in row order.
                                changeSelection(model, new int[] { idx }, p.isSelected());
                            }
                            idx++;
                        }

                    }
                });
                column++;
            }
        }
        return new GraphHelper(new Runnable() {
            public void run() {
                int idx = 0;
                int[] selection = model.getSelectedRows();
                for (int i = 0; i < graphs.length; i++) {
                    if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0) {
                        // Each chart is reset before selections are reapplied. The selected row index
                        // also picks the pie piece.
                        PieGraphDataSet data = graphs[i];
                        PieGraphChart chart = charts.get(idx);
                        chart.resetSelection(false, true);
                        for (int selected : selection) {
                            chart.setSelection(data, data.getPieces().get(selected), true, false);
                        }
                        idx++;
                    }
                }
            }
        }, titles, new ArrayList<Object>(charts));
    }

    /**
     * Adds or removes rows from the model's current selection. Duplicates collapse in the set, and
     * removing an unselected row has no effect. The new array follows HashSet iteration order, not
     * sorted order. It is always written back, even when rows is empty.
     */
    private static void changeSelection(ValueSetModel model, int[] rows, boolean selected) {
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
        int[] newSelection = new int[selection.size()];
        int idx = 0;
        for (int row : selection) {
            newSelection[idx] = row;
            idx++;
        }
        model.setSelectedRows(newSelection);
    }
}
