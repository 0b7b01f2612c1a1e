/*
 * Shows the colors of the shared ColorPool as pie charts in two tabs of a maximized window. The
 * first tab holds one pie with every pool color, and the second holds one pie per color array
 * returned by the pool. Every piece in both tabs has the same value, so only the colors differ.
 * Selecting pieces in the first pie prints Java source that lists every pool color grouped by
 * array, with the selected colors prefixed by "//".
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.PieGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.awt.BorderLayout;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Example for all colors defined in the color pool.
 * 
 */
public class ColorPoolExample {

	/**
	 * Main method....
	 * 
	 * @param args
	 *            Args.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JTabbedPane tabPane = new JTabbedPane();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(tabPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		tabPane.add("Entire Color Poool", panel);
		GraphContainerControl container = new GraphContainerControl(1);
		panel.setLayout(new BorderLayout());
		panel.add(container, BorderLayout.CENTER);
		PieGraphChart chart = new PieGraphChart(container.getChartContainer());
		container.getChartContainer().addChart(chart);
		container.getChartContainer().enableLegend(true);
		ColorPoolExample.configureGraph2(chart);

		panel = new JPanel();
		tabPane.add("Color Categories", panel);
		container = new GraphContainerControl(3);
		container.getChartContainer().enableLegend(true);
		panel.setLayout(new BorderLayout());
		panel.add(container, BorderLayout.CENTER);
		// The second tab's container gets its charts from configureGraph, one pie per pool color
		// array.
		ColorPoolExample.configureGraph(container.getChartContainer());

		frame.setTitle("Color Pool");
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frame.setSize(700, 600);
		frame.setVisible(true);
	}

	/**
	 * Configure the graph: here you can register all the charts, add data and
	 * so on... this is only an example code.
	 * 
	 * @param container
	 *            The container to use.
	 */
	public static void configureGraph(GraphChartContainer container) {

		ColorPool pool = ColorPool.getPool();
		int i = 0;
		for (Color[] c : pool.getColors()) {
			// Each array gets a pie named by its position, "[0]", "[1]" and so on; i advances
			// after it is used.
			PieGraphDataSet data = new PieGraphDataSet("[" + i++ + "]");
			int j = 0;
			for (Color c2 : c) {
				// Every piece gets the value 10.0, so the pieces split the pie equally; labels are
				// "[0]", "[1]", and so on by position within the array.
				data.addValue(10.0, "[" + j++ + "]", c2);
			}
			data.setFixedToolTips();

			PieGraphChart chart = new PieGraphChart(container);
			chart.addGraph(data);
			chart.setToolTipsProvider(data, new PieGraphToolTipProvider() {

				@Override
				public String provideToolTip(PieGraphDataSet pie, PieGraphDataSet.PiePiece piece) {
					// The tool tip is the piece's index in the pie's piece list, e.g. "[2]" for
					// the third color.
					return "[" + pie.getPieces().indexOf(piece) + ']';
				}
			});
			container.addChart(chart);
		}
	}

	/**
	 * Configure the graph: here you can register all the charts, add data and
	 * so on... this is only an example code.
	 * 
	 * @param chart
	 *            The chart to use.
	 */
	public static void configureGraph2(final PieGraphChart chart) {

		final ColorPool pool = ColorPool.getPool();
		int i = 0;

		// now all pieces will be added to one data container...
		PieGraphDataSet data = new PieGraphDataSet("All Colors...");
		for (Color[] c : pool.getColors()) {
			int j = 0;
			for (Color c2 : c) {
				// Labels combine the array index and the color index, so the third color of array
				// 1 is labeled "[1][2]"; i advances once per array after the inner loop.
				data.addValue(10.0, new StringBuilder().append("[").append(i).append("]").append("[").append(j++).append("]").toString(), c2);
			}
			i++;
		}

		chart.setToolTipsProvider(data, new PieGraphToolTipProvider() {

			@Override
			public String provideToolTip(PieGraphDataSet pie, PieGraphDataSet.PiePiece piece) {
				return null;
			}
		});
		chart.addGraph(data);
		chart.addSelectionListener(data, new PieGraphSelectionListener() {

			@Override
			public void selectionChanged(PieGraphDataSet set, PieGraphDataSet.PiePiece piece) {
				// pick all colors...
				Set<Color> checkSet = new LinkedHashSet<Color>();
				// The set and piece arguments are not used; the selected colors are read again
				// from the first entry of the chart's selection, and nothing is printed when the
				// selection is empty.
				if (chart.getSelection().length > 0) {
					for (PieGraphDataSet.PiePiece p : chart.getSelection()[0].getSelectedPieces()) {
						checkSet.add(p.getColor());
					}

					// output the result...
					StringBuilder codeTxt = new StringBuilder();
					// Every pool color is listed, selected or not, as one ColorRange block per
					// array in pool order.
					for (Color[] c : pool.getColors()) {
						codeTxt.append("new ColorRange(new Color[] {\n");
						for (Color c2 : c) {
							codeTxt.append("    ");
							// A selected color is written with a leading "//", e.g. "    //new
							// Color(255,0,0),".
							if (checkSet.contains(c2)) {
								codeTxt.append("//");
							}
							codeTxt.append("new Color(" + c2.red + ',' + c2.green + ',' + c2.blue + "),\n");
						}
						codeTxt.append("}),\n");
					}

					// Five blank lines and a dashed rule set each dump apart, since every
					// selection change prints the whole list again.
					System.out.print("\n\n\n\n\n");
					System.out.print("----------------------------------");
					System.out.print("\n\n\n\n\n" + codeTxt);
				}
			}
		});
	}
}
