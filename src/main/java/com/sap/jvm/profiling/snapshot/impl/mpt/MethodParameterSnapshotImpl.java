/*
 * Represents a method parameter trace snapshot. Besides the common snapshot data, it keeps an
 * invocation count, the parameter specs that were traced and the methods chosen for tracing. read
 * decodes a stored snapshot in the field order that write emits, so the two must change together.
 * getApplyErrors and getNearMisses each replay the snapshot's event stream through a private
 * handler that collects one kind of event. computeProperties and getMptEventIterator walk the
 * invocation and time events instead. A negative invocation count marks the count as not yet
 * computed.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MptInvocationAndTimeIterator;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class MethodParameterSnapshotImpl extends SnapshotImpl implements MethodParameterSnapshot {
	/**
	 * Name of the event resource; the invocation and time iterators are opened on it.
	 */
	private ResourceName resourceName;
	/**
	 * Negative until computeProperties has summed the invocations; once it is zero or more it is
	 * taken as final.
	 */
	private long nrOfInvocations;
	private final List<MethodParameterSpec> specs;
	private final List<MethodParameterMethodToTraceEvent> methodsToTrace;

	public static MethodParameterSnapshotImpl read(
			ResourceName resourceName, ResourceReader reader, SnapshotStore<Snapshot> store) throws IOException {
		// The fields up to parentId are the common snapshot header. The part from the invocation
		// count on mirrors what write appends after super.write.
		final int id = reader.readInt32();
		final String name = reader.readString();
		final Bookmark start = reader.getSession().readBookmark(reader);
		final Bookmark end = reader.getSession().readBookmark(reader);
		final long startTimestamp = reader.readInt64();
		final long endTimestamp = reader.readInt64();
		final boolean isVirtual = reader.readBoolean();
		final int parentId = reader.readInt32();

		final long nrOfInvocations = reader.readInt64();
		final ProfilingSession session = reader.getSession();
		// The spec count is stored in a single byte, matching the writeInt8 in write, so the
		// number of specs must fit in that width.
		final int nrOfSpecs = reader.readInt8();
		final List<MethodParameterSpec> specs = new ArrayList<MethodParameterSpec>();
        for (int i = 0; i < nrOfSpecs; i++) {
        	specs.add(session.readMethodParameterSpec(reader));
        }

        // Stored data may end right after the specs; checking hasNext lets such data load with an
        // empty method list instead of failing on a missing count.
        final int nrOfMethodsToTrace = reader.hasNext() ? reader.readInt32() : 0;
        final List<MethodParameterMethodToTraceEvent> methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
        for(int i = 0; i < nrOfMethodsToTrace; i++) {
        	methodsToTrace.add(session.readMethodToTrace(reader));
        }
        
		// No parent object is passed here; the parent is linked only through the id set just
		// below.
		final MethodParameterSnapshotImpl snapshot = new MethodParameterSnapshotImpl(
				id, resourceName, name, reader.getSession(), start, end, 
				nrOfInvocations, specs, methodsToTrace,
				startTimestamp, endTimestamp, isVirtual, null);
		snapshot.setParentId(parentId);
		// The store is attached after construction because the constructor has no parameter for
		// it.
		snapshot.setSnapshotStore(store);
		return snapshot;
	}

	/**
	 * The two lists are stored as given, not copied, so later changes by the caller show through
	 * the getters.
	 */
	public MethodParameterSnapshotImpl(
	        int id, 
	        ResourceName resourceName, String name, ProfilingSession session, 
			Bookmark start, Bookmark end, long nrOfInvocations, 
			final List<MethodParameterSpec> specs,
			final List<MethodParameterMethodToTraceEvent> methodsToTrace,
			long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual, MethodParameterSnapshot parent) {
		super(
		        SnapshotType.METHOD_PARAMETER_SNAPSHOT,
		        id, name, start, end, 
		        startCollectionTimeStamp, endCollectionTimeStamp, 
		        session, isVirtual, parent);
		this.resourceName = resourceName;
		this.nrOfInvocations = nrOfInvocations;
		this.specs = specs;
		this.methodsToTrace = methodsToTrace;
	}
	
    public long getNrOfInvocations() {
        return this.nrOfInvocations;
    }

    public ResourceName asResourceName() {
        return this.resourceName;
    }

	public List<MethodParameterSpec> getParameterSpecs() {
		return specs;
	}

	public List<MethodParameterMethodToTraceEvent> getMethodsToTrace() {
		return methodsToTrace;
	}
    
    public List<MethodParameterApplyErrorEvent> getApplyErrors(ProgressReporter reporter) throws OperationCanceledException {
    	final List<MethodParameterApplyErrorEvent> retValue = new LinkedList<MethodParameterApplyErrorEvent>();
        // The reader runs over this snapshot's event packets, and the registered handler receives
        // the events as the packets are read.
        final ProfilingReader reader = this.getEventReader(reporter);
        // The near miss list is null, so the handler keeps only apply errors.
        final MptEventHandler handler = new MptEventHandler(retValue, null);
        reader.registerMethodParameterEventHandler(handler);
        try {
            while (reader.nextPacket() != null);
        } catch (IOException ex) {
            // On an I/O error the events collected so far are returned after a warning, and the
            // finally block still closes the reader.
            Trace.warn("I/O error during reading snapshot events.", ex);
            return retValue;
        } finally {
            reader.close();
        }

        return retValue;
    }
    
    /**
     * Same replay as getApplyErrors, with the lists swapped so that only near misses are kept.
     */
    public List<MethodParameterNearMissEvent> getNearMisses(ProgressReporter reporter) throws OperationCanceledException {
        final List<MethodParameterNearMissEvent> retValue = new LinkedList<MethodParameterNearMissEvent>();
        final ProfilingReader reader = this.getEventReader(reporter);
        final MptEventHandler handler = new MptEventHandler(null, retValue);
        reader.registerMethodParameterEventHandler(handler);
        try {
            while (reader.nextPacket() != null);
        } catch (IOException ex) {
            Trace.warn("I/O error during reading snapshot events.", ex);
            return retValue;
        } finally {
            reader.close();
        }

        return retValue;
    }
    
    public MptInvocationAndTimeIterator getMptEventIterator(ProgressReporter progressReporter, String message) throws IOException {
        return new MptInvocationAndTimeIterator(this, this.resourceName, progressReporter, message);
    }

    @Override
    public void computeProperties(ProgressReporter reporter) throws IOException {
        // A count of zero or more means the work is done. Resetting it to zero before the loop
        // keeps a failed run from being repeated.
        if (this.nrOfInvocations >= 0) {
            return; //already done
        }
        this.nrOfInvocations = 0;

        MptInvocationAndTimeIterator it = getMptEventIterator(reporter,
            I18n.___2("Analyzing the invocations ... (<%> %)"));
        try { 
            // Each value adds its total invocations; for example, values with 1, 0 and 1
            // invocations leave the count at 2. If the iterator throws, the partial sum stays
            // after the error is logged.
            while (it.next()) {
                this.nrOfInvocations += it.getValue().getInvocations().getTotalInvocations();
            }
        } catch (IOException ex) {
            Trace.error("Failed to analyze the invocations", ex);
        }
    }
    
    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        super.write(writer);

        // Appends, in the order read expects: the count, the spec count as one byte, each spec,
        // the method count as four bytes, and each method.
        writer.writeInt64(this.getNrOfInvocations());
        writer.writeInt8(this.specs.size());
        for(MethodParameterSpec spec : specs) {
        	writer.writeMethodParameterSpec(spec);
        }
        writer.writeInt32(this.methodsToTrace.size());
        for(MethodParameterMethodToTraceEvent methodToTrace : methodsToTrace) {
        	writer.writeMethodToTrace(methodToTrace);
        }
    }

	/**
	 * Keeps apply errors and near misses, each only if its list is not null. Responses, entry
	 * events and exit events are ignored.
	 */
	private class MptEventHandler implements MethodParameterEventHandler {
		private List<MethodParameterApplyErrorEvent> applyErrorList;
		private List<MethodParameterNearMissEvent> nearMissList;

		public MptEventHandler(List<MethodParameterApplyErrorEvent> applyErrorList, List<MethodParameterNearMissEvent> nearMissList) {
			this.applyErrorList = applyErrorList;
			this.nearMissList = nearMissList;
		}

		@Override
		public void handle(DisableMethodParameterTraceResponse response) {
		}

		@Override
		public void handle(EnableMethodParameterTraceResponse response) {
		}

		@Override
		public void handle(MethodParameterApplyErrorEvent event) {
			if(applyErrorList != null) {
				applyErrorList.add(event);
			}
		}

		@Override
		public void handle(MethodParameterEntryEvent event) {
		}

		@Override
		public void handle(MethodParameterExitEvent event) {
		}

		@Override
		public void handle(MethodParameterNearMissEvent event) {
			if (nearMissList != null) {
				nearMissList.add(event);				
			}
		}

		@Override
		public boolean providesReturnValuesInEntryEvents() {
			// Returning false tells the caller not to ask for return values in entry events, which
			// the assert in getReturnValuesForEntryEvent relies on.
			return false;
		}

		@Override
		public ArrayList<Parameter> getReturnValuesForEntryEvent(
				MethodParameterEntryEvent event) {
			assert false;
			return null;
		}

	}
}
