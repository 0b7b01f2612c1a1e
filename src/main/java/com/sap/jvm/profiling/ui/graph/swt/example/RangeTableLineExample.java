/*
 * Shows a range-line table chart inside a vertically scrolling area: four rows in two column
 * groups, filled with coloured ranges, cell text and time stamps. Demo.createView builds the
 * scroll area, fills the chart and then refreshes it. A listener added afterwards prints each
 * selection event. The scroll area's minimum height tracks the chart's minimum screen height on
 * every resize. main calls action after the shell opens, but action does nothing.
 */
package com.sap.jvm.profiling.ui.graph.swt.example;

import com.sap.jvm.profiling.ui.graph.RangeLineSelectionListener;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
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
		 final Shell shell = new Shell(display);
		 
		 
		 Demo demo = new Demo();
		 demo.createView(shell);
		 
		 shell.setSize(700, 300);
		 shell.open();
		 shell.setText("RangeLineTableChart...");
		 
		 demo.action();
		 
		 while (!shell.isDisposed()) {
		      if (!display.readAndDispatch()) {
		        display.sleep();
		      }
		 }
		 display.dispose();
		 System.exit(0);
	}
	
	
	
	private static class Demo {
		
		RangeLineTableControl graph;
		
		public void createView(final Composite parent) {
			parent.setLayout(new GridLayout(1, false));
			
			// Expanding in both directions makes the content fill the viewport. The minimum height
			// set on resize decides when the vertical scrollbar appears.
			final ScrolledComposite scroll = new ScrolledComposite(parent, SWT.V_SCROLL);
			scroll.setExpandHorizontal(true);
			scroll.setExpandVertical(true);
			scroll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			Composite main = new Composite(scroll, SWT.NONE);
			main.setLayout(new GridLayout(1, false));
			scroll.setContent(main);
			
			graph = new RangeLineTableControl(main, SWT.BORDER);
			graph.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			
			scroll.addControlListener(new ControlListener() {			
				public void controlResized(ControlEvent e) {					
					// Reads the chart's current minimum height on each resize, so the scrollbar
					// reflects the rows present at that moment.
					scroll.setMinHeight(graph.getChart().getMinScreen().height);
				}			
				public void controlMoved(ControlEvent e) {
				}
			});
			
			
			// Empty spacer that absorbs the leftover vertical space below the non-grabbing graph.
			Composite space = new Composite(main, SWT.NONE);
			space.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			
			
			graph.getChart().enableRangeSelection(true);
			graph.getChart().enableValueBar(true);
			
			// Loaded from a resource file beside this class and reused for the row icons and a
			// column icon through Util.getImage.
			Image IMG = new Image(Display.getDefault(), RangeTableLineExample.class.getResourceAsStream("img.gif")); 
			
			
			// create range data
			RangeLineDataSet.RangeType t1 = RangeLineDataSet.createType("Running", "", Color.GREEN);
			RangeLineDataSet.RangeType t2 = RangeLineDataSet.createType("Waiting", "", Color.RED);
			RangeLineDataSet.RangeType t3 = RangeLineDataSet.createType("Sleeeping", "", Color.ORANGE);
			
			// create range line groups
			RangeLineTableDataSet.TableGroup gr1 = new RangeLineTableDataSet.TableGroup(new String[] {"Items", "Duration", "Count"});
			RangeLineDataSet gr1Range = new RangeLineDataSet("");
			gr1Range.appendRange(60, t1);
			gr1.setRangeLine(gr1Range);
			
			// gr2 has four headers, the first empty, and shows the image on column 2.
			RangeLineTableDataSet.TableGroup gr2 = new RangeLineTableDataSet.TableGroup(new String[] {"", "Samples", "Bytes", "TS"});
			gr2.setColumnImage(2, Util.getImage(IMG));
			
			
			// Rows 1 and 2 share gr1; rows 3 and 4 share gr2.
			RangeLineTableDataSet line1 = new RangeLineTableDataSet("First TH", gr1, Util.getImage(IMG));
			RangeLineTableDataSet line2 = new RangeLineTableDataSet("Second TH", gr1);
			
			RangeLineTableDataSet line3 = new RangeLineTableDataSet("Third TH", gr2);
			RangeLineTableDataSet line4 = new RangeLineTableDataSet("Time Stamps...", gr2, Util.getImage(IMG));
			
			
			line2.appendSpace(100);
			
			line1.appendSpace(10);
			// Per pass, line1 grows by 50+10+20+2+20 = 102 units, ending at 10 + 1020 = 1030.
			// line2 grows by 80, ending at 100 + 800 = 900. line3 ends at 800. line4 gets no
			// ranges.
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
			
			// Sets text for indices 1 and 2 of line1 only; other indices are left unset.
			line1.addValue(1, "ZZZ...");
			line1.addValue(2, "UUU...");
			
			// The stamp at 700 lies inside the span of the range-filled rows.
			line4.addTimeStamp(10, "First", Color.GREEN);
			line4.addTimeStamp(50, "Second", Color.BLUE);
			line4.addTimeStamp(700, "Third", Color.RED);
			
			// Groups are appended before the lines that refer to them; refresh is then called once
			// after all rows are in.
			graph.getChart().appendRangeGroup(gr1);
			graph.getChart().appendRangeGroup(gr2);
			
			graph.getChart().appendRangeLine(line1);
			graph.getChart().appendRangeLine(line2);
			graph.getChart().appendRangeLine(line3);
			graph.getChart().appendRangeLine(line4);
			graph.getChart().refresh();
			
			
			// Each callback only prints its own event name, which makes it easy to see which
			// gesture triggers which event.
			graph.getChart().addRangeLineSelectionListener(new RangeLineSelectionListener<RangeLineTableDataSet>() {
				
				public void timeStampDoubleClicked(RangeLineDataSet.TimeStamp stamp) {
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
				public void lineContextSelected(RangeLineTableDataSet data,long value) {
					System.out.println("lineContextSelected");
				}
				
				@Override
				public void cellSelected(RangeLineTableDataSet data, int col) {
					System.out.println("cellSelected");
				}
			});
			
		}
		
		public void action(){}
		
	}

}
