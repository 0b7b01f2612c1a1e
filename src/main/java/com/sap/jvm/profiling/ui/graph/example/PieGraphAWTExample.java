package com.sap.jvm.profiling.ui.graph.example;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.PieGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.legend.PieGraphLegendContributor;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Example for pie graph.
 * 
 */
public class PieGraphAWTExample {

	/**
	 * Main
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {
		// Create frame and container (graph chart container)
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// configureGraph adds two charts to this container.
		final GraphContainerControl container = new GraphContainerControl(2);
		container.getChartContainer().enableLegend(true);
		// Paint graph
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(container, BorderLayout.CENTER);
		configureGraph(container.getChartContainer());
		frame.setTitle("AWT Pie Graph Control");
		frame.setSize(700, 600);
		frame.setVisible(true);
	}

	/**
	 * Create and configure the graph
	 * 
	 * @param container
	 *            container
	 */
	public static void configureGraph(GraphChartContainer container) {
		// Add charts
		final PieGraphChart chart = new PieGraphChart(container);
		container.addChart(chart);
		final PieGraphChart chart2 = new PieGraphChart(container);
		container.addChart(chart2);

		// Create a legend contributor for all pie charts
		PieGraphLegendContributor legendCreator = new PieGraphLegendContributor(container);

		// Register charts at legend creator to update legend
		legendCreator.registerChartLegendContributor(chart);
		legendCreator.registerChartLegendContributor(chart2);

		// -----------------------------------------------------------------------------------
		// Add pie data sets to the charts
		// -----------------------------------------------------------------------------------

		// 3-D pie with fixed tool tips for each piece (shown automatically)
		PieGraphDataSet data = new PieGraphDataSet("2-D Pie 1.");
		data.setFixedToolTips(true);
		data.set3DRepresentation(true);
		// These four values sum to 120.
		data.addValue(20, "A1");
		data.addValue(40, "A2");
		data.addValue(50, "A3");
		data.addValue(10, "A4");
		chart.addGraph(data);

		// 2-D pie with customized tool tips
		final PieGraphDataSet data2 = new PieGraphDataSet("2-D Pie 2.");
		data2.addValue(4500000, "A1");
		data2.addValue(4500000, "A2");
		data2.addValue(3000000, "A3");
		data2.addValue(6000000, "A4");
		data2.addValue(9000000, "A5");
		data2.addValue(5000000, "A6");
		data2.addValue(4000000, "A7");
		// A8 has value 0; the seven other values sum to 36000000.
		data2.addValue(0, "A8");
		chart2.addGraph(data2);
		// Set custom tool tips
		chart2.setToolTipsProvider(data2, new PieGraphToolTipProvider() {

			/**
			 * @see com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider#provideToolTip(com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet,
			 *      com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece)
			 */
			@Override
			public String provideToolTip(PieGraphDataSet pie, PieGraphDataSet.PiePiece piece) {
				// getPercent is appended unrounded here, while the selection listener below rounds
				// it to two decimals.
				return "ZZZZ + " + piece.getPercent() + "%"; //$NON-NLS-1$ //$NON-NLS-2$
			}

		});

		// Update legend after tool tips has been set
		legendCreator.updateLegend();

		// Add selection listener
		chart2.addSelectionListener(data2, new PieGraphSelectionListener() {

			/**
			 * @see com.sap.jvm.profiling.ui.graph.PieGraphSelectionListener#selectionChanged(com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet,
			 *      com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece)
			 */
			@Override
			public void selectionChanged(PieGraphDataSet dataset, PieGraphDataSet.PiePiece picee) {
				// Print selection when changed
				for (PieGraphChart.PieSelectedPieces selectedPieces : chart2.getSelection()) {
					// The whole current selection of chart2 is printed on each change, not only
					// the piece passed in.
					StringBuilder values = new StringBuilder(selectedPieces.getDataSet().getName());
					for (PieGraphDataSet.PiePiece piece : selectedPieces.getSelectedPieces()) {
						values.append(" ["); //$NON-NLS-1$
						values.append(piece.getName());
						values.append(' ');
						// This rounds to two decimals: 33.3333 becomes 3333 and then 33.33.
						// Dividing by 100.0 keeps the fraction that a long division by 100 would
						// drop.
						values.append(Math.round(piece.getPercent() * 100) / 100.0);
						values.append(']');
					}
					System.out.println(values);
				}

				// The separator closes the output of one selection change.
				System.out.println("--------------------------"); //$NON-NLS-1$
			}

		});

	}

}
