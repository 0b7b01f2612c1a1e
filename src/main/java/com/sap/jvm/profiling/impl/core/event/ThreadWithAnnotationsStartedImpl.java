/*
 * Parses a thread-start packet that carries the thread's name, annotation values, Java id and an
 * optional stack trace index. It builds a new ThreadInfoImpl and registers it in the shared
 * MappingInformation before the ThreadEventHandlers run. The annotation array is sized from the
 * mapping's annotation key count, and only the slots named in the packet get values. Packets are
 * written through one private static write. The public static overload serializes a live
 * ThreadInfoImpl into the same layout, listing every slot and using stack index 0.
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

/**
 * Implementation for a thread with annotations started packet in the profiling packet stream.
 * This packet combines the annotation setting packet and the thread started packet together.  
 */
public final class ThreadWithAnnotationsStartedImpl extends ProfilingPacketImpl implements ThreadStarted {
	private final char             threadIndex;
	private final UTF8String       name;
	/**
	 * Parallel to annotationValues: entry i of each array forms one slot/value pair, and both
	 * arrays have the length read from the stream.
	 */
	private final short[]          annotationSlots;
	private final UTF8String[]     annotationValues;
	private final long             javaId;
	/**
	 * Either the index read from the stream or 0, which the code treats as the default stack trace
	 * for an unknown start.
	 */
	private final int              stackTraceIndex;
	
	/**
	 * Mapping information holder to note once the thread has stopped 
	 */
	private final ThreadInfoImpl threadInfo;
	
	public static ThreadWithAnnotationsStartedImpl read( ResourceReader reader,
	                                                     MappingInformation mapInfo,
	                                                     ThreadEventHandler[] eventHandlers) throws IOException {

		// The new thread info is registered inside the constructor, so handlers can already look
		// it up by index.
		ThreadWithAnnotationsStartedImpl retValue =  new ThreadWithAnnotationsStartedImpl(reader,mapInfo);
		
		for( ThreadEventHandler handler : eventHandlers ) {
		    handler.handle(retValue, mapInfo);
		}
		
		return retValue;
	}
	
