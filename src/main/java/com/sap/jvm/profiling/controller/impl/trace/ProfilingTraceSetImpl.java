/*
 * Holds an ordered list of traces that is saved as an int32 count followed by each trace's own
 * record. The traces can be looked up, updated and removed by type. setState and remove act only
 * on the first trace of the given type.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ProfilingTraceSetImpl implements ProfilingTraceSet {
	
	/**
	 * Layout: an int32 count followed by each trace, mirroring write. A trace of unknown type is
	 * read but not added.
	 */
	public static ProfilingTraceSetImpl read(ResourceReader reader) throws IOException {
		ProfilingTraceSetImpl retValue = new ProfilingTraceSetImpl();
		int nrTraces = reader.readInt32();
		for (int i = 0; i < nrTraces; i++) {
			ProfilingTraceImpl trace = ProfilingTraceImpl.read(reader);
			if (trace != null) {
				retValue.add(trace);
			}
		}
		return retValue;
	}
	
	public int size() {
		return traceSet.size();
	}

	public boolean contains(ProfilingTrace trace) {
		return traceSet.contains(trace);
	}

	/**
	 * Copies the list into a newly sized array, so changes to the array do not affect the set.
	 */
	public ProfilingTraceImpl[] get() {
		ProfilingTraceImpl[] retValue = new ProfilingTraceImpl[traceSet.size()];
		traceSet.toArray(retValue);
		return retValue;
	}

	public ProfilingTraceImpl get(int index) {
		return traceSet.get(index);
	}
	
	public void add(ProfilingTraceImpl trace) {
		traceSet.add(trace);
	}
	
	/**
	 * Updates only the first trace of the given type and returns it, or returns null when none
	 * matches.
	 */
	public ProfilingTraceImpl setState(ProfilingTraceType type, ProfilingTraceState state) {
		Iterator<ProfilingTraceImpl> it = traceSet.iterator();
		while (it.hasNext()) {
			ProfilingTraceImpl trace = it.next();
			if (trace.getType() == type) {
				trace.setTraceState(state);
				return trace;
			}
		}
		return null;
	}
	
	public void remove(ProfilingTraceType type) {
		ProfilingTraceImpl traceToRemove = null;
		Iterator<ProfilingTraceImpl> it = traceSet.iterator();
		while (it.hasNext()) {
			ProfilingTraceImpl trace = it.next();
			if (trace.getType() == type) {
				traceToRemove = trace;
				break;
			}
		}
		// If no trace matches, remove(null) runs; it leaves the list unchanged unless the list
		// holds a null entry.
		traceSet.remove(traceToRemove);
	}
	
	/**
	 * The count comes first because read loops exactly that many times.
	 */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(traceSet.size());
		for (int i = 0; i < traceSet.size(); i++) {
			ProfilingTraceImpl trace = traceSet.get(i);
			trace.write(writer);
		}
	}

	/**
	 * True as soon as any trace has the given type.
	 */
	@Override
	public boolean contains(ProfilingTraceType traceType) {
		for (ProfilingTraceImpl trace : traceSet) {
			if (trace.getType() == traceType) {
				return true;
			}
		}
		return false;
	}
	
	private ArrayList<ProfilingTraceImpl> traceSet = new ArrayList<ProfilingTraceImpl>();
}
