/*
 * Draws two random line graphs with overlapping info, warning and error annotations. Buttons undo,
 * zoom in, and zoom out the x axis. main builds the shell, container and chart. configureGraph
 * fills the data, annotations, interaction flags, axis initializer and selection listener. The
 * buttons and the listener all act on that same chart object. After each button action the chart
 * is refreshed explicitly.
 */
package com.sap.jvm.profiling.ui.graph.swt.example;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LineGraphAlerts2SWTExample {
	
	private static GraphContainerControl container;
	/**
	 * X-axis units removed or added on each side per zoom click; for example, 0..1100 becomes
	 * 60..1040 with [+].
	 */
	private static final int ZOOM = 60;
	
	public static void main(String[] args) {
		Display display = new Display();
	    Shell shell = new Shell(display);
	    shell.setLayout(new GridLayout(1, false));
	    	    
	    container = new GraphContainerControl(shell,SWT.CENTER | SWT.BORDER, 1);
	    container.setLayoutData(new GridData(GridData.FILL_BOTH));
	    
	    final LineGraphChart chart = new LineGraphChart(container.getChartContainer(),true,true);
	    container.getChartContainer().addChart(chart);
	    configureGraph(chart);
	    
	    Button but = new Button(shell, SWT.FLAT);
	    but.setText("undo");
	    but.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e) {
	    	  chart.unDo();
	    	  chart.refresh();
	      }
	    });
	    
	    but = new Button(shell, SWT.FLAT);
	    but.setText("[+]");
	    but.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e) {
	    	  // Nothing stops the minimum from passing the maximum after repeated zoom-in clicks.
	    	  chart.adjustXAxis(chart.getMinXAxisValue()+ZOOM,chart.getMaxXAxisValue()-ZOOM,false);
	    	  chart.refresh();
	      }
	    });
	    but = new Button(shell, SWT.FLAT);
	    but.setText("[-]");
	    but.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e) {
	    	  chart.adjustXAxis(chart.getMinXAxisValue() - ZOOM,chart.getMaxXAxisValue() + ZOOM,false);
	    	  chart.refresh();
	      }
	    });
	    
	    shell.setSize(900, 400);
	    shell.open();
	    shell.setText("SWT Line Graph Alerts");
	    while (!shell.isDisposed()) {
	      if (!display.readAndDispatch()) {
	        display.sleep();
	      }
	    }
	    display.dispose();
	    System.exit(0);
	}

	private static void configureGraph(final LineGraphChart chart) {		
		
		LineGraphDataSet data = LineGraphChart.createDataSet("Test1");
		LineGraphDataSet data2 = LineGraphChart.createDataSet("Test2");
		data.setGraphColor(Color.RED);
		data2.setGraphColor(Color.BLUE);
		
		LineGraphAnnotationSet annotations = new LineGraphAnnotationSet();
		
		
		final int MAX = 1000;
		final double[] dta = new double[MAX];
		for (int i = 0; i < dta.length; i++) {
			dta[i] = Math.random()*100;
			// X runs from 50 to 1049. Test1 y is in 0..1500 and Test2 y is in 300..1200.
			data.addValue(i + 50,Math.random()*1500);
			data2.addValue(i + 50,(Math.random()*900)+300);
		}		
		chart.addGraph(data);
		chart.addGraph(data2);
		
		// These ranges overlap on purpose, e.g. the error range 110..160 lies inside the info
		// ranges 100..300 and 140..220.
		annotations.addInfoRange(100, 300, null,null);
		annotations.addWarningStamp(105, null,null);
		annotations.addErrorRange(110, 160, null,null);
		annotations.addInfoRange(140, 220, null, null);
		annotations.addWarningRange(190, 270, null, null);
		
		
		int offset = 400;
		// Adds 15 warning ranges of width 50 spaced 80 apart: 400..450, 480..530, up to
		// 1520..1570. The later ones extend past the last data point at 1049.
		for (int i = 0; i < 15; i++) {
			annotations.addWarningRange(offset,offset + 50,null,null);
			offset += 80;		
		}
			
		chart.enableQuickView(true);
		chart.setHorizontalQuickViewSelection(true);
		chart.enableHorizontalSelection(true);
		chart.enableHorizontalMouseMove(true);
		chart.addAnnotationSet(annotations);
		
		chart.setInitializer(new Runnable() {
			@Override
			public void run() {
				// 1550 leaves headroom above the largest possible y value of 1500; x 0..1100
				// covers all the data.
				chart.adjustYAxis(0,1550,false);
				chart.adjustXAxis(0, 1100, false);
			}
		});
		// Remembers the most recent completed horizontal selection. Clicking on it zooms the x
		// axis to that range; before any selection is made, both bounds are still 0.
		chart.addLineGraphSelectionListener(new LineGraphSelectionListener() {
			double selectedMin;
			double selectedMax;
			
			public void valueSelected(LineGraphDataSet graph, List<Value2D> values) {}
			public void selectionReset() {}
			public void selectionClickedOn() {
				chart.adjustXAxis(selectedMin,selectedMax,true);
			}
			public void rectangleRangeSelectionChanged(double minX,
					double maxX, double minY, double maxY) {
			}
			
			public void rectangleRangeSelected(double minX, double maxX,
					double minY, double maxY) {
			}
			
			public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {
			}
			public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {				
				this.selectedMin = min;
				this.selectedMax = max;
			}
			
			public void graphSelected(LineGraphDataSet graph) {}
		});
		
	}

}
