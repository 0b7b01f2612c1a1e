/*
 * Demo frame with two tabs that display the colors of ColorPool.getPool() as pie charts. The first
 * tab holds a one-column container with a single pie: every pool color is a piece of equal weight,
 * and a selection listener prints the pool's colors as Java source text. The second tab holds a
 * three-column container with one pie per color group, each piece labelled and tooltipped by its
 * position.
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
import java.awt.Frame;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Example for showing the usage of the {@link PieGraphChart} and the
 * {@link ColorPool}.
 */
public class ColorPoolExample {

	/**
	 * Main method for execution.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		JTabbedPane tabPane = new JTabbedPane();

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(tabPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();

		// The tab title is shown as written.
		tabPane.add("Entire Color Poool", panel);
		// create a graph chart container with one column
		GraphContainerControl container = new GraphContainerControl(1);
		panel.setLayout(new BorderLayout());
		panel.add(container, BorderLayout.CENTER);
		// create a pie chart for the container
		PieGraphChart chart = new PieGraphChart(container.getChartContainer());
		// The pie is added to the container while still empty; configureGraph2 fills it afterwards
		// through the same chart reference.
		container.getChartContainer().addChart(chart);
		// enable the legend
		container.getChartContainer().enableLegend(true);
		// fill the chart
		configureGraph2(chart);
		// create a tab for the color categories
		panel = new JPanel();
		tabPane.add("Color Categories", panel);

		// create a graph chart container with three columns
		container = new GraphContainerControl(3);
		container.getChartContainer().enableLegend(true);
		panel.setLayout(new BorderLayout());
		panel.add(container, BorderLayout.CENTER);
		// add a pie chart for each category to the container
		configureGraph(container.getChartContainer());

		frame.setTitle("Color Pool");
		frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		frame.setSize(700, 600);

		frame.setVisible(true);
	}

	/**
	 * Configures a {@link GraphChartContainer} and creates a pie chart for each
	 * category.
	 * 
	 * @param container
	 *            the container
	 */
	public static void configureGraph(final GraphChartContainer container) {
		// Each element of getColors() is one group of colors and becomes its own data set and pie
		// chart.
		ColorPool pool = ColorPool.getPool();
		int i = 0;
		for (Color[] c : pool.getColors()) {
			// Groups are named by their position, "[0]", "[1]" and so on. Every color gets the
			// value 10, so all pieces in a group are equal shares, labelled "[0]", "[1]" and
			// onward.
			PieGraphDataSet data = new PieGraphDataSet("[" + (i++) + "]");
			int j = 0;
			for (Color c2 : c) {
				data.addValue(10, new StringBuilder("[").append(j++).append(
						"]").toString(), c2);
			}
			data.setFixedToolTips(true);
			PieGraphChart chart = new PieGraphChart(container);
			chart.addGraph(data);
			chart
					.setToolTipsProvider(data,
							new PieGraphToolTipProvider() {

								@Override
								public String provideToolTip(PieGraphDataSet pie,
										PieGraphDataSet.PiePiece piece) {
									return new StringBuilder("[").append(
											pie.getPieces().indexOf(piece))
											.append(']').toString();
								}
							});
			// One chart per group; the container spreads them over its three columns.
			container.addChart(chart);
		}

	}

	public static void configureGraph2(final PieGraphChart chart) {
		final ColorPool pool = ColorPool.getPool();
		int i = 0;
		// Every pool color goes into one set with weight 10, labelled "[group][index]"; for
		// example, the second color of the first group is "[0][1]".
		PieGraphDataSet data = new PieGraphDataSet("All Colors...");
		for (Color[] c : pool.getColors()) {
			int j = 0;
			for (Color c2 : c) {
				data.addValue(10, new StringBuilder("[").append(i).append("]").append("[").append(j++).append(
				"]").toString(), c2);
			}
			i++;
		}
		// This provider returns null for every piece.
		chart.setToolTipsProvider(data,
				new PieGraphToolTipProvider() {

			@Override
					public String provideToolTip(PieGraphDataSet pie, PieGraphDataSet.PiePiece piece) {
						return null;
					}
				});
		chart.addGraph(data);
		chart.addSelectionListener(data, new PieGraphSelectionListener() {

			@Override
			public void selectionChanged(PieGraphDataSet set, PieGraphDataSet.PiePiece piece) {
				Set<Color> checkSet = new LinkedHashSet<Color>();
				// The listener ignores its parameters and reads the chart's current selection.
				// With an empty selection nothing is printed, otherwise only the first entry's
				// pieces are used.
				PieGraphChart.PieSelectedPieces[] selection = chart.getSelection();
				if (selection.length > 0) {
					for (PieGraphDataSet.PiePiece p : chart.getSelection()[0].getSelectedPieces()) {
						checkSet.add(p.getColor());
					}
					StringBuilder codeTxt = new StringBuilder();
					// Rebuilds every pool group as a "new ColorRange(new Color[] {" block with one
					// "new Color(r,g,b)," line per color. A color that is among the selected
					// pieces gets a "//" prefix; for example, a selected color with components 10,
					// 20 and 30 becomes "    //new Color(10,20,30),".
					for (Color[] c : pool.getColors()) {
						codeTxt.append("new ColorRange(new Color[] {\n");
						for (Color c2 : c) {
							codeTxt.append("    ");
							if (checkSet.contains(c2)) {
								codeTxt.append("//");
							}
							codeTxt.append(new StringBuilder("new Color(").append(
									c2.red).append(',').append(
									c2.green).append(',').append(
									c2.blue).append("),\n").toString());
						}
						codeTxt.append("}),\n");
					}
					// The generated text is printed after five blank lines and a dashed separator.
					System.out.print("\n\n\n\n\n");
					System.out.print("----------------------------------");
					System.out.print(new StringBuilder("\n\n\n\n\n").append(
							(Object) codeTxt).toString());
				}
			}
		});
		
	}
}
