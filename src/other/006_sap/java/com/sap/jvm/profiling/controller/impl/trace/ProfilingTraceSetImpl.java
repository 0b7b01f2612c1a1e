/*
 * Keeps an ordered list of traces and stores it as an int32 count followed by each trace's
 * serialized form. read rebuilds the list in write order through ProfilingTraceImpl.read. Lookups
 * by type scan the list and act only on the first trace of that type.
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

public final class ProfilingTraceSetImpl 
	implements ProfilingTraceSet 
{
	public static ProfilingTraceSetImpl read(ResourceReader reader) throws IOException {
		
		ProfilingTraceSetImpl retValue = new ProfilingTraceSetImpl();
		
		// A count of zero yields an empty set.
		int nrTraces = reader.readInt32();
		for (int i = 0; i < nrTraces; ++i) {
			ProfilingTraceImpl trace = ProfilingTraceImpl.read(reader);
			retValue.add(trace);
		}
		
		return retValue;
	}
	
	private ArrayList<ProfilingTraceImpl> traceSet = new ArrayList<ProfilingTraceImpl>();
	
	public int size() {
		return traceSet.size();
	}

	public boolean contains(ProfilingTrace trace) {
		// This matches with ArrayList.contains, which uses equals, not type.
		return traceSet.contains(trace);
	}

	public ProfilingTraceImpl[] get() {
		
		ProfilingTraceImpl[] retValue = new ProfilingTraceImpl[traceSet.size()];
		// The array is sized to the list, so toArray fills it in place. The array is new, but the
		// trace objects in it are the ones held by the set.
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
	 * This changes the state of the first trace of the given type and returns that trace, or
	 * returns null when no trace matches.
	 */
	public ProfilingTraceImpl setState(ProfilingTraceType type, ProfilingTraceState state) {
		
		for (Iterator<ProfilingTraceImpl> it = traceSet.iterator(); it.hasNext();) {
			ProfilingTraceImpl trace = it.next();
			if (trace.getType() == type) {
				trace.setTraceState(state);
				return trace;
			}
		}
		
		return null;
	}
	
	/**
	 * The loop stops at the first match, so only one trace of the given type is removed.
	 */
	public void remove(ProfilingTraceType type) {
		ProfilingTraceImpl traceToRemove = null;
		
		for (Iterator<ProfilingTraceImpl> it = traceSet.iterator(); it.hasNext();) {
			ProfilingTraceImpl trace = it.next();
			if (trace.getType() == type) {
				traceToRemove = trace;
				break;
			}
		}
		
		traceSet.remove(traceToRemove);
	}
	
	public void write(ResourceWriter writer) throws IOException {
		
		writer.writeInt32(traceSet.size());
		for (int i = 0; i < traceSet.size(); ++i) {
			ProfilingTraceImpl trace = traceSet.get(i);
			trace.write(writer);
		}
	}

    public boolean contains(final ProfilingTraceType traceType) {
        for (Iterator<ProfilingTraceImpl> iterator = traceSet.iterator(); iterator.hasNext();) {
            ProfilingTraceImpl trace = iterator.next();
            if (trace.getType() == traceType) {
                return true;
            }
        }
        return false;
    }
}
