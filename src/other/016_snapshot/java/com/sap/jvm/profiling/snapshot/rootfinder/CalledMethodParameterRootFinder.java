/*
 * Scans the thread's recorded parameter entry events. For each event with a parameter spec of the
 * given name, it rebuilds that event's stack and reports its top frame as a root. setThreadInfo
 * and setSession must both run before getCalledRoots, since threadInfo and frames start as null.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.util.IntArrayList;

/**
 * Finds calls that pass the given parameter.
 */
public class CalledMethodParameterRootFinder implements CalledRootFinder,
		ThreadAwareRootFinder {
	private final String specName;
	private ThreadInfo threadInfo;
	private StackFrames frames;

	public CalledMethodParameterRootFinder(String specName) {
		this.specName = specName;
	}

	public void getCalledRoots(StackFrames stack, IntArrayList in,
			IntArrayList out) {
		int rootOffset = in.getMinValue();
		MethodParameterEntryEvent[] events = threadInfo.getEntryEvents();
		// Events are read up to and including index getEntryEventTop.
		for (int i = 0; i <= threadInfo.getEntryEventTop(); i++) {
			MethodParameterEntryEvent event = events[i];
			MethodParameters parameters = event.getParameters();
			boolean specIsMatch = false;
			for (int j = 0; j < parameters.getNrOfParameters(); j++) {
				if (parameters.getSpec(j).getName().equals(specName)) {
					specIsMatch = true;
					break;
				}
			}
			if (specIsMatch) {
				// frames is one object reused for every matching event, so its contents are only
				// valid until the next fillIn.
				frames.fillIn(event.getStackTraceIndex());
				assert (frames.getNrOfFrames() <= stack.getNrOfFrames());
				// A 5-frame event stack yields frame 4, which is kept only if the lowest input
				// index is at most 4.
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
