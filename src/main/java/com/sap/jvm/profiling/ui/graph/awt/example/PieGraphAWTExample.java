/*
 * Opens a Swing window whose container holds two pie charts that share one legend. main creates
 * the frame and the container control, then passes the container to configureGraph. configureGraph
 * creates both charts, registers them with a legend contributor and fills each with a data set. It
 * then gives the second chart a custom tooltip and a selection listener and refreshes the legend.
 * The legend is refreshed only after both data sets have been added. The listener prints the
 * chart's whole current selection to standard output each time the selection changes.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.PieGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.legend.PieGraphLegendContributor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class PieGraphAWTExample {

	public static void main(String[] args) {		
		JFrame f = new JFrame();		
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);		
		
		// The legend is enabled here but stays empty until the contributor created in
		// configureGraph fills it.
		final GraphContainerControl mControl = new GraphContainerControl(2);
		mControl.getChartContainer().enableLegend(true);
        
		f.getContentPane().setLayout(new BorderLayout(0, 0));
		f.getContentPane().add(mControl, BorderLayout.CENTER);
		
		// The charts are configured after the control is placed in the frame and before the frame
		// is shown.
		configureGraph(mControl.getChartContainer());
        
        f.setTitle("AWT Pie Graph Control");
        f.setSize(700, 600);
        f.setVisible(true);
	}
	
    public static void configureGraph(final GraphChartContainer container)
    {
        // Each chart is built against the container and then added to it.
        final PieGraphChart chart = new PieGraphChart(container);
        container.addChart(chart);

        final PieGraphChart chart2 = new PieGraphChart(container);
        container.addChart(chart2);
        

		//create legend
        PieGraphLegendContributor legendCreator = new PieGraphLegendContributor(container);        
        // Both charts are registered with one contributor, so their entries go into the
        // container's single legend.
        legendCreator.registerChartLegendContributor(chart);
		legendCreator.registerChartLegendContributor(chart2);

        // The first set uses fixed tooltips and 3D drawing. Its four values total 120, so A3 is
        // 50/120, about 41.7% of the pie.
        PieGraphDataSet data1 = new PieGraphDataSet("2-D Pie 1.");
        data1.setFixedToolTips(true);
        data1.set3DRepresentation(true);
        data1.addValue(20, "A1");
        data1.addValue(40, "A2");
        data1.addValue(50, "A3");
        data1.addValue(10, "A4");
        chart.addGraph(data1);

        // The second set totals 36,000,000, so A5 (9,000,000) is 25%. A8 has a value of zero.
        PieGraphDataSet data2 = new PieGraphDataSet("2-D Pie 2.");
        data2.addValue(4500000, "A1");
        data2.addValue(4500000, "A2");
        data2.addValue(3000000, "A3");
        data2.addValue(6000000, "A4");
        data2.addValue(9000000, "A5");
        data2.addValue(5000000, "A6");
        data2.addValue(4000000, "A7");
        data2.addValue(0, "A8");
        chart2.addGraph(data2);
        
        // The custom tooltip applies only to data2 on chart2 and shows a fixed prefix followed by
        // the piece's percent.
        chart2.setToolTipsProvider(data2, new PieGraphToolTipProvider() {
			@Override
			public String provideToolTip(PieGraphDataSet pie, PieGraphDataSet.PiePiece piece) {
				return "ZZZZ + " + piece.getPercent() + "%";
			}
		});
        
		// The legend is updated only after both charts have their data.
		legendCreator.updateLegend();

        // The listener ignores its arguments and rebuilds its output from chart2.getSelection().
        // It prints one line per data set: the set's name followed by a " [name percent]" entry
        // for each selected piece, for example "2-D Pie 2. [A5 p]". A separator line follows.
        chart2.addSelectionListener(data2, new PieGraphSelectionListener() {
            public void selectionChanged(PieGraphDataSet pieDataSet, PieGraphDataSet.PiePiece selectedPiece) {
                StringBuilder stringBuilder;
                
                for (PieGraphChart.PieSelectedPieces s: chart2.getSelection()) {
                    // A new builder is started for each data set, so each data set's selected
                    // pieces go on their own line.
                    stringBuilder = new StringBuilder(s.getDataSet().getName());
                    for (PieGraphDataSet.PiePiece p: s.getSelectedPieces()) {
                        stringBuilder.append(" [");
                        stringBuilder.append(p.getName());
                        stringBuilder.append(' ');
                        stringBuilder.append(p.getPercent());
                        stringBuilder.append(']');
                    }
                    System.out.println(stringBuilder);
                }

                System.out.println("--------------------------");
            }
        });
    }
}
