/*
 * Decodes one exception-thrown packet from a ResourceReader, passes it to the registered handlers,
 * and can print it or write it back. The constructor reads fields in a fixed order, and write
 * emits them in that same order, so a read packet round-trips. Causes live in three parallel
 * arrays, which are all null when the count is zero.
 */
package com.sap.jvm.profiling.impl.exception.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.exception.event.ExceptionEventHandler;
import com.sap.jvm.profiling.exception.event.ExceptionThrownEvent;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class ExceptionThrownEventImpl extends ProfilingPacketImpl implements ExceptionThrownEvent {
	
	/**
	 * Builds the event first, then calls each handler in array order with the fully read object.
	 * An empty array just returns it, and an IOException while reading means no handler runs.
	 */
	public static ExceptionThrownEventImpl read(ResourceReader reader, ExceptionEventHandler[] handlers) throws IOException {
		ExceptionThrownEventImpl result = new ExceptionThrownEventImpl(reader);
		for(ExceptionEventHandler handler: handlers) {
			handler.handle(result);
		}
		return result;
	}

	private final long timeStamp;
	/**
	 * A char holds the unsigned 16-bit value from readUint16 without sign extension, covering 0 to
	 * 65535.
	 */
	private final char threadIndex;
	private final NonArrayClassObjectImpl exceptionClass;
	private final int throwStackTraceIndex;
	private final int exceptionStackTraceIndex;
	private final UTF8String message;
	private final NonArrayClassObjectImpl[] causeClasses;
	private final int[] causeStackTraceIndices;
	private final UTF8String[] causeMessages;
	
	private ExceptionThrownEventImpl(ResourceReader reader) throws IOException {
		this.timeStamp = reader.readInt64();
		this.threadIndex = reader.readUint16();
		this.throwStackTraceIndex = reader.readStackTraceIndex();
		
		// Throws ClassCastException if the reader returns any other ClassObject implementation.
		this.exceptionClass = (NonArrayClassObjectImpl)reader.readClassObject();
		this.message = reader.readUTF();
		this.exceptionStackTraceIndex = reader.readStackTraceIndex();
		int nrOfCauses = reader.readInt8();
		// With no causes the three arrays stay null rather than empty, and getNrOfCauses maps that
		// to 0.
		if (nrOfCauses == 0) {
			this.causeClasses = null;
			this.causeMessages = null;
			this.causeStackTraceIndices = null;
		}
		else {
			this.causeClasses = new NonArrayClassObjectImpl[nrOfCauses];
			this.causeMessages = new UTF8String[nrOfCauses];
			this.causeStackTraceIndices = new int[nrOfCauses];
			// Each cause is read as class, message, then stack trace index, so causeClasses[i]
			// goes with causeMessages[i] and causeStackTraceIndices[i].
			for(int i = 0; i < nrOfCauses; i++) {
				this.causeClasses[i] = (NonArrayClassObjectImpl)reader.readClassObject();
				this.causeMessages[i] = reader.readUTF();
				this.causeStackTraceIndices[i] = reader.readStackTraceIndex();
			}
		}
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.EXCEPTION_THROWN_EVENT;
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public int getThrowStackTraceIndex() {
		return throwStackTraceIndex;
	}

	@Override
	public ClassObject getExceptionClass() {
		return exceptionClass;
	}

	@Override
	public UTF8String getExceptionMessage() {
		return message;
	}

	@Override
	public int getExceptionStackTraceIndex() {
		return exceptionStackTraceIndex;
	}

	@Override
	public int getNrOfCauses() {
		return causeClasses == null ? 0 : causeClasses.length;
	}

	@Override
	public ClassObject getCauseClass(int index) {
		// Callers must check getNrOfCauses first. With zero causes this throws
		// NullPointerException, and an index at or past the count throws
		// ArrayIndexOutOfBoundsException.
		return causeClasses[index];
	}

	@Override
	public UTF8String getCauseMessage(int index) {
		return causeMessages[index];
	}

	@Override
	public int getCauseStackTraceIndex(int index) {
		return causeStackTraceIndices[index];
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Timestamp             : %*t", timeStamp);		
		stream.formatln("Thread                : %*T", threadIndex);		
		stream.formatln("Exception             : %*C", exceptionClass);
		stream.formatln("Message               : %s", message.toString());
		// When the indices match, e.g. both 7, one combined line is printed. Otherwise, e.g. 3 and
		// 7, each gets its own line.
		if(throwStackTraceIndex == exceptionStackTraceIndex) {
			stream.formatln("Stack trace           : %*S", exceptionStackTraceIndex);			
		} else {
			stream.formatln("Throw Stack trace     : %*S", throwStackTraceIndex);
			stream.formatln("Exception Stack trace : %*S", exceptionStackTraceIndex);
		}
		for(int i = 0; i < getNrOfCauses(); i++) {
			stream.formatln("  Caused by");
			stream.formatln("    Exception         : %*C", causeClasses[i]);
			stream.formatln("    Message           : %s", causeMessages[i].toString());
			stream.formatln("    Stack trace       : %*S", causeStackTraceIndices[i]);
		}
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short)0x028b);
		writer.writeInt64(timeStamp);
		writer.writeUint16(threadIndex);
		writer.writeInt32(throwStackTraceIndex);
		writer.writeClassObject(exceptionClass);
		writer.writeUTF(message);
		writer.writeInt32(exceptionStackTraceIndex);
		// Null arrays are written as a zero count with no entries, mirroring the constructor's
		// zero case.
		if(causeClasses == null) {
			writer.writeInt8(0);
		}
		else {
			// The count is written as one byte. For example, 2 causes give 2 followed by two
			// class, message, index triples.
			writer.writeInt8((byte)causeClasses.length);
			for(int i = 0; i < causeClasses.length; i++) {
				writer.writeClassObject(causeClasses[i]);
				writer.writeUTF(causeMessages[i]);
				writer.writeInt32(causeStackTraceIndices[i]);
			}
		}		
		writer.finalizePacket();
	}

	@Override
	public String getPacketName() {
		return "exception thrown event";
	}	
}
