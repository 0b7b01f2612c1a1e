/*
 * Opens a window with a line graph chart holding two random series and overlapping info, warning
 * and error annotations, plus buttons for undo and for zooming in and out. main builds the shell,
 * container and chart, configureGraph fills in data, annotations and selection behaviour, and then
 * the SWT event loop runs until the shell is closed. A selection listener remembers the last
 * horizontal range selected and zooms the x axis to it when the selection is clicked.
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
	 * Number of x-axis units each zoom button adds or removes on each side.
	 */
	private static final int ZOOM = 60;
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));
		
		container = new GraphContainerControl(shell, 16779264, 1);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		final LineGraphChart chart = new LineGraphChart(container.getChartContainer(), true, true);
		container.getChartContainer().addChart(chart);
		configureGraph(chart);

		
		Button but = new Button(shell, SWT.FLAT);
		but.setText("undo");
		but.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each button changes the axes and then calls refresh so the change is drawn.
				chart.unDo();
				chart.refresh();
			}
		});
		
		but = new Button(shell, SWT.FLAT);
		but.setText("[+]");
		but.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Narrows the x range by ZOOM at both ends, so 0..1100 becomes 60..1040; the [-]
				// button widens it the same way.
				chart.adjustXAxis(chart.getMinXAxisValue()+ZOOM, chart.getMaxXAxisValue()-ZOOM, false);
				chart.refresh();
			}
			
		});
		
		but = new Button(shell, SWT.FLAT);
		but.setText("[-]");
		but.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				chart.adjustXAxis(chart.getMinXAxisValue()-ZOOM, chart.getMaxXAxisValue()+ZOOM, false);
				chart.refresh();
			}
			
		});
		

		shell.setSize(900, 400);
		shell.open();
		shell.setText("SWT Line Graph Alerts");
		// Standard SWT loop: dispatch pending events and sleep while none are waiting, until the
		// shell is disposed.
		while (!shell.isDisposed()){
			  if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
		// Ends the process after the display is released, including any threads still running.
		System.exit(0);
	}
	
	
	private static void configureGraph(final LineGraphChart chart) {
		LineGraphDataSet data = LineGraphChart.createDataSet("Test1");
		LineGraphDataSet data2 = LineGraphChart.createDataSet("Test2");
		
		data.setGraphColor(Color.RED);
		data2.setGraphColor(Color.BLUE);
		LineGraphAnnotationSet annotations = new LineGraphAnnotationSet();
		
		double[] dta = new double[1000];
		for (int i = 0; i < dta.length; i++) {
			dta[i] = Math.random()*100;
			// Both series share x values 50..1049; the first has y in [0, 1500) and the second y
			// in [300, 1200).
			data.addValue(i+50,Math.random()*1500);
			data2.addValue(i+50,Math.random()*900+300);
		}

		chart.addGraph(data);
		chart.addGraph(data2);
		

		// These annotations overlap on purpose, so nested and intersecting ranges of different
		// kinds are drawn together.
		annotations.addInfoRange(100, 300, null, null);
		annotations.addWarningStamp(105, null, null);
		annotations.addErrorRange(110, 160, null, null);
		annotations.addInfoRange(140, 220, null, null);
		annotations.addWarningRange(190, 270, null, null);
		int offset = 400;
		// Fifteen 50-unit warning ranges every 80 units (ZOOM plus ZOOM/3), from 400..450 to
		// 1520..1570, so the later ones lie past the initial x maximum of 1100.
		for (int i = 0; i < 15; i++) {
			annotations.addWarningRange(offset, offset+50, null, null);
			offset += ZOOM+(ZOOM/3);
			
		}
		chart.enableQuickView(true);
		chart.setHorizontalQuickViewSelection(true);
		chart.enableHorizontalSelection(true);
		
		chart.enableHorizontalMouseMove(true);
		

		chart.addAnnotationSet(annotations);
		// The initializer fixes the axes at y 0..1550 and x 0..1100.
		chart.setInitializer(new Runnable() {
			public void run() {
				chart.adjustYAxis(0, 1550, false);
				chart.adjustXAxis(0, 1100, false);
			}
		});
		
		chart.addLineGraphSelectionListener(new LineGraphSelectionListener() {
			
			// Hold the last horizontal range selected; both are 0 until a range has been selected,
			// so clicking before that zooms to 0..0.
			double selectedMin;
			double selectedMax;
			
			@Override
			public void valueSelected(LineGraphDataSet graph, List<Value2D> values) {}
			@Override
			public void selectionReset() {}
			@Override
			public void selectionClickedOn() {
				chart.adjustXAxis(selectedMin, selectedMax, true);
			}
			@Override
			public void rectangleRangeSelectionChanged(double minX, double maxX,double minY, double maxY) {}
			@Override
			public void rectangleRangeSelected(double minX, double maxX,double minY, double maxY) {}
			@Override
			public void horizontalRangeSelectionChanged(double min, double max,List<InvalidSelectionRange> selectedRangeArrays) {}
			@Override
			public void horizontalRangeSelected(double min, double max,List<InvalidSelectionRange> selectedRangeArrays) 
			{
				selectedMin = min;
				selectedMax = max;
			}
			@Override
			public void graphSelected(LineGraphDataSet graph) {}
			
		});
	}

}