	private ThreadWithAnnotationsStartedImpl( ResourceReader reader,
	                                          MappingInformation mapInfo) throws IOException {
		// Wire order is index, name, annotation count, slot/value pairs, Java id and then an
		// optional stack index; the private write mirrors it.
		this.threadIndex = reader.readUint16();
		this.name  = reader.readUTF();
		
		//store the thread annotations 
		ThreadAnnotationImpl[] annotations = new ThreadAnnotationImpl[mapInfo.getNrOfAnnotationKeys()];
		//initialize all annotations to "" 
		for( int i = 0 ; i < annotations.length ; i++ ) {
			// Every known key starts with an empty value, so slots missing from the packet still
			// hold an entry. With 3 keys and a packet holding only slot 1 = "x", the values become
			// "", "x", "".
			annotations[i] = new ThreadAnnotationImpl(i, UTF8Creator.create(""), mapInfo);
		}
		
		// Read as a signed 16-bit count; a negative value makes the array allocation throw
		// NegativeArraySizeException.
		short nrOfAnnotations = reader.readInt16();
		this.annotationSlots   = new short[nrOfAnnotations];
		this.annotationValues = new UTF8String[nrOfAnnotations];
		
		for( int i = 0 ; i < nrOfAnnotations; i++) {
			// Each slot indexes the annotations array, so it must lie between 0 and the key count
			// minus one, or an ArrayIndexOutOfBoundsException is thrown.
			this.annotationSlots[i]  = reader.readInt16();
			this.annotationValues[i] = reader.readUTF();
			//set the annotation value, replacing the initial value ("")
			annotations[this.annotationSlots[i]].setValue(this.annotationValues[i]);
		}
		
		this.javaId = reader.readInt64();
		
		// The new thread's change count is one past the mapping's current count; with a current
		// count of 7, the thread is created with 8.
		this.threadInfo = ThreadInfoImpl.createNew(threadIndex, javaId, name, annotations, mapInfo.getThreadChangeCount()+1L);
		// Registered under the same index that later stopped and user-changed packets pass to
		// getThreadInfo.
		mapInfo.setThreadInfo(this.threadIndex, this.threadInfo);
		
		// The trailing stack index is read only if the reader has more data and the session's
		// system info is either absent or says start events carry a stack trace; otherwise it is
		// 0.
		if( reader.hasNext() ) {
		  final SystemInfo systemInfo = reader.getSession().getSystemInfo();
		  if( systemInfo == null || systemInfo.hasStackTraceInThreadStartEvent() ) {
		    this.stackTraceIndex = reader.readStackTraceIndex();
		  } else {
		    // the stack trace index of this thread is the 0 which represents the default stack trace for unknown 
		    this.stackTraceIndex = 0;
		  }
		} else {
		  // the stack trace index of this thread is the 0 which represents the default stack trace for unknown
		  this.stackTraceIndex = 0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public ProfilingPacketType getType() {
		return ProfilingPacketType.THREAD_STARTED_EVENT;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);

		stream.formatln("Thread index       : %d", (int)this.threadIndex);
		stream.formatln("Thread id          : %d", this.javaId);
		stream.formatln("Initial name       : %s", this.name.toString());
		stream.formatln("Initial stack      : %*S", this.stackTraceIndex);
		// The annotation block is printed only when the packet listed at least one slot.
		if( this.annotationSlots.length > 0 ) {
			stream.formatln("Nr. of annotations : %d", this.annotationSlots.length);
			for( int i = 0 ; i < this.annotationSlots.length ; i++ ) {
				stream.formatln("Annotation slot    : %d",this.annotationSlots[i]);
				stream.formatln("Annotation value   : %s",this.annotationValues[i]);
			}
		}
    }

	@Override
	public char getThreadIndex() {
		return this.threadIndex;
	}

	@Override
	public long getJavaId() {
		return this.javaId;
	}

	@Override
	public UTF8String getName() {
		return this.name;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
	  // Writes the fields exactly as they were read, including the original stack trace index.
	  write(writer, this.threadIndex, this.javaId, this.name, this.annotationSlots, this.annotationValues, this.stackTraceIndex);
	}

	/**
	 * Write a thread started event using a given {@link ThreadInfoImpl} object.
	 *  
	 * @param writer a the profiling packet writer
	 * @param threadInfoImpl a non-<code>null</code> {@link ThreadInfoImpl}
	 * @throws IOException if writing to the {@link PacketResourceWriter} fails
	 */
	public static void write(PacketResourceWriter writer, ThreadInfoImpl threadInfoImpl) throws IOException {
	  // The current state is written as if every slot were set: n annotations give slots 0 to n-1,
	  // each with its present value.
	  ThreadAnnotationImpl[] annotations = threadInfoImpl.getAnnotations();
	  short[] annotationSlots = new short[annotations.length];
	  UTF8String[] annotationValues = new UTF8String[annotations.length];
	  for (int i = 0; i < annotations.length; i++) {
	    // The slot number is simply the array position, narrowed to short to match the 16-bit wire
	    // field.
	    annotationSlots [i] = (short) i;
	    annotationValues[i] = annotations[i].getValue();
    }
    
	  // No stack trace is known for a thread built this way, so the default index 0 is written.
	  write(writer, threadInfoImpl.getIndex(), threadInfoImpl.getThreadId(), threadInfoImpl.getNameUTF(), annotationSlots, annotationValues, 0);
	}
	
	/**
	 * The single serializer for both public write paths; the field order must match what the
	 * constructor reads.
	 */
	private static void write(PacketResourceWriter writer, char threadIndex, long javaId, UTF8String name, short[] annotationSlots, UTF8String[] annotationValues, int stackTraceIndex) throws IOException {
    //write the general information
    writer.initializePacket((short) 556);
    
    //write the information specific to the packet type
    writer.writeUint16(threadIndex);
    writer.writeUTF(name);
    
    //write the nr. of annotations
    writer.writeInt16((short) annotationSlots.length);
    // Slot and value are written as interleaved pairs, matching the read loop.
    for (int i = 0; i < annotationSlots.length; i++) {
      writer.writeInt16(annotationSlots[i]);
      writer.writeUTF(annotationValues[i]);
    }
    
    writer.writeInt64(javaId);
    // The stack index is always written, so the constructor's hasNext check finds it when this
    // packet is read back.
    writer.writeInt32(stackTraceIndex);
    
    writer.finalizePacket();
	}

	@Override
	public int getStackTraceIndex() {
	  return this.stackTraceIndex;
	}

	@Override
	public String getPacketName() {
	  return "thread started with annotation event";
	}
}
