/*
 * Decodes raw method-parameter records from a ResourceReader into per-thread state, held in
 * ThreadInfoImpl objects that MappingInformation looks up by thread index. Entry records give a
 * thread its parameter definition and method. Value and marker records build a Parameter and add
 * it to that thread. Timing records set entry or exit timestamps and CPU times. When the thread
 * info returns an entry event it is passed to the EntryEventHandler and returned, otherwise null
 * is returned. Exit records build a MethodParameterExitEventImpl from thread state, give it to
 * each MethodParameterEventHandler and return it.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.reader.EntryEventHandler;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.parameters.BooleanParameter;
import com.sap.jvm.profiling.method.parameters.ByteParameter;
import com.sap.jvm.profiling.method.parameters.CharParameter;
import com.sap.jvm.profiling.method.parameters.ClassCastExceptionParameter;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.DoubleParameter;
import com.sap.jvm.profiling.method.parameters.EnableFailedParameter;
import com.sap.jvm.profiling.method.parameters.ExceptionInCallParameter;
import com.sap.jvm.profiling.method.parameters.FloatParameter;
import com.sap.jvm.profiling.method.parameters.IndexOutOfBoundsParameter;
import com.sap.jvm.profiling.method.parameters.IntParameter;
import com.sap.jvm.profiling.method.parameters.LongParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameter;
import com.sap.jvm.profiling.method.parameters.NullInCallParameter;
import com.sap.jvm.profiling.method.parameters.NullParameter;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.parameters.ParameterType;
import com.sap.jvm.profiling.method.parameters.ShortParameter;
import com.sap.jvm.profiling.method.parameters.StringParameter;
import com.sap.jvm.profiling.method.parameters.UnknownParameter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class MethodParameterRawTagHandling {
	
	/**
	 * The record layout is thread index, raw definition index, then method object. The method is
	 * read inside the argument list after the definition index, so the argument order is also the
	 * read order. Stack trace index 0 and process nature -1 are passed because this record carries
	 * neither.
	 */
	public static void readEntry(ResourceReader in, MappingInformation mapInfo) throws IOException {
		final char threadIndex = in.readUint16();
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		// The raw uint16 from the stream is first translated by mapInfo.getDefinitionIndex and
		// only then looked up in the parameter definitions.
		final int parameterDefinitionIndex = mapInfo.getDefinitionIndex(in.readUint16());
		threadInfo.setParameterDefinition(
			mapInfo.getParameterDefinitions().getDefinition(parameterDefinitionIndex),(MethodObjectImpl) in.readMethodObject(),
				0, (byte) -1);
		// The mapping's current count of entry event times is copied onto the thread each time a
		// definition is set.
		threadInfo.setNrOfEntryEventTimes(mapInfo.getNrOfEntryEventTimes());
	}

	/**
	 * Same as readEntry, but the record starts with a stack trace index and may end with a process
	 * nature byte.
	 */
	public static void readEntryWithStack(ResourceReader in, MappingInformation mapInfo) throws IOException {
		final int stackTraceIndex = in.readStackTraceIndex();
		final char threadIndex = in.readUint16();
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		final int parameterDefinitionIndex = mapInfo.getDefinitionIndex(in.readUint16());
		// Read into a local before the optional byte, so the method object is consumed before
		// hasNext is tested.
		final MethodObjectImpl mpdMethod = (MethodObjectImpl) in.readMethodObject();
		// The process nature byte is optional: when the record has no bytes left, -1 is used, the
		// same value readEntry passes.
		final byte processNature = in.hasNext() ? in.readInt8() : (byte) -1;
		threadInfo.setParameterDefinition(
			mapInfo.getParameterDefinitions().getDefinition(parameterDefinitionIndex),mpdMethod, 
				stackTraceIndex, processNature);
		threadInfo.setNrOfEntryEventTimes(mapInfo.getNrOfEntryEventTimes());
	}

	/**
	 * The event takes the thread's timestamp and user and system CPU times as they stand when this
	 * record is read. Stack trace index 0 and process nature -1 stand for "none", as in readEntry.
	 */
	public static MethodParameterExitEventImpl readExit(ResourceReader in, MappingInformation mapInfo, MethodParameterEventHandler[] methodParameterEventHandlers) throws IOException {
		final char threadIndex = in.readUint16();
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);

		final MethodParameterExitEventImpl mpee = new MethodParameterExitEventImpl(
			threadIndex, threadInfo.getTimeStamp(), threadInfo.getCpuUserTime(), threadInfo.getCpuSystemTime(), 0, (byte) -1, mapInfo, threadInfo.getAndRemoveExitParameters()
		);
		// Every handler gets the same event object, in array order; with an empty array the event
		// is only returned.
		for(MethodParameterEventHandler handler : methodParameterEventHandlers) {
			handler.handle(mpee);
		}
		return mpee;
	}

	/**
	 * The record order here is stack trace index, thread index, then an optional process nature
	 * byte. In readEntryWithStack the process nature byte comes after the definition index and the
	 * method object instead.
	 */
	public static MethodParameterExitEventImpl readExitWithStack(ResourceReader in, MappingInformation mapInfo, MethodParameterEventHandler[] methodParameterEventHandlers) throws IOException {
		final int stackTraceIndex = in.readStackTraceIndex();
		final char threadIndex = in.readUint16();
		// The byte is read before the thread lookup and defaults to -1 when the record ends after
		// the thread index.
		final byte processNature = in.hasNext() ? in.readInt8() : (byte) -1;
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		final MethodParameterExitEventImpl mpee = new MethodParameterExitEventImpl(
			threadIndex, threadInfo.getTimeStamp(), threadInfo.getCpuUserTime(), threadInfo.getCpuSystemTime(),
			stackTraceIndex,
			processNature,
			mapInfo, threadInfo.getAndRemoveExitParameters()
		);
		for(MethodParameterEventHandler handler : methodParameterEventHandlers) {
			handler.handle(mpee);
		}
		return mpee;
	}

	/**
	 * Shared tail of every value and marker reader. A non-null result from
	 * ThreadInfoImpl.addParameter is an entry event, which goes to the handler and is returned.
	 * Null means nothing is emitted for this parameter.
	 */
	private static MethodParameterEntryEventImpl addParameter(Parameter parameter, char threadIndex, MappingInformation mapInfo, EntryEventHandler entryEventHandler) {
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		MethodParameterEntryEventImpl mpee = threadInfo.addParameter(mapInfo, parameter);
		if(mpee != null) {
			entryEventHandler.handle(mpee);
			return mpee;
		}
		return null;
	}

	public static MethodParameterEntryEventImpl readBooleanParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		// In this raw record a boolean is read with readBoolean. The tagged form in
		// readTaggedParameter reads a signed byte instead.
		final boolean value = in.readBoolean();
		final Parameter parameter = new BooleanParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readByteParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final byte value = in.readInt8();
		final Parameter parameter = new ByteParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readShortParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final short value = in.readInt16();
		final Parameter parameter = new ShortParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readCharParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		// The unsigned 16-bit value is held in an int and narrowed back to char, which keeps all
		// 16 bits: 0x0041 becomes 'A'.
		final int value = in.readUint16();
		final Parameter parameter = new CharParameter((char) value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readIntParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final int value = in.readInt32();
		final Parameter parameter = new IntParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readLongParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final long value = in.readInt64();
		final Parameter parameter = new LongParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readFloatParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final float value = in.readFloat();
		final Parameter parameter = new FloatParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readDoubleParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final double value = in.readDouble();
		final Parameter parameter = new DoubleParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	/**
	 * The text comes from readUTF and is stored as the bytes String.getBytes() produces, which
	 * follow the JVM's default charset.
	 */
	public static MethodParameterEntryEventImpl readStringParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final byte[] value = in.readUTF().getBytes();
		final Parameter parameter = new StringParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readClassParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		// Here the reader decodes the class object directly. The tagged form instead resolves an
		// int32 id through mapInfo.
		final ClassObject value = in.readClassObject();
		final Parameter parameter = new ClassParameter(value);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}
	
	/**
	 * This and the following marker readers carry no payload after the thread index; only the
	 * parameter kind is recorded.
	 */
	public static MethodParameterEntryEventImpl readIndexOutOfBoundsParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final Parameter parameter = new IndexOutOfBoundsParameter();
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}
	
	public static MethodParameterEntryEventImpl readClassCastParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final Parameter parameter = new ClassCastExceptionParameter();
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}
	
	public static MethodParameterEntryEventImpl readEnabledFailedParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final Parameter parameter = new EnableFailedParameter();
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}
	
	public static MethodParameterEntryEventImpl readExceptionParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final Parameter parameter = new ExceptionInCallParameter();
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}
	
	public static MethodParameterEntryEventImpl readNullInCallParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final Parameter parameter = new NullInCallParameter();
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}
	
	public static MethodParameterEntryEventImpl readNullParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final Parameter parameter = new NullParameter();
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	public static MethodParameterEntryEventImpl readUnknownParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final Parameter parameter = new UnknownParameter();
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	/**
	 * The method part is not in the record. It comes from the thread info's current method, and
	 * only the class object is read from the stream, so the thread state must already hold that
	 * method.
	 */
	public static MethodParameterEntryEventImpl readMethodParameter(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		final MethodObject methodValue = threadInfo.getCurrentMptMethod();
		final ClassObject classValue = in.readClassObject();
		final Parameter parameter = new MethodParameter(methodValue, classValue);
		return addParameter(parameter, threadIndex, mapInfo, entryEventHandler);
	}

	/**
	 * User time, then system time, each read as int64. The thread info may turn these into an
	 * entry event, which is passed on only when non-null.
	 */
	public static MethodParameterEntryEventImpl readEntryCpuTime(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final long cpuUserTime = in.readInt64();
		final long cpuSystemTime = in.readInt64();
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		MethodParameterEntryEventImpl mpee = threadInfo.setEntryCpuTime(mapInfo, cpuUserTime, cpuSystemTime);
		if(mpee != null) {
			entryEventHandler.handle(mpee);
		}
		return mpee;
	}

	/**
	 * A single int64 timestamp. As with CPU time, the thread info decides whether an entry event
	 * results.
	 */
	public static MethodParameterEntryEventImpl readEntryTimeStamp(ResourceReader in, MappingInformation mapInfo, EntryEventHandler entryEventHandler) throws IOException {
		final char threadIndex = in.readUint16();
		final long timeStamp = in.readInt64();
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		MethodParameterEntryEventImpl mpee = threadInfo.setEntryTimeStamp(mapInfo, timeStamp);
		if(mpee != null) {
			entryEventHandler.handle(mpee);
		}
		return mpee;
	}

	/**
	 * Only stores the values on the thread; no event is produced or returned here. readExit and
	 * readExitWithStack later read the timestamp and CPU times that the thread info holds.
	 */
	public static void readExitCpuTime(ResourceReader in, MappingInformation mapInfo) throws IOException {
		final char threadIndex = in.readUint16();
		final long cpuUserTime = in.readInt64();
		final long cpuSystemTime = in.readInt64();
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		threadInfo.setExitCpuUserTime(cpuUserTime);
		threadInfo.setExitCpuSystemTime(cpuSystemTime);
	}

	/**
	 * Stores the exit timestamp on the thread without emitting anything.
	 */
	public static void readExitTimeStamp(ResourceReader in, MappingInformation mapInfo) throws IOException {
		final char threadIndex = in.readUint16();
		final long timeStamp = in.readInt64();
		ThreadInfoImpl threadInfo = mapInfo.getThreadInfo(threadIndex);
		threadInfo.setExitTimeStamp(timeStamp);
	}
	
	/**
	 * Decodes a self-describing value: a signed tag byte, then a payload whose shape depends on
	 * the tag. Tags are compared in order against ParameterType tags. A tag that matches none of
	 * the listed types ends in the final branch.
	 */
	public static Parameter readTaggedParameter(ResourceReader in, MappingInformation mapInfo) throws IOException {
		final Parameter parameter;
		final int tag = in.readInt8();
		if(tag == ParameterType.BOOLEAN.getTag()) { 
			// A boolean travels as one signed byte and only positive values give true: 1 gives
			// true, while 0 and -1 give false.
			parameter = new BooleanParameter(in.readInt8() > 0);
		} else if(tag == ParameterType.BYTE.getTag()) {
			parameter = new ByteParameter(in.readInt8());
		} else if(tag == ParameterType.SHORT.getTag()) {
			parameter = new ShortParameter(in.readInt16());
		} else if(tag == ParameterType.CHAR.getTag()) {
			parameter = new CharParameter((char) in.readInt16());
		} else if(tag == ParameterType.INT.getTag()) {
			parameter = new IntParameter(in.readInt32());
		} else if(tag == ParameterType.LONG.getTag()) {
			parameter = new LongParameter(in.readInt64());
		} else if(tag == ParameterType.FLOAT.getTag()) {
			parameter = new FloatParameter(in.readFloat());
		} else if(tag == ParameterType.DOUBLE.getTag()) {
			parameter = new DoubleParameter(in.readDouble());
		} else if(tag == ParameterType.STRING.getTag()) {
			parameter = new StringParameter(in.readUTF().getBytes());
		} else if(tag == ParameterType.CLASS.getTag()) {
			// The class is sent as an int32 id and resolved through mapInfo.getClassObject.
			parameter = new ClassParameter(mapInfo.getClassObject(in.readInt32()));
		} else if(tag == ParameterType.NULL.getTag()) {
			parameter = new NullParameter();
		} else if(tag == ParameterType.NULL_INVOCATION_DURING_CALL.getTag()) {
			parameter = new NullInCallParameter();
		} else if(tag == ParameterType.INDEX_OUT_OF_BOUNDS.getTag()) {
			parameter = new IndexOutOfBoundsParameter();
		} else if(tag == ParameterType.CLASS_CAST_EXCEPTION.getTag()) {
			parameter = new ClassCastExceptionParameter();
		} else if(tag == ParameterType.ENABLE_FAILED.getTag()) {
			parameter = new EnableFailedParameter();
		} else if(tag == ParameterType.UNKNOWN.getTag()) {
			parameter = new UnknownParameter();
		} else if(tag == ParameterType.METHOD.getTag()) {
			// MethodParameter's own constructor reads its fields from the stream.
			parameter = new MethodParameter(in);
		} else {
			// The assert holds only when assertions are enabled. Without it, any unmatched tag
			// produces an ExceptionInCallParameter.
			assert(tag == ParameterType.EXCEPTION_DURING_CALL.getTag());
			parameter = new ExceptionInCallParameter();
		}
		return parameter;
	}
}
