/*
 * Builds a window with a RangeLineTableControl inside an outer vertically scrolling composite,
 * then fills its chart with two table groups and four lines of coloured ranges, cell values and
 * time stamps. Every selection callback is printed to standard output. main creates the view,
 * opens the shell, calls action and runs the SWT event loop until the shell is closed.
 */
package com.sap.jvm.profiling.ui.graph.swt.example;

import com.sap.jvm.profiling.ui.graph.RangeLineSelectionListener;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.RangeType;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.TimeStamp;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.swt.controls.RangeLineTableControl;
import com.sap.jvm.profiling.ui.graph.swt.renderer.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RangeTableLineExample {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		Demo demo = new Demo();
		demo.createView(shell);
		shell.setSize(700, 300);
		shell.open();
		shell.setText("RangeLineTableChart...");
		
		demo.action();
		
		while (!shell.isDisposed()){
			  if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
		System.exit(0);
	}
	
	static class Demo {
		
		RangeLineTableControl graph;
		
		private Demo() {
		}
		
		public void createView(Composite parent) {
			parent.setLayout(new GridLayout(1, false));
			
			
			
			// The outer composite does the vertical scrolling; the graph below is created without
			// V_SCROLL, so its own minimum-height tracking stays off.
			final ScrolledComposite scroll = new ScrolledComposite(parent, SWT.V_SCROLL);
			scroll.setExpandHorizontal(true);
			scroll.setExpandVertical(true);
			scroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			Composite main = new Composite(scroll, SWT.NONE);
			main.setLayout(new GridLayout(1, false));
			scroll.setContent(main);
			
			graph = new RangeLineTableControl(main, SWT.BORDER);
			// The graph grabs horizontal space only, and the spacer composite below takes the
			// remaining height.
			graph.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			scroll.addControlListener(new ControlListener() {
				
				@Override
				public void controlResized(ControlEvent e) {
					// Keeps the outer scroll range at least as tall as the chart's minimum screen
					// height.
					scroll.setMinHeight(graph.getChart().getMinScreen().height);
				}
				
				@Override
				public void controlMoved(ControlEvent e) {
					
				}
			});
			
			
			Composite space = new Composite(main, SWT.NONE);
			space.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			graph.getChart().enableRangeSelection(true);
			graph.getChart().enableValueBar(true);
			
			
			
			// Loaded from a resource named img.gif next to this class and reused for the row and
			// column images.
			Image IMG = new Image(Display.getDefault(), RangeTableLineExample.class.getResourceAsStream("img.gif"));
			
			
			// Three range types, each with its own colour, shared by all lines.
			RangeType t1 = RangeLineDataSet.createType("Running", "", Color.GREEN);
			RangeType t2 = RangeLineDataSet.createType("Waiting", "", Color.RED);
			RangeType t3 = RangeLineDataSet.createType("Sleeeping", "", Color.ORANGE);
			
			// Header captions for each table group; gr2 has four columns and shows the image in
			// column index 2.
			TableGroup gr1 = new TableGroup(new String[]{"Items", "Duration", "Count"});
			// A group-level range line with one 60-unit Running range.
			RangeLineDataSet gr1Range = new RangeLineDataSet("");
			gr1Range.appendRange(60, t1);
			gr1.setRangeLine(gr1Range);
			
			TableGroup gr2 = new TableGroup(new String[]{"", "Samples", "Bytes", "TS"});
			gr2.setColumnImage(2, Util.getImage(IMG));
			
			RangeLineTableDataSet line1 = new RangeLineTableDataSet("First TH", gr1, Util.getImage(IMG));
			RangeLineTableDataSet line2 = new RangeLineTableDataSet("Second TH", gr1);
			RangeLineTableDataSet line3 = new RangeLineTableDataSet("Third TH", gr2);
			RangeLineTableDataSet line4 = new RangeLineTableDataSet("Time Stamps...", gr2, Util.getImage(IMG));
			

			// line2 starts with a 100-unit gap, so its ranges are offset from line1's.
			line2.appendSpace(100);
			
			line1.appendSpace(10);
			// Each pass adds 102 units to line1 (50+10+20+2+20), 80 to line2 and 80 to line3,
			// giving totals of 1030, 900 and 800 units after the leading spaces.
			for (int i = 0; i < 10; i++) {
				line1.appendRange(50, t1);
				line1.appendRange(10, t2);
				line1.appendRange(20, t3);
				line1.appendSpace(2);
				line1.appendRange(20, t3);
				
				line2.appendRange(50, t1);
				line2.appendRange(10, t2);
				line2.appendRange(20, t3);
				
				line3.appendRange(50, t1);
				line3.appendRange(10, t2);
				line3.appendRange(20, t3);
			}
			
			// Text values placed at indices 1 and 2 of line1.
			line1.addValue(1, "ZZZ...");
			line1.addValue(2, "UUU...");
			
			
			// line4 has only time stamps, at 10, 50 and 700, and no ranges.
			line4.addTimeStamp(10, "First", Color.GREEN);
			line4.addTimeStamp(50, "Second", Color.BLUE);
			line4.addTimeStamp(700, "Third", Color.RED);
			
			// Groups are appended first, then the lines that refer to them, and refresh is called
			// once all data is in place.
			graph.getChart().appendRangeGroup(gr1);
			graph.getChart().appendRangeGroup(gr2);
			
			graph.getChart().appendRangeLine(line1);
			graph.getChart().appendRangeLine(line2);
			graph.getChart().appendRangeLine(line3);
			graph.getChart().appendRangeLine(line4);
			
			graph.getChart().refresh();
			
			// Prints the name of each callback, so the console shows which selection events the
			// control fires.
			graph.getChart().addRangeLineSelectionListener(new RangeLineSelectionListener<RangeLineTableDataSet>() {
				@Override
				public void timeStampDoubleClicked(TimeStamp data) {
					System.out.println("timeStampDoubleClicked");
				}
				@Override
				public void rangeLineSelected(RangeLineTableDataSet data) {
					System.out.println("rangeLineSelected");
				}
				@Override
				public void lineSelected(RangeLineTableDataSet data) {
					System.out.println("lineSelected");
				}
				@Override
				public void lineDoubleClickSelection(RangeLineTableDataSet data) {
					System.out.println("lineDoubleClickSelection");
				}
				@Override
				public void lineContextSelected(RangeLineTableDataSet data, long point) {
					System.out.println("lineContextSelected");
				}

				@Override
				public void cellSelected(RangeLineTableDataSet data, int col) {
					System.out.println("cellSelected");
				}
			});
			
		}
		public void action() {
			
		}
		
		
	}

}
