/*
 * Opens a window holding one line chart with three stacked data sets and runs the SWT event loop
 * until the window closes. The nested Demo builds the control and chart in createView. It disposes
 * that control after the loop ends, before the display itself is disposed.
 */
package com.sap.jvm.profiling.ui.graph.swt.example;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.AccLineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AccGraphExample {
	public static void main(String[] args) {
		Display display = new Display();
	    Shell shell = new Shell(display);
	    shell.setLayout(new GridLayout(3, true));
	    	    
	    Demo demo = new Demo();
	    demo.createView(shell);
	    	    
	    shell.setSize(500, 500);
	    shell.open();
	    shell.setText("Accumulated Line Graph...");
	    // Standard SWT loop: dispatch pending events, and sleep when none are queued, so the
	    // process idles instead of spinning.
	    while (!shell.isDisposed()) {
	      if (!display.readAndDispatch()) {
	        display.sleep();
	      }
	    }
	    // The control must be disposed while its display is still alive, so this comes before
	    // display.dispose().
	    demo.dispose();
	    display.dispose();
	    System.exit(0);		
	}
	
	private static class Demo {
		GraphContainerControl control;
		
		public void createView(Composite parent) {
			// Replaces the three-column layout set in main with a single-column one, so the graph
			// container gets the whole shell.
			parent.setLayout(new GridLayout());
			
			control = new GraphContainerControl(parent, SWT.BORDER, 1);
			control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			LineGraphChart chart = new LineGraphChart(control.getChartContainer(), true, true);
			chart.enableValueSelection(true);
			chart.enableRectangleSelection(true);
			chart.enableHorizontalSelection(true);
			chart.enableMouseMove(true);
			chart.setAdjustOnDoubleClick(true);
			chart.enableQuickView(true);
			
			AccLineGraphDataSet set = new AccLineGraphDataSet("Test I");
			set.addValue(1, 1d, true);
			set.addValue(2, 2.25, true);
			set.addValue(3, 2d, true);
			set.addValue(4, 5d, true);
			set.addValue(5, 2d, true);
			
			chart.addGraph(set);
			
			// Each new set takes the previous set as a second constructor argument, chaining Test
			// III to Test II to Test I.
			set = new AccLineGraphDataSet("Test II", set);
			set.addValue(1, 2d, true);
			set.addValue(2, 5d, true);
			set.addValue(3, 5d, true);
			set.addValue(4, 8d, true);
			set.addValue(5, 4d, true);
			set.setGraphColor(Color.RED);
			set.setValueColor(Color.BLUE);
			
			chart.addGraph(set);
	
			set = new AccLineGraphDataSet("Test III", set);
			set.addValue(1, 1.5d, true);
			// The x values 2.3 and 4.3 deliberately differ from the integer x values of the sets
			// below it.
			set.addValue(2.3, 2.25, true);
			set.addValue(3, 4d, true);
			set.addValue(4.3, 2.5, true);
			set.addValue(5, 3d, true);
			set.setGraphColor(Color.GREEN);
			set.setValueColor(Color.BLACK);
			
			chart.addGraph(set);
			
			// Graphs are added to the chart first; only then is the chart registered with the
			// container.
			control.getChartContainer().addChart(chart);			
		}
		
		public void dispose() {
			control.dispose();
		}
		
	}

}
