/*
 * Holds an allocation trace's settings and counters, restores them from a resource stream, saves
 * them back, and turns the settings into memory commands sent over a remote connection. The static
 * read builds an AllocationTraceSpec from the stream, creates the trace, and fills in bookmarks,
 * timestamps, counters and state. write passes the common fields to the base class, then appends
 * the counters, the spec flags, a version number and the newer fields. enable and disable each
 * pick one command from the MemoryCommandFactory; disable rechecks the same requested method
 * parameter list that enable used.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.AllocationTrace;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public final class AllocationTraceImpl extends ProfilingTraceImpl implements AllocationTrace {

	/**
	 * Highest stream version this class writes. Each version above 0 adds one more field after the
	 * class filter.
	 */
	private static int VERSION = 2;

	/**
	 * Fields must be read in exactly the order write produces them. First comes the common header:
	 * start bookmark, a flag plus the optional end bookmark, two timestamps, the enabled flag and
	 * the name. The allocation counters and spec fields follow.
	 */
	public static AllocationTraceImpl read(ResourceReader reader) throws IOException {
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}

		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();

		ProfilingTraceState state = (reader.readBoolean() ? ProfilingTraceState.ENABLED
				: ProfilingTraceState.DISABLED);

		String name = reader.readString();

		long nrOfAllocations = reader.readInt64();
		long nrOfAllocatedBytes = reader.readInt64();

		boolean isAdaptive = reader.readBoolean();
		boolean isIncludingLineNrs = reader.readBoolean();
		String threadFilterString = reader.readString();

		// Defaults kept when the stream is too old to carry these fields.
		String classFilter = "";
		boolean isIncludingIds = false;
		boolean supportsJRuby = false;
		
		// Gates each versioned field. A version-0 stream carries only the class filter, version 1
		// adds the include-IDs flag, and version 2 adds the JRuby flag. For example, a version-1
		// stream leaves supportsJRuby false.
		int version = readVersion(reader, 0, VERSION);
		if (version >= 0) {
			classFilter = reader.readString();
		}
		if (version > 0) {
			isIncludingIds = reader.readBoolean();
		}
		if (version > 1) {
			supportsJRuby = reader.readBoolean();
		}

		AllocationTraceSpec spec = new AllocationTraceSpec();
		// Adaptive mode is dropped whenever object IDs are included. A stream with adaptive true
		// and IDs true gives a non-adaptive spec, so enable later picks WITH_OBJECT_IDS.
		spec.setIsAdaptive(isAdaptive && !isIncludingIds);
		spec.setIncludeLineNrs(isIncludingLineNrs);
		spec.setSupportsJRuby(supportsJRuby);
		// The thread filter string is always in the stream, but setThreadFilter is only called
		// when ProfilingTraceSpec.isFiltering accepts that string.
		if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
			spec.setThreadFilter(new ThreadFilter(threadFilterString));
		}
		spec.setClassFilter(classFilter);
		spec.setIncludeIds(isIncludingIds);

		AllocationTraceImpl retValue = new AllocationTraceImpl(name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setNrOfAllocations(nrOfAllocations);
		retValue.setNrOfAllocatedBytes(nrOfAllocatedBytes);

		retValue.setTraceState(state);

		return retValue;
	}

	private AllocationTraceSpec spec;

	private long nrOfAllocations;
	private long nrOfAllocatedBytes;

	public AllocationTraceImpl(String name, AllocationTraceSpec spec, ProfilingSession session) {
		super(name, session);
		this.spec = spec;
	}

	public long getNrOfAllocatedBytes() {
		return nrOfAllocatedBytes;
	}

	public long getNrOfAllocations() {
		return nrOfAllocations;
	}

	public AllocationTraceSpec getSpecification() {
		return spec;
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.ALLOCATION_TRACE;
	}

	public void setNrOfAllocations(long nrOfAllocations) {
		this.nrOfAllocations = nrOfAllocations;
	}

	public void setNrOfAllocatedBytes(long nrOfAllocatedBytes) {
		this.nrOfAllocatedBytes = nrOfAllocatedBytes;
	}

	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);

		writer.writeInt64(nrOfAllocations);
		writer.writeInt64(nrOfAllocatedBytes);

		writer.writeBoolean(spec.isAdaptive());
		writer.writeBoolean(spec.isIncludingLineNrs());
		// A missing thread filter is stored as "**", so read always finds a string at this
		// position.
		writer.writeString((spec.getThreadFilter() == null ? "**" : spec
				.getThreadFilter().asString()));
		// The version goes after the thread filter and before the class filter, which is where
		// read calls readVersion.
		writeVersion(writer, VERSION);
		writer.writeString(spec.getClassFilter());
		writer.writeBoolean(spec.isIncludingIds());
		writer.writeBoolean(spec.supportsJRuby());
	}

	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		// Adaptive takes precedence: an adaptive spec gives ADAPTIVE, otherwise the include-IDs
		// flag chooses between WITH_OBJECT_IDS and NO_OBJECT_IDS.
		AllocationTraceConfiguration configuration = new AllocationTraceConfiguration( spec.isAdaptive() ? AllocationTraceType.ADAPTIVE : (spec.isIncludingIds() ? AllocationTraceType.WITH_OBJECT_IDS : AllocationTraceType.NO_OBJECT_IDS ));
		configuration.setAllowMultiEvents(true);
		configuration.setAllowPacketReordering(true);
		configuration.setIncludeLineNrs(spec.isIncludingLineNrs());
		configuration.setAllocatedObjectClassFilter(spec.getClassFilter());
		configuration.setAllocatedObjectThreadFilter(spec.getThreadFilter());
		List<RequestedMethodParameter> params = spec.getRequestedMethodParameters();
		configuration.setSupportsJRuby(spec.supportsJRuby());
		Command command;
		MemoryCommandFactory factory = provider.getMemoryFactory();
		// A null parameter list selects the plain enable commands. Any non-null list, even an
		// empty one, selects the Mpt variants, which also receive the list.
		if (params == null) {
			command = spec.isAdaptive() ? 
			           factory.createEnableAdaptiveAllocationTraceCommand(configuration)                                    :
			           factory.createEnableAllocationTraceCommand(configuration);						
		} else {
		    command = spec.isAdaptive() ? 
		        factory.createEnableAdaptiveAllocationMptTraceCommand(configuration, params, true, true, true, false) :
		        factory.createEnableAllocationMptTraceCommand(configuration, params, true, true, true, false);
		}	
		return handler.sendCommand(command, true);
	}

	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		Command command;
		// The same null check as in enable picks the matching disable command, so the spec's
		// requested method parameters should stay unchanged between enable and disable.
		if (getSpecification().getRequestedMethodParameters() != null) {
			command = provider.getMemoryFactory().createDisableAllocationMptTraceCommand();
		} else {		
			command = provider.getMemoryFactory().createDisableAllocationTraceCommand();
		}
		return handler.sendCommand(command, true);
	}
	
}
