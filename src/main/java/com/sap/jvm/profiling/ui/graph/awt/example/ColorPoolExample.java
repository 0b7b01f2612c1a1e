/*
 * Shows the shared color pool in two tabs of one frame. The first tab holds a single pie with one
 * equal slice for every color of the pool; the second tab holds a container with one pie per color
 * group. Selecting slices in the first pie prints the whole pool as Java source lines, with the
 * selected colors commented out.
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

public class ColorPoolExample {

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

		configureGraph2(chart);

		panel = new JPanel();
		tabPane.add("Color Categories", panel);
		
		// The variable is reused for a new container; the first one stays inside the first tab's
		// panel.
		container = new GraphContainerControl(3);
		container.getChartContainer().enableLegend(true);
		panel.setLayout(new BorderLayout());
		panel.add(container, BorderLayout.CENTER);
		configureGraph(container.getChartContainer());

		frame.setTitle("Color Pool");
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frame.setSize(700, 600);
		frame.setVisible(true);
	}

	public static void configureGraph(final GraphChartContainer container) {
		ColorPool pool = ColorPool.getPool();
		int i = 0;
		for (Color[] c : pool.getColors()) {
			
			// i numbers the groups and j restarts for each group; every piece has weight 10, so
			// all slices of a pie are equal.
			PieGraphDataSet data = new PieGraphDataSet("[" + (i++) + "]");
			int j = 0;
			for (Color c2 : c) {
				data.addValue(10, "[" + (j++) + "]", c2);
			}
			data.setFixedToolTips(true);

			PieGraphChart chart = new PieGraphChart(container);
			chart.addGraph(data);
			chart.setToolTipsProvider(data, new PieGraphToolTipProvider() {
				public String provideToolTip(PieGraphDataSet pie, PieGraphDataSet.PiePiece piece) {
					// The tool tip is the piece's position in the pie's piece list, matching the
					// "[j]" label it was created with.
					return "[" + pie.getPieces().indexOf(piece) + ']';
				}
			});

			container.addChart(chart);
		}
	}

	public static void configureGraph2(final PieGraphChart chart) {
		final ColorPool pool = ColorPool.getPool();
		int i = 0;
		PieGraphDataSet data = new PieGraphDataSet("All Colors...");
		for (Color[] c : pool.getColors()) {			
			int j = 0;
			for (Color c2 : c) {
				// Labels combine group and color index, so the third color of the second group is
				// "[1][2]"; i advances only after a whole group is done.
				data.addValue(10, "[" + i + "]" + "[" + (j++) + "]", c2);
			}
			i++;
		}
		chart.setToolTipsProvider(data, new PieGraphToolTipProvider() {
			public String provideToolTip(PieGraphDataSet pie, PieGraphDataSet.PiePiece piece) {
				return null;
			}
		});
		chart.addGraph(data);
		
		
		chart.addSelectionListener(data, new PieGraphSelectionListener() {
			
			public void selectionChanged(PieGraphDataSet set, PieGraphDataSet.PiePiece piece) {
				
				// Collects the colors of the pieces in the first selection entry; an empty
				// selection prints nothing.
				Set<Color> checkSet = new LinkedHashSet<Color>();
				PieGraphChart.PieSelectedPieces[] selection = chart.getSelection();
				if(selection.length > 0) {
					for(PieGraphDataSet.PiePiece p : chart.getSelection()[0].getSelectedPieces()) {
						checkSet.add(p.getColor());
					}

					StringBuilder codeTxt = new StringBuilder();
					for (Color[] c : pool.getColors()) {
						// One "new ColorRange(new Color[] {" block is written per group; each
						// color becomes a line such as "    new Color(10,20,30),", prefixed with
						// "//" when its color is among the selected ones.
						codeTxt.append("new ColorRange(new Color[] {\n");		
						for (Color c2 : c) {
							codeTxt.append("    ");
							if(checkSet.contains(c2)) {
								codeTxt.append("//");
							}
							codeTxt.append("new Color(" + c2.red + ',' + c2.green + ',' + c2.blue + "),\n");
						}
						codeTxt.append("}),\n");
					}
					// Five blank lines and a dashed line set each printed listing apart from the
					// previous one.
					System.out.print("\n\n\n\n\n");
					System.out.print("----------------------------------");
					System.out.print("\n\n\n\n\n" + codeTxt);
				}
			}
		});
	}

}
