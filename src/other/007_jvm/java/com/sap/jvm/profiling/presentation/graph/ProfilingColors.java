/*
 * Defines the shared colors for profiling graphs and ranges as interface constants. Most of them
 * are taken from the shared ColorPool by two integer indexes, so every user of a constant gets the
 * same Color object. The constants are set once, when the interface is initialized.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

public interface ProfilingColors {
	
	public static final Color ALLOCATION_COLOR = ColorPool.getPool().getColor(1, 11);
	
	public static final Color ALLOCATION_LIGHT_COLOR = ColorPool.getPool().getColor(1, 3);
	
	public static final Color PERFORMANCE_COLOR = ColorPool.getPool().getColor(0, 23);
	
	public static final Color PERFORMANCE_LIGHT_COLOR = ColorPool.getPool().getColor(0, 5);
	
	public static final Color MPT_COLOR = ColorPool.getPool().getColor(4, 1);
	
	public static final Color GC_COLOR = ColorPool.getPool().getColor(3, 15);
	
	public static final Color GC_LIGHT_COLOR = ColorPool.getPool().getColor(3, 5);
	
	public static final Color SYNCHRONIZATION_COLOR = ColorPool.getPool().getColor(5, 1);
	
	public static final Color FILE_IO_COLOR = ColorPool.getPool().getColor(2, 5);
	
	public static final Color NETWORK_IO_COLOR = ColorPool.getPool().getColor(5, 2);
	
	/**
	 * Built from an explicit constructor call instead of the pool, so it does not follow changes
	 * to the pool's entries.
	 */
	public static final Color HPROF_COLOR = new Color(204, 190, 220);
	
	public static final Color JIT_CPU_GRAPH_COLOR = ColorPool.getPool().getColor(4, 0);
	
	public static final Color SYS_CPU_GRAPH_COLOR = ColorPool.getPool().getColor(0, 27);
	
	public static final Color USER_CPU_GRAPH_COLOR = ColorPool.getPool().getColor(4, 5);
	
	
	public static final Color PROFILING_RANGE_COLOR = ColorPool.getPool().getColor(5, 0);
	
	/**
	 * Derived from the range color declared just above it. Java forbids using a constant by its
	 * simple name before its declaration, so the base color must stay above the darker one. The
	 * same holds for the debugging pair below.
	 */
	public static final Color PROFILING_RANGE_BORDER_COLOR = Color.darker(PROFILING_RANGE_COLOR);
	
	public static final Color DEBUGGING_RANGE_COLOR = ColorPool.getPool().getColor(0, 1);
	
	public static final Color DEBUGGING_RANGE_BORDER_COLOR = Color.darker(DEBUGGING_RANGE_COLOR);
}
