/*
 * Shows a small window whose button opens an info dialog with a bar chart inside it. One
 * InfoDialogContent instance is built once and passed to InfoDialogFactory on every click. Its
 * createContents builds a new container and chart inside whatever parent composite the dialog
 * supplies.
 */
package com.sap.jvm.profiling.ui.graph.swt.example;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.infodialog.InfoDialog;
import com.sap.jvm.profiling.ui.infodialog.InfoDialogContent;
import com.sap.jvm.profiling.ui.infodialog.InfoDialogFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InfoDlgExample {
	
	public static void main(String[] args) {
		Display display = new Display();
		final Shell shell = new Shell(display);
		
		shell.setLayout(new GridLayout(3, true));
		
		createView(shell);
		
		shell.setSize(100, 100);
	    shell.open();
	    shell.setText("Info Dialog...");
	    while (!shell.isDisposed()) {
	      if (!display.readAndDispatch()) {
	        display.sleep();
	      }
	    }
	    display.dispose();
	    System.exit(0);
	}
	
	private static void createView(final Shell shell) {
		Button but = new Button(shell, SWT.PUSH);
		but.setText("Show Info Dialog");
		
		// Built once and reused, so every call of createContents must build its widgets from
		// scratch.
		final InfoDialogContent grfContent = new InfoDialogContent() {
			@Override
			public void createContents (final Composite parent, InfoDialog dlg) {
				GraphContainerControl container = new GraphContainerControl(parent, SWT.CENTER, 1);
				BarGraphChart chart = new BarGraphChart(container.getChartContainer(), true, true);
				
				container.getChartContainer().addChart(chart);
				
				BarGraphDataSet data = new BarGraphDataSet("Bar 1");
				BarGraphDataSet data2 = new BarGraphDataSet("Bar 2");
				
				// Fifteen bars per set: Bar 1 gets rounded values from 0 to 50, and Bar 2 gets
				// values from 10 to 40.
				for (int i = 0; i < 15; i++) {
					data.addValue(Math.round(Math.random()*50));
					data2.addValue(Math.round(Math.random()*30) + 10);
				}
				
        		chart.addGraph(data);
        		chart.addGraph(data2);
        		
        		// Matches the dialog's background so the chart area does not stand out.
        		container.setBackground(parent.getBackground());
			}
			
			// Nothing is kept between calls, so there is nothing to release.
			public void dispose () {				
			}
		};
		
		
		but.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				InfoDialogFactory.showDialog("Title...", "Description...", grfContent, shell);
			}
		});
		
	}

}
