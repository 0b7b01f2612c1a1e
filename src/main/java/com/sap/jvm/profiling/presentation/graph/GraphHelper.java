/*
 * Connects a ValueSetModel's visible columns to a bar or pie chart and keeps the chart and model
 * selections in step. Each create method walks the model columns in order, gets a renderer for
 * each visible column from the provider and adds its data set to the chart. Chart clicks flow
 * through changeSelection into the model. The returned helper's updateSelection copies the model's
 * selected rows back into the chart.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.BarGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.BarGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.PieGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GraphHelper
{
	/**
	 * Displayed column count for one to four visible columns, indexed by the visible count minus
	 * one; e.g. 3 visible give 3, and 4 give 2.
	 */
	private static int[] columnsForGraphs = new int[] { 1, 2, 3, 2 };
	
	private final Runnable selectionUpdater;
	
	private final ArrayList<String> titles;

	private GraphHelper(Runnable selectionUpdater, ArrayList<String> titles)
	{
		this.selectionUpdater = selectionUpdater;
		this.titles = titles;
	}
	
	public void updateSelection()
	{
		selectionUpdater.run();
	}
	
	/**
	 * Only the bar chart initializer fills titles, one per visible column in panel order; the pie
	 * helper's list stays empty.
	 */
	public String getTitle(int idx)
	{
		return titles.get(idx);
	}
	
	/**
	 * Maps each visible position to its model column index, e.g. visibility false, true, true
	 * gives {1, 2}; the array is sized by a separate counting pass.
	 */
	public static int[] getVisibleColumns(ValueSetModel model)
	{
		int[] result = new int[getNrOfVisibleColumns(model)];
		
		int index = 0;
		
		for (int i = 0; i < model.getNrOfColumns(); i ++)
		{
			if (model.isColumnVisible(i))
			{
				result[index] = i;
				index ++;
			}
		}
		
		return result;
	}
	
	public static int getNrOfVisibleColumns(ValueSetModel model)
	{
		int result = 0;
		
		for (int i = 0; i < model.getNrOfColumns(); i ++)
		{
			if (model.isColumnVisible(i))
			{
				result ++;
			}
		}
		
		return result;
	}
	
	/**
	 * More than four visible columns fall back to 3.
	 */
	public static int getNrOfDisplayedColumns(ValueSetModel model)
	{
		int index = getNrOfVisibleColumns(model) - 1;
		
		if (columnsForGraphs.length > index)
		{
			return columnsForGraphs[index];
		}
		
		return 3;
	}
	
	public static GraphHelper create(
			BarGraphRendererProvider provider, 
			final BarGraphChart chart, 
			final ValueSetModel model, 
			int[] visibleColumns, 
			final boolean removeChartTitles)
	{
		// A sorted copy lets binarySearch test visibility without reordering the caller's array.
		final int[] sortedVisibleColumns = (int[]) visibleColumns.clone();
		
		Arrays.sort(sortedVisibleColumns);
		
		final int nrOfColumns = model.getNrOfColumns();
		
		// Indexed by model column; hidden columns keep null entries.
		final ColoredBarGraphDataSet[] graphs = new ColoredBarGraphDataSet[nrOfColumns];
		
		final BarGraphRenderer[] renderers = new BarGraphRenderer[nrOfColumns];
		
		int column = 0;
		
		for (int i = 0; i < nrOfColumns; i ++)
		{
			if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0)
			{
				// column counts only visible columns and is the chart panel index, so it lags i
				// when earlier columns are hidden; e.g. visible {1, 3} use panels 0 and 1.
				renderers[i] = provider.getRenderer(i, column, chart);
		
				BarGraphRenderer renderer = renderers[i];
		
				graphs[i] = renderer.getDataSet();
				
				chart.addGraph(graphs[i], column);
		
				chart.setChartTitle(graphs[i].getName(), column);
		
				chart.setAxesCaptionProvider(renderer.getAxisCaptionProvider(), column);
		
				chart.setRangeAxisAdaptor(null, renderer.getYAxisAdapter(), column);
		
				chart.setRasterAdaptor(renderer.getRasterCalculationAdapter(), column);
				
				chart.addSelectionListener(new BarGraphSelectionListener()
				{
					public void selectionChanged(BarGraphChart.BarSelectedValues selection, boolean selected)
					{
						changeSelection(model, selection.getSelectedValues(), selected);
					}
				}, column);
		
				column ++;
			}
		}

		// Finds the model column that owns the hovered data set by identity and delegates to that
		// column's renderer; returns null for an unknown set.
		chart.setToolTipProvider(new BarGraphToolTipProvider()
		{
			public String provideToolTip(BarGraphDataSet data, int idx)
			{
				for (int i = 0; i < graphs.length; i ++)
				{
					if (data == graphs[i])
					{
						BarGraphRenderer renderer = renderers[i];
						
						return renderer.getToolTipProvider().provideToolTip(data, idx);
					}
				}
				
				return null;
			}
		});
		
		final ArrayList<String> titles = new ArrayList<String>();
		
		// Repeats the visible-column walk so index matches the panel numbering above, and saves
		// each title before optionally clearing it.
		chart.setInitializer(new Runnable()
		{
			public void run()
			{
				int index = 0;
				
				for (int i = 0; i < nrOfColumns; i ++)
				{
					if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0)
					{
						chart.initAxes(index);
				
						chart.adjustXAxis(0, graphs[i].getSize(), index);
				
						titles.add(chart.getChartTitle(index));
				
						if (removeChartTitles)
						{
							chart.setChartTitle(null, index);
						}
				
						index ++;
					}
				}
			}
		});
		
		// Clears each visible panel, then selects the value of every selected row, so rows must be
		// valid indices into each data set.
		return new GraphHelper(new Runnable()
		{
			public void run()
			{
				int idx = 0;
				int[] selection = model.getSelectedRows();
				
				for (int i = 0; i < graphs.length; i ++)
				{
					if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0)
					{
						BarGraphDataSet data = graphs[i];
						
						chart.setSelection(data, false, idx);
						
						for (int selected : selection)
						{
							chart.setSelection(data, data.getValueAt(selected), idx);
						}
						
						idx ++;
					}
				}
			}
		}, titles);
	}
	
	/**
	 * All data sets go into the one chart without a panel index; column is only passed to the
	 * provider, and no titles are kept.
	 */
	public static GraphHelper create(
			PieGraphRendererProvider provider, 
			final PieGraphChart chart, 
			final ValueSetModel model, 
			int[] visibleColumns, 
			boolean removeChartTitles)
	{
		final int[] sortedVisibleColumns = (int[]) visibleColumns.clone();
		
		Arrays.sort(sortedVisibleColumns);
		
		final int nrOfColumns = model.getNrOfColumns();
		
		final PieGraphDataSet[] graphs= new PieGraphDataSet[nrOfColumns];
		
		int column = 0;
		
		for (int i = 0; i < nrOfColumns; i ++)
		{
			if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0)
			{
				PieGraphRenderer renderer = provider.getRenderer(i, column, chart);
			
				graphs[i] = renderer.getDataSet();
				
				chart.addGraph(graphs[i]);
				
				chart.setToolTipsProvider(graphs[i], renderer.getToolTipProvider());
				
				chart.addSelectionListener(graphs[i], new PieGraphSelectionListener()
				{
					// The clicked piece's position in the piece list is taken as the model row;
					// e.g. the third piece adds or removes row 2 to match the piece's own selected
					// flag.
					public void selectionChanged(PieGraphDataSet set, PieGraphDataSet.PiePiece piece)
					{
						int idx = 0;
						
						for (PieGraphDataSet.PiePiece p : set.getPieces())
						{
							if (piece == p)
							{
								changeSelection(model, new int[] { idx }, p.isSelected());
							}
							
							idx ++;
						}
					}
				});
				
				column ++;
			}
		}
		
		return new GraphHelper(new Runnable()
		{
			public void run()
			{
				// Resets once for the whole chart, then selects the piece at each selected row in
				// every visible data set.
				chart.resetSelection(false, true);

				int[] selection = model.getSelectedRows();
				
				for (int i = 0; i < graphs.length; i ++)
				{
					if (Arrays.binarySearch(sortedVisibleColumns, i) >= 0)
					{
						PieGraphDataSet data = graphs[i];
						
						for (int selected : selection)
						{
							chart.setSelection(data.getPieces().get(selected), true);
						}
					}
				}
				
			}
		}, new ArrayList<String>());
	}
	
	/**
	 * Adds the rows to, or removes them from, the model's current selection through a set, so
	 * duplicates collapse, then writes the whole set back; e.g. current {1, 4} with deselect {4}
	 * gives {1}. The order follows HashSet iteration.
	 */
	private static void changeSelection(ValueSetModel model, int[] rows, boolean selected)
	{
		Set<Integer> selection = new HashSet<Integer>();

		for (int row : model.getSelectedRows())
		{
			selection.add(Integer.valueOf(row));
		}

		if (selected)
		{
			for (int row : rows)
			{
				selection.add(Integer.valueOf(row));
			}
		}
		else
		{
			for (int row : rows)
			{
				selection.remove(Integer.valueOf(row));
			}
		}

		int[] newSelection = new int[selection.size()];

		int idx = 0;

		for (int row : selection)
		{
			newSelection[idx] = row;

			idx ++;
		}

		model.setSelectedRows(newSelection);
	}
}
