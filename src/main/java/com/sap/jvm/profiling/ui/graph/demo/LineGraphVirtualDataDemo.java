/*
 * Shows a line chart of generated random points, with a slider and buttons to regenerate or clear
 * it. The constructor lays out the control and the button bar, then passes the control's chart to
 * createGraph, which sets up tooltips, selection, zoom on a selection click and raster rounding
 * once. The Generate button calls createData with the slider value. createData and the Clear
 * button both reset the axes to the 0 to 100 by 0 to 1010 range that createGraph sets.
 */
package com.sap.jvm.profiling.ui.graph.demo;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionAdapter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.LineGraphControl;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.Progress;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.ProgressOp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class LineGraphVirtualDataDemo extends JPanel {

	/**
	 * Static, so all panels share one provider. Both axis texts round to two decimals: 3.14159
	 * gives 314.159, which rounds to 314 and is shown as 3.14.
	 */
	private static LineGraphValueBarToolTipProvider valueBar = new LineGraphValueBarToolTipProvider() {
		public String getXAxisValueText(double x) {
			return String.valueOf(Math.round(x*100d)/100d);
		}
		public String getYAxisValueText(LineGraphDataSet graph, double y) {
			return String.valueOf(Math.round(y*100d)/100d);
		}
		public boolean isBarValueTooltipAvailable() {
			return true;
		}
		public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
			return true;
		}
	};

	public LineGraphVirtualDataDemo() {
		setLayout(new BorderLayout());
		
		final LineGraphControl graph1 = new LineGraphControl();
		
		add(graph1, BorderLayout.CENTER);
		
		JPanel buttonBar = new JPanel();
		buttonBar.setLayout(new FlowLayout());
		add(buttonBar, BorderLayout.SOUTH);
		
		JButton but1 = new JButton("Clear...");
		buttonBar.add(but1);
		but1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				graph1.getChart().removeAllGraphs();
				graph1.getChart().adjustXAxis(0, 100, false);
				graph1.getChart().adjustYAxis(0, 1010, false);
			}
		});
		
		// Horizontal slider, range 0 to 30, starting at 2, giving the number of millions of points
		// for createData; at 30 the count of 30,000,000 still fits in an int.
		final JSlider graphSize = new JSlider(0,0,30,2); 
		graphSize.setMajorTickSpacing(10);
		graphSize.setMinorTickSpacing(1);
		graphSize.setPaintTicks(true);
		graphSize.setPaintLabels(true);
		buttonBar.add(graphSize);
		
		JButton but2 = new JButton("Genarate...");
		buttonBar.add(but2);
		but2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createData(graphSize.getValue(), graph1.getChart());
			}
		});
		
		createGraph(graph1.getChart());
	}
	
	public static void createGraph(final LineGraphChart chart) {
		chart.setValueBarToolTipProvider(valueBar);
		chart.setAdjustOnDoubleClick(true);
		chart.enableValueSelection(true);
		chart.enableQuickView(true);
		chart.enableHorizontalSelection(true);
		chart.enableMouseMove(true);
		chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {
			public String provideHorizontalSelectionText(double x, double width) {
				// Shows width minus x at two decimals: x 10.5 and width 30.257 give 19.76.
				return String.valueOf(Math.round((width-x)*100d)/100d);
			}
			public String provideSelectedValueToolTip( LineGraphDataSet graph, List<Value2D> value) {
				return null;
			}
		});
		chart.addLineGraphSelectionListener(new LineGraphSelectionAdapter() {
			public void selectionClickedOn() {
				chart.zoomSelection();
			}
		});
		chart.setXRasterAdapter(new RasterCalculationAdapter() {
			@Override
			public double adaptRasterSize(double xRasterSize, double start, double end) {
				// Rounds the raster step to a whole number, for example 2.6 to 3.0.
				return Math.round(xRasterSize);
			}
		});
		chart.enableRasterSelection((double)1);
		chart.adjustXAxis(0, 100, false);
		chart.adjustYAxis(0, 1010, false);
	}
	
	public static void createData(final int value, final LineGraphChart chart) {
		chart.performAsync(new ProgressOp() {
			public void run(Progress pg) {
				try {
					chart.removeAllGraphs();
					chart.adjustXAxis(0, 100, false);
					chart.adjustYAxis(0, 1010, false);

					LineGraphDataSet set = LineGraphChart.createVirtualDataSet("Virtual Graph","vGraph");
					
					pg.beginTask("Generating Graph Data... ("+value+"Million Points)", 1000000*value);
					
					// At 2 million points gap is 1,000,000: after x = 1,000,000 is added, i jumps
					// to 1,100,000, so x values 1,000,001 to 1,100,000 get no point. At 0 the loop
					// never runs and an empty set is added.
					int gap = (1000000*value)/2;
					
					for(int i=0;i<1000000*value;i++) {
						// Each y is a random whole number from 0 to 1000, below the axis top of
						// 1010.
						set.addValue(i, Math.round(Math.random()*1000d));
						if(i==gap) i=i+100000;
						// Progress is reported every 50 indices; gap is a multiple of 50, so the
						// jump keeps i on that step.
						// The progress box is repainted only when the shown percentage changes.
						if(i%50==0) { int p = pg.getPercent(); pg.setWorked(i); if(pg.getPercent() != p) pg.updateUI(); }
					}
				
					chart.addGraph(set);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
