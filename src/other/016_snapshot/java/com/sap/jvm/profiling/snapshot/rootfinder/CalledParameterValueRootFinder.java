/*
 * For each recorded entry event, looks for a parameter whose spec has the given name and whose
 * value is in the given set. On a match it rebuilds the event's stack and reports the top frame as
 * a root. Events are scanned from the highest index down, so roots come out in that order.
 * setThreadInfo and setSession must be called first, since threadInfo and frames start as null.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.util.IntArrayList;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Finds calls that pass the given parameter.
 */
public class CalledParameterValueRootFinder implements CalledRootFinder,
		ThreadAwareRootFinder {
	private final String specName;
	private final HashSet<Parameter> values;
	private ThreadInfo threadInfo;
	private StackFrames frames;

	public CalledParameterValueRootFinder(String specName, Parameter[] values) {
		this.specName = specName;
		// Duplicate values collapse, and lookups rely on Parameter's equals and hashCode.
		this.values = new HashSet<Parameter>(Arrays.asList(values));
	}

	public void getCalledRoots(StackFrames stack, IntArrayList in,
			IntArrayList out) {
		int rootOffset = in.getMinValue();
		MethodParameterEntryEvent[] events = threadInfo.getEntryEvents();
		for (int i = threadInfo.getEntryEventTop(); i >= 0; i--) {
			MethodParameterEntryEvent event = events[i];
			MethodParameters parameters = event.getParameters();
			boolean specIsMatch = false;
			for (int j = parameters.getNrOfParameters() - 1; j >= 0; j--) {
				if (parameters.getSpec(j).getName().equals(specName)) {
					// A parameter with the right name but another value does not stop the scan, so
					// earlier parameters with the same name are still checked.
					if (values.contains(parameters.getParameter(j))) {
						specIsMatch = true;
						break;
					}
				}
			}
			if (specIsMatch) {
				// The shared frames object is refilled here, so it holds only the current event's
				// stack.
				frames.fillIn(event.getStackTraceIndex());
				assert (frames.getNrOfFrames() <= stack.getNrOfFrames());
				// Stacks whose top frame lies below the lowest input index are skipped; 5 frames
				// give 4, which is kept only if that index is at most 4.
				if (frames.getNrOfFrames() - 1 >= rootOffset) {
					out.push(frames.getNrOfFrames() - 1);
				}
			}
		}
	}

	public void setThreadInfo(ThreadInfo info) {
		this.threadInfo = info;
	}

	public void setSession(ProfilingSession session) {
		this.frames = session.getStackTraceManager().getStackFramesObject(true);
	}
}
