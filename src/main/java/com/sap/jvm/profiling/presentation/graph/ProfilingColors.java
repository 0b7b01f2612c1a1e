/*
 * Shared colors for profiling graphs, CPU breakdowns, ranges and thread counts, each built once
 * when the interface's constants are initialized. Most are looked up in the shared color pool by
 * two indexes. Two are fixed RGB values, and the two range border colors are derived from their
 * fill colors, so every user of a constant gets the same Color instance.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

public interface ProfilingColors {

	// most colors are taken from ColorPool via
	//		ColorPool.getPool().getColor(color, brightness)

	public static final Color MEMORY_USAGE_COLOR = ColorPool.getPool().getColor(1, 11);
	public static final Color CPU_USAGE_COLOR = ColorPool.getPool().getColor(0, 23);
	public static final Color ALLOCATION_COLOR = ColorPool.getPool().getColor(1, 3); 
  public static final Color PERFORMANCE_COLOR = ColorPool.getPool().getColor(0, 5);
	public static final Color MPT_COLOR = ColorPool.getPool().getColor(4, 1);
	public static final Color GC_VALUE_COLOR = ColorPool.getPool().getColor(3, 15);	
	public static final Color GC_COLOR = ColorPool.getPool().getColor(3, 5);
	public static final Color SYNCHRONIZATION_COLOR = ColorPool.getPool().getColor(5, 1);
	public static final Color FILE_IO_COLOR = ColorPool.getPool().getColor(2, 5);
	public static final Color NETWORK_IO_COLOR = ColorPool.getPool().getColor(5, 2);	
	/**
	 * Fixed RGB values, taken directly and not from the pool.
	 */
	public static final Color HPROF_COLOR = new Color(204,190,220);
	/**
	 * The last component, written 000, is an octal literal in Java, but its value is still zero.
	 */
	public static final Color THREAD_DUMP_COLOR = new Color(204,190,000);
	
	// colors for CPU usage graphs
	public static final Color JIT_CPU_GRAPH_COLOR = ColorPool.getPool().getColor(4, 0);
	/**
	 * The system and user CPU colors come from different pool indexes, so the two series stay
	 * apart when drawn together.
	 */
	public static final Color SYS_CPU_GRAPH_COLOR = ColorPool.getPool().getColor(0, 27);
	public static final Color USER_CPU_GRAPH_COLOR = ColorPool.getPool().getColor(4, 5);		

	// colors for ranges (border will be a little bit darker)
	public static final Color PROFILING_RANGE_COLOR = ColorPool.getPool().getColor(5, 0);
	/**
	 * Must stay below PROFILING_RANGE_COLOR, because constants initialize in textual order and
	 * this line reads that value.
	 */
	public static final Color PROFILING_RANGE_BORDER_COLOR = Color.darker(PROFILING_RANGE_COLOR);
	
	public static final Color DEBUGGING_RANGE_COLOR = ColorPool.getPool().getColor(0, 1);
	/**
	 * Same ordering rule as the profiling border: it depends on DEBUGGING_RANGE_COLOR being set
	 * first.
	 */
	public static final Color DEBUGGING_RANGE_BORDER_COLOR = Color.darker(DEBUGGING_RANGE_COLOR);
	
	// color for thread count
	public static final Color THREAD_COUNT_COLOR = ColorPool.getPool().getColor(2, 3);
}
