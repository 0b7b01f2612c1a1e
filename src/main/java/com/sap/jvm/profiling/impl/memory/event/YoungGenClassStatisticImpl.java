/*
 * Decodes one young-generation class statistic packet: a flag for whether it was taken on a full
 * GC, a GC number, an age range and, for each class, the class object with its object count and
 * size. These are stored in parallel arrays sharing an index. write emits the fields in exactly
 * the order the constructor reads them. Instances come only from the static read methods, and the
 * overload with handlers runs each handler on the finished packet. The total object count is
 * filled in lazily from BasicClassStatisticHelperImpl and then cached.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.ClassObjectImpl;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.event.YoungGenClassStatistic;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class YoungGenClassStatisticImpl extends ProfilingPacketImpl implements YoungGenClassStatistic {
	/**
	 * Handlers receive the packet only after its whole body has been decoded. An exception from
	 * any handler stops the loop and propagates to the caller.
	 */
	public static YoungGenClassStatisticImpl read(ResourceReader reader, ClassStatisticEventHandler[] handlers) throws IOException {
		YoungGenClassStatisticImpl response = new YoungGenClassStatisticImpl(reader);
		for(ClassStatisticEventHandler handler : handlers) {
			handler.handle(response);
		}
		return response;
	}
	
	public static YoungGenClassStatisticImpl read(ResourceReader reader) throws IOException {
		return new YoungGenClassStatisticImpl(reader);
	}

	private final long gcNr;
	private final AgeRange ageRange;
	private final boolean onFullGC;
	private final ClassObjectImpl[] classes;
	private final long[] nrOfObjects;
	private final long[] sizeOfObjects;
	private long nrCountOfObjetcsInTotal;

	private YoungGenClassStatisticImpl(ResourceReader reader) throws IOException {
		// In this packet the full-GC flag comes before the GC number, which is different from the
		// old and permanent generation packets. write emits the boolean first for the same reason.
		onFullGC = reader.readBoolean();
		gcNr = reader.readInt64();
		int startAge = reader.readInt32();
		int endAge = reader.readInt32();
		int nrOfClasses = reader.readInt32();
		ageRange = new AgeRange(startAge, endAge);
		// Validation happens before the per-class loop, so a negative count fails without reading
		// further. Zero produces empty arrays.
		if (nrOfClasses < 0) {
			throw new IOException("Invalid number of classes: " + nrOfClasses);
		}

		List<ClassObjectImpl> classList = new ArrayList<ClassObjectImpl>();
		List<long[]> valueList = new ArrayList<long[]>();
		for (int i = 0; i < nrOfClasses; ++i) {
			classList.add((ClassObjectImpl) reader.readClassObject());
			// The two int64 values after each class object are evaluated left to right: object
			// count, then size. With 3 classes the loop consumes 3 class objects and 6 longs,
			// interleaved.
			valueList.add(new long[] { reader.readInt64(), reader.readInt64() });
		}
		classes = classList.toArray(new ClassObjectImpl[classList.size()]);
		nrOfObjects = new long[nrOfClasses];
		sizeOfObjects = new long[nrOfClasses];
		for (int i = 0; i < nrOfClasses; ++i) {
			long[] values = valueList.get(i);
			nrOfObjects[i] = values[0];
			sizeOfObjects[i] = values[1];
		}
		// -1 marks the total object count as not yet computed
		nrCountOfObjetcsInTotal = -1;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.YOUNG_GEN_CLASS_STATISTIC_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);

		stream.formatln("GC Nr.     : %d", gcNr);
		stream.formatln("On full GC : %s", onFullGC);
		stream.formatln("Age range  : %d - %d", ageRange.getLowerLimit(), ageRange.getUpperLimit());

		// Unlike the other generation packets, this output also prints the number of class rows
		// before the rows themselves.
		stream.formatln("Classes count  : %d", getNrOfClasses());

		for (int i = 0; i < getNrOfClasses(); ++i) {
			stream.formatln("%6d %*C %d objects %*B", i, getClassObject(i), getNrOfObjects(i), getSizeOfObjects(i));
		}
	}

	@Override
	public int getNrOfClasses() {
		return classes.length;
	}

	@Override
	public ClassObject getClassObject(int index) {
		return classes[index];
	}

	@Override
	public long getNrOfObjects(int index) {
		return nrOfObjects[index];
	}

	@Override
	public long getSizeOfObjects(int index) {
		return sizeOfObjects[index];
	}

	@Override
	public AgeRange getAgeRange() {
		return ageRange;
	}

	@Override
	public long getGCNr() {
		return gcNr;
	}

	@Override
	public boolean isOnFullGC() {
		return onFullGC;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// The body is written between initializePacket and finalizePacket. The boolean goes first
		// so that the constructor's read order is matched field for field.
		writer.initializePacket((short) 502);
		writer.writeBoolean(onFullGC);
		writer.writeInt64(gcNr);
		writer.writeInt32(ageRange.getLowerLimit());
		writer.writeInt32(ageRange.getUpperLimit());
		writer.writeInt32(classes.length);
		for (int i = 0; i < classes.length; ++i) {
			writer.writeClassObject(classes[i]);
			writer.writeInt64(nrOfObjects[i]);
			writer.writeInt64(sizeOfObjects[i]);
		}
		writer.finalizePacket();
	}

	@Override
	public long getTotalNumOfObjects() {
		// The cached value is computed at most once, unless the helper returns -1, which matches
		// the not-computed marker and so causes a recomputation on each call.
		if(nrCountOfObjetcsInTotal == -1) {
			nrCountOfObjetcsInTotal = BasicClassStatisticHelperImpl.getObjectCount(this);
		}
		return nrCountOfObjetcsInTotal;
	}
	
	@Override
	public String getPacketName() {
		return "young generation class statistic event";
	}
}
