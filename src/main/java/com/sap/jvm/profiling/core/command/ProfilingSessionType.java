/*
 * Enumerates the kinds of profiling session, each with an integer id and a readable description.
 * The id doubles as an index into values(), so each constant's id must equal its position in the
 * declaration.
 */
package com.sap.jvm.profiling.core.command;

public enum ProfilingSessionType {
	TYPE_PROFILING_CONTROL_COMMAND_LINE(0, 						  	 	    "Profiling Control started by command line arguments"),
	TYPE_PROFILING_CONTROL_GC_HISTORY(1, 							  	 	    "Profiling Control of GC history file"),
	TYPE_PROFILING_CONTROL_MONITORING_HISTORY(2, 					  	 	    "Profiling Control of Monitoring file"),
	TYPE_PROFILING_CONTROL_JVMPROF(3, 								  	 	    "Profiling Control of JvmProf"),
	TYPE_PROFILING_CONTROL_DEBUGGING(4, 							  	 	    "Profiling Control of an attached SAP JVM Profiler via debugging"),
	TYPE_PROFILING_CONTROL_PROFILINGSERVER(5, 						  	 	    "Profiling Control of an attached SAP JVM Profiler via Profiling Server"),
	TYPE_PROFILING_CONTROL_FILE(6, 									  	 	    "Profiling Control of a profiling session created within the same SAP JVM"),
	TYPE_SILENCE_COMPILER(7, 											 	 	"unknown");

	private final int id;
	private final String description;

	ProfilingSessionType(int id, String description) {
		this.id = id;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Looks up values()[id] after a range check; the upper bound is values.length - 1, so only ids
	 * 0 to 6 pass. For example, id 3 gives TYPE_PROFILING_CONTROL_JVMPROF, while id 7 fails
	 * because 7 >= 8 - 1 and throws IndexOutOfBoundsException.
	 */
	public static ProfilingSessionType getProfilingTraceType(int id) throws IndexOutOfBoundsException {
		ProfilingSessionType[] values = values();
		if (id < 0 || id >= (values.length - 1)) {
			throw new IndexOutOfBoundsException("invalid enum id " + id + " passed");
		}

		return values[id];
	}
}
