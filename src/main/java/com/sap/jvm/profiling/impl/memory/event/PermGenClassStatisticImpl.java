/*
 * Decodes one permanent-generation class statistic packet: a GC number, an age range and, for each
 * class, the class object plus four int64 values: object count, object size, metadata object count
 * and metadata size. These are stored in five parallel arrays indexed by class position. write
 * emits the body in the same order the constructor reads it. Packets are built only by the static
 * read methods, and the handler overload passes the finished packet to each handler in turn.
 * getTotalNumOfObjects computes its value once through BasicClassStatisticHelperImpl and caches
 * it.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.ClassObjectImpl;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.event.PermGenClassStatistic;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PermGenClassStatisticImpl extends ProfilingPacketImpl implements PermGenClassStatistic {
	/**
	 * The constructor finishes reading before any handler runs. An exception from decoding or from
	 * a handler ends the loop and leaves the caller without a packet.
	 */
	public static PermGenClassStatisticImpl read(ResourceReader reader, ClassStatisticEventHandler[] handlers) throws IOException {
		PermGenClassStatisticImpl response = new PermGenClassStatisticImpl(reader);
		for(ClassStatisticEventHandler handler : handlers) {
			handler.handle(response);
		}
		return response;
	}
	
	public static PermGenClassStatisticImpl read(ResourceReader reader) throws IOException {
		return new PermGenClassStatisticImpl(reader);
	}

	private final long gcNr;
	private final AgeRange ageRange;
	private final ClassObjectImpl[] classes;
	private final long[] nrOfObjects;
	private final long[] sizeOfObjects;
	private final long[] nrOfMetaDataObjects;
	private final long[] sizeOfMetaDataObjects;
	private long nrCountOfObjetcsInTotal;

	private PermGenClassStatisticImpl(ResourceReader reader) throws IOException {
		gcNr = reader.readInt64();
		int startAge = reader.readInt32();
		int endAge = reader.readInt32();
		int nrOfClasses = reader.readInt32();
		ageRange = new AgeRange(startAge, endAge);
		// A negative count is rejected before any class record is consumed. A count of zero yields
		// empty arrays and a packet with no rows.
		if (nrOfClasses < 0) {
			throw new IOException("Invalid number of classes: " + nrOfClasses);
		}
		List<ClassObjectImpl> classList = new ArrayList<ClassObjectImpl>();
		List<long[]> valueList = new ArrayList<long[]>();
		for (int i = 0; i < nrOfClasses; ++i) {
			classList.add((ClassObjectImpl) reader.readClassObject());
			// Each record holds four int64 values, read left to right as object count, size,
			// metadata count and metadata size. This matches the order in which write emits them
			// and the order in which values[0..3] are copied below.
			valueList.add(new long[] { reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64() });
		}
		classes = classList.toArray(new ClassObjectImpl[classList.size()]);
		nrOfObjects = new long[nrOfClasses];
		sizeOfObjects = new long[nrOfClasses];
		nrOfMetaDataObjects = new long[nrOfClasses];
		sizeOfMetaDataObjects = new long[nrOfClasses];
		// Unpacking into separate arrays keeps index i aligned with classes[i]. Every per-class
		// getter relies on that alignment and throws ArrayIndexOutOfBoundsException for an index
		// outside 0 to getNrOfClasses() - 1.
		for (int i = 0; i < nrOfClasses; ++i) {
			long[] values = valueList.get(i);
			nrOfObjects[i] = values[0];
			sizeOfObjects[i] = values[1];
			nrOfMetaDataObjects[i] = values[2];
			sizeOfMetaDataObjects[i] = values[3];
		}
		// -1 marks the total object count as not yet computed
		nrCountOfObjetcsInTotal = -1;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.PERM_GEN_CLASS_STATISTIC_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);

		stream.formatln("GC Nr.    : %d", gcNr);
		stream.formatln("Age range : %d - %d", ageRange.getLowerLimit(), ageRange.getUpperLimit());

		for (int i = 0; i < getNrOfClasses(); ++i) {
			// Each row shows the class index, followed by the regular and the metadata object
			// statistics for that class.
			stream.formatln("%6d %*C %d objects %*B %d meta objects %*B meta", i, getClassObject(i), getNrOfObjects(i), getSizeOfObjects(i),
					getNrOfMetaDataObjects(i), getSizeOfMetaDataObjects(i));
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
	public long getNrOfMetaDataObjects(int index) {
		return nrOfMetaDataObjects[index];
	}

	@Override
	public long getSizeOfMetaDataObjects(int index) {
		return sizeOfMetaDataObjects[index];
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
	public void write(PacketResourceWriter writer) throws IOException {
		// The fields go between initializePacket and finalizePacket. Their order must stay
		// identical to the constructor's reads so that a written packet decodes back into the same
		// values.
		writer.initializePacket((short) 504);
		writer.writeInt64(gcNr);
		writer.writeInt32(ageRange.getLowerLimit());
		writer.writeInt32(ageRange.getUpperLimit());
		writer.writeInt32(classes.length);
		for (int i = 0; i < classes.length; ++i) {
			writer.writeClassObject(classes[i]);
			writer.writeInt64(nrOfObjects[i]);
			writer.writeInt64(sizeOfObjects[i]);
			writer.writeInt64(nrOfMetaDataObjects[i]);
			writer.writeInt64(sizeOfMetaDataObjects[i]);
		}
		writer.finalizePacket();
	}

	@Override
	public long getTotalNumOfObjects() {
		// The -1 marker set in the constructor triggers the single computation. If the helper
		// itself returns -1, nothing is cached and the helper runs again on the next call.
		if(nrCountOfObjetcsInTotal == -1) {
			nrCountOfObjetcsInTotal = BasicClassStatisticHelperImpl.getObjectCount(this);
		}
		return nrCountOfObjetcsInTotal;
	}
	
	@Override
	public String getPacketName() {
		return "permanent generation class statistic event";
	}
}
