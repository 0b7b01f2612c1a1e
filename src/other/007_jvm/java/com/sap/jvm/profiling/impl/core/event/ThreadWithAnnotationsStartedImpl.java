/*
 * Decodes a thread-started packet that carries a sparse list of annotation slot/value pairs and,
 * depending on the session, a stack trace index, then registers a new ThreadInfoImpl for the
 * thread in the shared MappingInformation. The constructor reads the fields and builds a full
 * annotation table, sized by the map's annotation key count, in which only the slots that were
 * sent are filled. It stores the result before read calls the optional handler. Two write paths
 * share one private encoder: the instance path replays the slots as they were read, and the static
 * path turns an existing ThreadInfoImpl into a packet that lists every slot.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.event.ThreadStarted;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadAnnotationImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ThreadWithAnnotationsStartedImpl extends
		ProfilingPacketImpl implements ThreadStarted {
	
	private final char threadIndex;
	private final UTF8String name;
	
	/**
	 * Parallel arrays: annotationValues[i] is the value sent for slot annotationSlots[i], kept in
	 * packet order so that write can replay them.
	 */
	private final short[] annotationSlots;
	private final UTF8String[] annotationValues;
	
	private final long javaId;
	private final int stackTraceIndex;
	
	private final ThreadInfoImpl threadInfo;
	
	public static ThreadWithAnnotationsStartedImpl read(ResourceReader reader,
			MappingInformation mapInfo,ThreadEventHandler eventHandler) throws IOException {
		ThreadWithAnnotationsStartedImpl retValue = new ThreadWithAnnotationsStartedImpl(reader,mapInfo);
		if(eventHandler != null){
			eventHandler.handle(retValue,mapInfo);
		}
		return retValue;
	}
	
	private ThreadWithAnnotationsStartedImpl(ResourceReader reader,
			MappingInformation mapInfo) throws IOException {
		threadIndex = reader.readUint16();
		name = reader.readUTF();
		
		// Every annotation key gets an entry with an empty value, so slots missing from the packet
		// still exist in the thread info.
		ThreadAnnotationImpl[] annotations = new ThreadAnnotationImpl[mapInfo.getNrOfAnnotationKeys()];
		for(int i=0;i<annotations.length;i++){
			annotations[i] = new ThreadAnnotationImpl(i, UTF8Creator.create(""), mapInfo);
		}
		
		// The count is a signed 16-bit value, and a negative count makes the array allocation
		// below throw.
		short nrOfAnnotations = reader.readInt16();
		annotationSlots = new short[nrOfAnnotations];
		annotationValues = new UTF8String[nrOfAnnotations];
		for(int i=0;i<nrOfAnnotations;i++){
			annotationSlots[i] = reader.readInt16();
			annotationValues[i] = reader.readUTF();
			
			// Each slot must lie in 0 to getNrOfAnnotationKeys()-1, or indexing throws. A slot
			// that appears twice calls setValue twice on the same entry; for example, pairs
			// (2,"a") then (2,"b") end with "b" as the last value set.
			annotations[annotationSlots[i]].setValue(annotationValues[i]);
		}
		
		javaId = reader.readInt64();
		
		// Stamped with the map's thread change count plus one, in the same way as
		// ThreadStartedImpl.
		threadInfo = ThreadInfoImpl.createNew(threadIndex, javaId, name, annotations, mapInfo.getThreadChangeCount()+1L);
		mapInfo.setThreadInfo(threadIndex, threadInfo);
		
		// The stack trace index is optional. It is read only when more data follows and the
		// session's system info is either absent or says that thread start events carry a stack
		// trace; in every other case it is 0.
		if (reader.hasNext()) {
			SystemInfo systemInfo = reader.getSession().getSystemInfo();
			if (systemInfo!=null && !systemInfo.hasStackTraceInThreadStartEvent()) {
				stackTraceIndex = 0;
			} else {
				stackTraceIndex = reader.readStackTraceIndex();
			}
		} else {
			stackTraceIndex = 0;
		}
	}
	
	public ProfilingPacketType getType() {
		return ProfilingPacketType.THREAD_STARTED_EVENT;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Thread index       : %d",(int)threadIndex);
		stream.formatln("Thread id          : %d",javaId);
		stream.formatln("Initial name       : %s",name.toString());
		stream.formatln("Initial stack      : %*S",stackTraceIndex);
		
		if(annotationSlots.length > 0){
			stream.formatln("Nr. of annotations : %d",annotationSlots.length);
			for(int i=0;i<annotationSlots.length;i++){
				stream.formatln("Annotation slot    : %d",annotationSlots[i]);
				stream.formatln("Annotation value   : %s",annotationValues[i]);
			}
		}
	}
	
	public char getThreadIndex() {
		return threadIndex;
	}
	
	public long getJavaId() {
		return javaId;
	}
	
	public UTF8String getName() {
		return name;
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		write(writer, threadIndex, javaId, name, annotationSlots, annotationValues, stackTraceIndex);
	}

	/**
	 * Writes the thread information which is contained in the given 
	 * {@link ThreadInfoImpl} object into the given {@link PacketResourceWriter}.
	 * 
	 * @param writer {@link PacketResourceWriter} to write the thread information
	 *        into
	 * @param threadInfoImpl thread information which shall be written into the
	 *        given {@link PacketResourceWriter}
	 * 
	 * @throws IOException if writing the thread information into the given
	 * 			{@link PacketResourceWriter} fails
	 */
	public static void write(PacketResourceWriter writer,
			ThreadInfoImpl threadInfoImpl) throws IOException {
		// Builds a dense list in which annotation i goes to slot i, empty values included; for
		// example, three annotations give slots 0, 1 and 2.
		ThreadAnnotationImpl[] annotations = threadInfoImpl.getAnnotations();
		short[] annotationSlots = new short[annotations.length];
		UTF8String[] annotationValues = new UTF8String[annotations.length];
		for(int i=0;i<annotations.length;i++){
			annotationSlots[i] = (short)i;
			annotationValues[i] = annotations[i].getValue();
		}
		// No stack trace is known on this path, so 0 is written as its index.
		write(writer, threadInfoImpl.getIndex(), threadInfoImpl.getThreadId(), 
				threadInfoImpl.getNameUTF(), annotationSlots, annotationValues, 0);
	}

	private static void write(PacketResourceWriter writer, char threadIndex,
			long javaId, UTF8String name, short[] annotationSlots,
			UTF8String[] annotationValues, int stackTraceIndex) throws IOException {
		
		writer.initializePacket((short) 556);
		
		writer.writeUint16(threadIndex);
		writer.writeUTF(name);
		
		// The slot count and each slot are written as 16-bit values, mirroring the reads in the
		// constructor.
		writer.writeInt16((short)annotationSlots.length);
		for(int i=0;i<annotationSlots.length;i++){
			writer.writeInt16(annotationSlots[i]);
			writer.writeUTF(annotationValues[i]);
		}
		
		writer.writeInt64(javaId);
		// The stack trace index is always written as a 32-bit value, even when the constructor set
		// it to 0 without reading it.
		writer.writeInt32(stackTraceIndex);
		
		writer.finalizePacket();
	}

	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	public String getPacketName() {
		return "thread started with annotation event";
	}
}
