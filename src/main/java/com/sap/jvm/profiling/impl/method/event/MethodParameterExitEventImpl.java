/*
 * Decodes, prints and re-encodes the exit record of a traced method call, pairing it with the
 * entry event that the same thread recorded earlier. Both constructors look up the thread's
 * ThreadInfoImpl, take its current entry event and pop it. The entry state in the mapping
 * information is therefore consumed, and exits must arrive in the same per-thread order as their
 * entries. The exit's parameters are the entry's, with any return values read for the exit swapped
 * in on a separate MethodParametersImpl. Elapsed wall and CPU times come from subtracting the
 * entry's counters from the exit's.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.method.parameters.MethodParametersImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;

public final class MethodParameterExitEventImpl extends ProfilingPacketImpl
		implements MethodParameterExitEvent {

	/**
	 * Execution-mode codes carried in the optional trailing type byte; isCompiled and
	 * isInterpreted group them, and OTHER belongs to neither group.
	 */
	private static final byte OTHER = 0;
	private static final byte INTERPRETER = 1;
	private static final byte INLINED = 2;
	private static final byte COMPILED = 3;
	private static final byte INTERPRETER_NATIVE = 4;
	private static final byte INLINED_NATIVE = 5;
	private static final byte COMPILED_NATIVE = 6;
	private static final byte COMPILED_TIER1 = 7;
	private static final byte INLINED_TIER1 = 8;
	private static final byte COMPILED_NATIVE_TIER1 = 9;
	private static final byte INLINED_NATIVE_TIER1 = 10;
	
	/**
	 * Matching entry event taken from the thread's state, or null when none was pending, in which
	 * case id is -1 and parameters is null.
	 */
	private final MethodParameterEntryEventImpl entryEvent;
	private final char threadIndex;
	private final long id;
	private final long timeStamp;
	private final long cpuUserTime;
	private final long cpuSystemTime;
	private final int stackTraceIndex;
	private final byte type;
	private final MethodParametersImpl parameters;

	/**
	 * Returns null without calling any handler when no entry event was pending for the thread,
	 * since the constructor then leaves parameters null; otherwise every handler sees the event in
	 * array order before it is returned.
	 */
	public static MethodParameterExitEventImpl read(final ResourceReader reader,
			final MappingInformation mapInfo,
			final MethodParameterEventHandler[] handlers) throws IOException {
		final MethodParameterExitEventImpl result = new MethodParameterExitEventImpl(
				reader, mapInfo);
		if (result.getParameters() == null) {
			return null;
		}
				
		for (final MethodParameterEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}

	/**
	 * Field order here must match write: thread index, timestamp, user time, system time, stack
	 * trace index, then the optional type byte and return values.
	 */
	private MethodParameterExitEventImpl(final ResourceReader reader,
			final MappingInformation mapInfo) throws IOException {
		threadIndex = reader.readUint16();
		timeStamp = reader.readInt64();
		cpuUserTime = reader.readInt64();
		cpuSystemTime = reader.readInt64();
		stackTraceIndex = reader.readStackTraceIndex();
		// The type byte may be absent at the end of the packet; OTHER is then used, so neither
		// isCompiled nor isInterpreted is true.
		type = reader.hasNext() ? reader.readInt8() : OTHER;

		final ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		entryEvent = threadInfo.getMethodParameterEntryEvent();

		if (entryEvent != null) {
			// Popping removes the entry from the thread, so a later exit on the same thread is
			// matched with whatever entry the thread reports next.
			threadInfo.popMethodParameterEntryEvent();
			id = entryEvent.getId();
            if (reader.hasNext()) {
                // Count encoding: a byte holds counts up to 127, and the byte -1 announces a
                // following 32-bit count, e.g. bytes -1 then 200 give 200 return values.
                int nrOfParams = reader.readInt8();
                if (nrOfParams == -1) {
                    nrOfParams = reader.readInt32();
                }
                
                // A count of zero, or a negative byte other than -1, keeps the entry's parameters
                // unchanged.
                if (nrOfParams > 0) {
        			// Return values go into a new MethodParametersImpl built from the entry's
        			// parameters, and replaceReturnValues is called on that new object rather than
        			// on the entry's.
        			parameters = new MethodParametersImpl(
        					entryEvent.getParameters());
        			final ArrayList<Parameter> returnValues = new ArrayList<Parameter>(nrOfParams);
        			for (int i = 0; i <nrOfParams; i++) {
        				returnValues.add(MethodParameterRawTagHandling.readTaggedParameter(reader, mapInfo));
        			}
        			parameters.replaceReturnValues(returnValues);
                } else {
        			parameters = entryEvent.getParameters();
                }
            } else {
    			parameters = entryEvent.getParameters();
            }
		} else {
			id = -1;
			parameters = null;
		}
	}

	/**
	 * Builds an exit event from already decoded values instead of a reader, with the same entry
	 * matching and popping as the reading constructor.
	 */
	MethodParameterExitEventImpl(final char threadIndex,
			final long timeStamp, final long cpuUserTime,
			final long cpuSystemTime, final int stackTraceIndex,
			final byte type, final MappingInformation mapInfo, final ArrayList<Parameter> returnValues) {
		this.timeStamp = timeStamp;
		this.cpuUserTime = cpuUserTime;
		this.cpuSystemTime = cpuSystemTime;
		this.stackTraceIndex = stackTraceIndex;
		// A type of -1 is stored as 0, which is OTHER.
		this.type = (type == (-1)) ? 0 : type;
		this.threadIndex = threadIndex;

		final ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		entryEvent = threadInfo.getMethodParameterEntryEvent();

		if (entryEvent != null) {
			threadInfo.popMethodParameterEntryEvent();
			id = entryEvent.getId();
			// A null or empty list keeps the entry's parameters, like a zero count in the packet.
			if (returnValues != null && !returnValues.isEmpty()) {
				parameters = new MethodParametersImpl(
						entryEvent.getParameters());
				parameters.replaceReturnValues(returnValues);
			} else {
				parameters = entryEvent.getParameters();
			}
		} else {
			id = -1;
			parameters = null;
		}
	}

	@Override
	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.METHOD_EXIT_EVENT;
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Id     : %d", Long.valueOf(id));
		stream.formatln("Thread : %*T", (int) threadIndex);

		// -1 marks a time that was not recorded, so both its line and the difference to the entry
		// are skipped.
		if (cpuSystemTime != (-1L)) {
			stream.formatln("System Time : %*D", Long.valueOf(cpuSystemTime));
			if (entryEvent != null) {
				stream.formatln("Used SysTime: %*D", Long
						.valueOf(cpuSystemTime - entryEvent.getCpuSystemTime()));
			}
		}
		if (cpuUserTime != (-1L)) {
			stream.formatln("User Time   : %*D", Long.valueOf(cpuUserTime));
			if (entryEvent != null) {
				stream.formatln("Used UrsTime: %*D", Long
						.valueOf(cpuUserTime - entryEvent.getCpuUserTime()));
			}
		}
		if (timeStamp != (-1L)) {
			stream.formatln("Time Stamp  : %*t", Long.valueOf(timeStamp));
			if (entryEvent != null) {
				stream.formatln("Entry Stamp : %*t",
						Long.valueOf(entryEvent.getTimeStamp()));
				stream.formatln("Elapsed Time: %*D", Long
						.valueOf(timeStamp - entryEvent.getTimeStamp()));
			}
		}
		stream.formatln("Stack trace : %*S",
				Integer.valueOf(getStackTraceIndex()));
		

		for (int i = 0; i < parameters.getNrOfParameters(); i ++) {
			stream.formatln("Parameter   : %s", parameters.getParameter(i).toString());
		}

	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		// Encodes with the same field layout the reading constructor expects.
		writer.initializePacket((short) 534);
		writer.writeUint16(threadIndex);
		writer.writeInt64(timeStamp);
		writer.writeInt64(cpuUserTime);
		writer.writeInt64(cpuSystemTime);
		writer.writeInt32(stackTraceIndex);
		writer.writeInt8(type);
		
        // Only return values (spec index -2) are written with the exit event
        int nrOfExitValues = 0;
        // Example: with four parameters of which two have spec index -2, the count is 2 and only
        // those two are written, in parameter order.
        for (int i = 0; i < parameters.getNrOfParameters(); i ++) {
            if (parameters.getSpec(i).getIndex() == -2) {
                nrOfExitValues ++;
            }
        }
        
        if (nrOfExitValues == 0) {
            writer.writeInt8((byte) 0);
        } else {
            // Counts up to 127 fit in the single byte; larger ones write -1 and then the 32-bit
            // count, matching the reading side.
            if (nrOfExitValues < 128 ) {
                writer.writeInt8((byte) nrOfExitValues);
            } else {
                writer.writeInt8((byte) -1);
                writer.writeInt32(nrOfExitValues);
            }
            for (int i = 0; i < parameters.getNrOfParameters(); i ++) {
                if (parameters.getSpec(i).getIndex() == -2) {
                    parameters.getParameter(i).write(writer);
                }
            }
        }

		writer.finalizePacket();
	}

	@Override
	public MethodParameterEntryEventImpl getEntryEvent() {
		return entryEvent;
	}

	@Override
	public MethodParameters getParameters() {
		return parameters;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public long getCpuUserTime() {
		return cpuUserTime;
	}

	@Override
	public long getCpuSystemTime() {
		return cpuSystemTime;
	}

	@Override
	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	/**
	 * Inlined and tier-one variants count as compiled alongside the plain compiled codes.
	 */
	@Override
	public boolean isCompiled() {
		return type == COMPILED || type == COMPILED_NATIVE || 
				type == INLINED || type == INLINED_NATIVE ||
				type == COMPILED_TIER1 || type == COMPILED_NATIVE_TIER1 || 
				type == INLINED_TIER1 || type == INLINED_NATIVE_TIER1;
	}

	@Override
	public boolean isInterpreted() {
		return type == INTERPRETER || type == INTERPRETER_NATIVE;
	}

	/**
	 * Zero without an entry event; Math.max clamps a negative difference, e.g. exit 100 and entry
	 * 130 give 0 rather than -30.
	 */
	@Override
	public long getElapsedCpuSystemTime() {
		if (entryEvent == null) {
			return 0L;
		}
		return Math.max(0L, cpuSystemTime - entryEvent.getCpuSystemTime());
	}

	@Override
	public long getElapsedCpuTime() {
		return getElapsedCpuSystemTime() + getElapsedCpuUserTime();
	}

	@Override
	public long getElapsedCpuUserTime() {
		if (entryEvent == null) {
			return 0L;
		}
		return Math.max(0L, cpuUserTime - entryEvent.getCpuUserTime());
	}

	/**
	 * Same clamping as the CPU variants, applied to the timestamps.
	 */
	@Override
	public long getElapsedTime() {
		if (entryEvent == null) {
			return 0L;
		}
		return Math.max(0L, timeStamp - entryEvent.getTimeStamp());
	}

	/**
	 * Sums the exit's raw counters with no entry subtraction and no -1 check.
	 */
	@Override
	public long getCpuTime() {
		return cpuSystemTime + cpuUserTime;
	}

	@Override
	public String getPacketName() {
		return "method parameter trace exit event";
	}
}
