/*
 * Builds a table chart of two groups. Each group has column headings, a summary range line and
 * three thread rows, and each line is strung together from blank spaces and coloured state ranges.
 * createData first creates the groups and range types, then each row, then appends each group
 * followed by its own rows. Both groups show the same three thread patterns, but the second
 * group's rows start 120 units later.
 */
package com.sap.jvm.profiling.ui.graph.demo;

import com.sap.jvm.profiling.ui.graph.RangeLineTableChart;
import com.sap.jvm.profiling.ui.graph.awt.controls.RangeLineTableControl;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.RangeType;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class RangeLineTableDemo extends JPanel {

	
	public RangeLineTableDemo() {
		setLayout(new BorderLayout());
		
		RangeLineTableControl graph1 = new RangeLineTableControl();
		add(graph1, BorderLayout.CENTER);
		
		createData(graph1.getChart());
	}

	
	public static void createData(RangeLineTableChart chart) {
		// Range selection is switched on, with a raster value of 10 passed as a long.
		chart.enableRangeSelection(true);
		chart.enableRasterSelection(10l);
		
		// Position 0 repeats the group's name. Positions 1 and 2 are the column headings that rows
		// fill through addValue with the same indices, and both columns are right-aligned below.
		TableGroup groupAllocations = new TableGroup(new String[] {"Allocation Analysis","Objects", "Size"});
		
		TableGroup groupPerformance = new TableGroup(new String[] {"Performance Analysis","Samples", "Time"});

		groupAllocations.setColumnAlignment(2, TableGroup.Align.RIGHT);
		groupAllocations.setColumnAlignment(1, TableGroup.Align.RIGHT);
		
		groupPerformance.setColumnAlignment(2, TableGroup.Align.RIGHT);
		groupPerformance.setColumnAlignment(1, TableGroup.Align.RIGHT);
		
		// Both group types use the same colour, 180,180,255, and differ only in their names.
		RangeLineDataSet.RangeType typeAlloc = RangeLineDataSet.createType(
				"Allocations", 
				"Allocation Analysis", 
				new Color(180,180,255));

		RangeLineDataSet.RangeType typePerf = RangeLineDataSet.createType(
				"Performance", 
				"Performance Analysis", 
				new Color(180,180,255));
		
		// The allocation group line is 20 of space then a range of 100, covering 20 to 120. That
		// is the span from the earliest thread start, at 20, to the point where all three rows
		// end.
		RangeLineTableDataSet allocRange = new RangeLineTableDataSet("Allocation Analysis", groupAllocations);
		allocRange.appendSpace(20);
		allocRange.appendRange(100, typeAlloc);
		groupAllocations.setRangeLine(allocRange);

		// The performance group line covers 140 to 240, matching its rows, then adds 20 more of
		// space, so it ends at 260.
		RangeLineTableDataSet perfRange = new RangeLineTableDataSet("Performance Analysis", groupPerformance);
		perfRange.appendSpace(140);
		perfRange.appendRange(100, typePerf);
		perfRange.appendSpace(20);
		groupPerformance.setRangeLine(perfRange);
		
		// These three state types are shared by all six rows; Waiting uses the predefined
		// Color.LIGHT_RED rather than an RGB triple.
		RangeType typeRunning = RangeLineDataSet.createType(
				"Running",
				"Thread State Running",
				new Color(150,255,150));
		RangeType typeSleeping = RangeLineDataSet.createType(
				"Sleeping",
				"Thread State Sleeping",
				new Color(255,255,150));
		RangeType typeWaiting = RangeLineDataSet.createType(
				"Waiting", 
				"Thread State Waiting", 
				Color.LIGHT_RED);
		
		RangeLineTableDataSet thread1;
		RangeLineTableDataSet thread2;
		RangeLineTableDataSet thread3;

		RangeLineTableDataSet thread4;
		RangeLineTableDataSet thread5;
		RangeLineTableDataSet thread6;
		
		// Each row's segments end at 120. thread1 is 20 + 10+40+10+30+10, thread2 is 30 + eight 5s
		// + 10 + 40, and thread3 is 35 + seven 5s + 10+30+10.
		thread1 = new RangeLineTableDataSet("Main Thread",groupAllocations);
		thread1.addValue(1, "1254");
		thread1.addValue(2, "2.6 MB");
		thread1.appendSpace(20);
		thread1.appendRange(10, typeRunning);
		thread1.appendRange(40, typeWaiting);
		thread1.appendRange(10, typeRunning);
		thread1.appendRange(30, typeWaiting);
		thread1.appendRange(10, typeSleeping);
		
		thread2 = new RangeLineTableDataSet("Worker Thread 1",groupAllocations);
		thread2.addValue(1, "5343");
		thread2.addValue(2, "6.7 MB");
		thread2.appendSpace(30);
		thread2.appendRange(5, typeRunning);
		thread2.appendRange(5, typeWaiting);
		thread2.appendRange(5, typeRunning);
		thread2.appendRange(5, typeWaiting);
		thread2.appendRange(5, typeRunning);
		thread2.appendRange(5, typeWaiting);
		thread2.appendRange(5, typeRunning);
		thread2.appendRange(5, typeWaiting);
		thread2.appendRange(10, typeWaiting);
		thread2.appendRange(40, typeSleeping);

		thread3 = new RangeLineTableDataSet("Worker Thread 2",groupAllocations);
		thread3.addValue(1, "8221");
		thread3.addValue(2, "12.4 MB");
		thread3.appendSpace(35);
		thread3.appendRange(5, typeRunning);
		thread3.appendRange(5, typeWaiting);
		thread3.appendRange(5, typeRunning);
		thread3.appendRange(5, typeWaiting);
		thread3.appendRange(5, typeRunning);
		thread3.appendRange(5, typeWaiting);
		thread3.appendRange(5, typeRunning);
		thread3.appendRange(10, typeWaiting);
		thread3.appendRange(30, typeRunning);
		thread3.appendRange(10, typeSleeping);
		
		// These repeat the patterns of thread1 to thread3 with each start shifted by 120, to 140,
		// 150 and 155, so these rows end at 240.
		thread4 = new RangeLineTableDataSet("Main Thread",groupPerformance);
		thread4.addValue(1, "100");
		thread4.addValue(2, "100 ms");
		thread4.appendSpace(140);
		thread4.appendRange(10, typeRunning);
		thread4.appendRange(40, typeWaiting);
		thread4.appendRange(10, typeRunning);
		thread4.appendRange(30, typeWaiting);
		thread4.appendRange(10, typeSleeping);

		thread5 = new RangeLineTableDataSet("Worker Thread 1",groupPerformance);
		thread5.addValue(1, "90");
		thread5.addValue(2, "90 ms");
		thread5.appendSpace(150);
		thread5.appendRange(5, typeRunning);
		thread5.appendRange(5, typeWaiting);
		thread5.appendRange(5, typeRunning);
		thread5.appendRange(5, typeWaiting);
		thread5.appendRange(5, typeRunning);
		thread5.appendRange(5, typeWaiting);
		thread5.appendRange(5, typeRunning);
		thread5.appendRange(5, typeWaiting);
		thread5.appendRange(10, typeWaiting);
		thread5.appendRange(40, typeSleeping);

		thread6 = new RangeLineTableDataSet("Worker Thread 2",groupPerformance);
		thread6.addValue(1, "85");
		thread6.addValue(2, "85 ms");
		thread6.appendSpace(155);
		thread6.appendRange(5, typeRunning);
		thread6.appendRange(5, typeWaiting);
		thread6.appendRange(5, typeRunning);
		thread6.appendRange(5, typeWaiting);
		thread6.appendRange(5, typeRunning);
		thread6.appendRange(5, typeWaiting);
		thread6.appendRange(5, typeRunning);
		thread6.appendRange(10, typeWaiting);
		thread6.appendRange(30, typeRunning);
		thread6.appendRange(10, typeSleeping);

		chart.appendRangeGroup(groupAllocations);
		chart.appendRangeLine(thread1);
		chart.appendRangeLine(thread2);
		chart.appendRangeLine(thread3);
		
		chart.appendRangeGroup(groupPerformance);
		chart.appendRangeLine(thread4);
		chart.appendRangeLine(thread5);
		chart.appendRangeLine(thread6);
		
		// refresh is called once, after every group and row has been appended.
		chart.refresh();
	}	
	
}
