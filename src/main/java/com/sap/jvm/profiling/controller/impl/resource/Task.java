package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.util.thread.VoidRunnable;

/**
 * Interface for tasks to run in a task manager.
 * 
 * @see TaskManager
 */
public interface Task extends VoidRunnable<Boolean> {
	
}
