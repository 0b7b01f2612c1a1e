/*
 * Decodes, prints and re-encodes the reply to a request that turns on adaptive allocation tracing
 * together with method parameter tracing (MPT). The private constructor reads the whole packet in
 * one fixed order: the allocation status, the allocation settings, the MPT status, the MPT spec
 * list, an error block on failure, and then optional trailing groups. read wraps the constructor
 * and hands the finished object to each handler. write emits the same fields in the same order and
 * always includes the trailing groups, so the two methods must change together. Success is never
 * stored; it is derived from the error messages kept in the object.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.impl.method.response.MethodParameterTraceEnableErrorImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationMptTraceResponse;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.method.response.MethodParameterTraceEnableError;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EnableAdaptiveAllocationMptTraceResponseImpl extends ResponseImpl implements EnableAdaptiveAllocationMptTraceResponse {

	/**
	 * All parsing happens in the constructor, so handlers only see a fully read response. They are
	 * called in array order, and an empty array simply returns the response.
	 */
	public static EnableAdaptiveAllocationMptTraceResponseImpl read(
			ResourceReader reader,
			ProfilingCapabilities capabilities,
			MappingInformation mapInfo,
			AllocationEventHandler[] handlers) throws IOException {
		
		EnableAdaptiveAllocationMptTraceResponseImpl response = new EnableAdaptiveAllocationMptTraceResponseImpl(reader, capabilities, mapInfo);
		for (AllocationEventHandler handler : handlers) {
			handler.handle(response);
		}
		return response;
	}

	/**
	 * Rebuilt from the packet as an ADAPTIVE configuration; the optional trailing groups may still
	 * change it after the fixed fields are set.
	 */
	private final AllocationTraceConfiguration configuration;
	/**
	 * Null means the allocation part succeeded; it is set only when its success flag on the wire
	 * is false.
	 */
	private UTF8String allocationErrorMessage;
	/**
	 * Null means the MPT part succeeded; it is set only when its success flag on the wire is
	 * false.
	 */
	private UTF8String mptErrorMessage;
	/**
	 * Holds the specs in wire order, each numbered from the mapping offset; it is filled even when
	 * enabling failed.
	 */
	private ArrayList<MethodParameterSpecImpl> specs;
	private final boolean includeTimeStamp;
	private final boolean includeCpuTime;
	private final boolean includeStackTrace;
	/**
	 * Falls back to includeStackTrace when the packet ends before this flag.
	 */
	private final boolean includeStackTraceInExitEvents;
	/**
	 * Set only when isSuccess() was false at read time, so it stays null on a successful response.
	 */
	private MethodParameterTraceEnableErrorImpl error;
	
	private EnableAdaptiveAllocationMptTraceResponseImpl(
			ResourceReader reader,
			ProfilingCapabilities capabilities,
			MappingInformation mapInfo) throws IOException {
		super("enable adaptive allocation trace and MPT response", reader);
		
		// Each part carries its own success flag, and a message follows only when that flag is
		// false.
		boolean allocSuccess = reader.readBoolean();
		allocationErrorMessage = allocSuccess ? null : reader.readUTF();
		
		// The allocation settings are read in exactly the order write emits them. No field is
		// tagged, so reordering one misaligns every later read.
		int maxStackTraceSize = reader.readInt32();
		boolean includeLineNrs = reader.readBoolean();
		String classFilter = reader.readString();
		ThreadFilter threadFilter = reader.readNewThreadFilter();
		boolean hideStringResolving = reader.readBoolean();
		boolean hideFinalizerAllocation = reader.readBoolean();
		boolean hideStaticInitializers = reader.readBoolean();
		boolean hideClassLoading = reader.readBoolean();
		boolean allowPacketReordering = reader.readBoolean();
		boolean multiEvents = reader.readBoolean();
		int minSize = reader.readInt32();
		int maxSize = reader.readInt32();
		int increaseCount = reader.readInt32();
		
		// The trace type is fixed here because the packet does not carry one.
		configuration = new AllocationTraceConfiguration(AllocationTraceType.ADAPTIVE);
		configuration.setMaxStackTraceSize(maxStackTraceSize);
		configuration.setAllocatedObjectClassFilter(classFilter);
		configuration.setAllocatedObjectThreadFilter(threadFilter);
		configuration.setMinSize(minSize);
		configuration.setMaxSize(maxSize);
		configuration.setIncreaseCount(increaseCount);
		configuration.setIncludeLineNrs(includeLineNrs);
		configuration.setHideStringResolving(hideStringResolving);
		configuration.setHideFinalizerAllocation(hideFinalizerAllocation);
		configuration.setHideStaticInitializers(hideStaticInitializers);
		configuration.setHideClassLoading(hideClassLoading);
		configuration.setAllowPacketReordering(allowPacketReordering);
		configuration.setAllowMultiEvents(multiEvents);
		
		boolean mptSuccess = reader.readBoolean();
		mptErrorMessage = mptSuccess ? null : reader.readUTF();
		
		specs = new ArrayList<MethodParameterSpecImpl>();
		// The spec count is read before the three include flags, even though the spec entries come
		// after them.
		int nrOfSpecs = reader.readInt32();
		
		includeTimeStamp = reader.readBoolean();
		includeCpuTime = reader.readBoolean();
		includeStackTrace = reader.readBoolean();
		
		// Each entry is name, description, method, a one-byte include type, parameter index,
		// parameter type, then a counted modifier list; a count of zero gives an empty list.
		for (int i = 0; i < nrOfSpecs; i++) {
			String name = reader.readString();
			String description = reader.readString();
			String method = reader.readString();
			byte includeType = reader.readInt8();
			int index = reader.readInt32();
			String parameterType = reader.readString();
			ArrayList<String> modifiers = new ArrayList<String>();
			int nrOfModifiers = reader.readInt32();
			for (int j = 0; j < nrOfModifiers; j++)
				modifiers.add(reader.readString());
			// Ids continue from the mapping's specification offset: with offset 10, three specs
			// get the ids 10, 11 and 12.
			MethodParameterSpecImpl spec = new MethodParameterSpecImpl(i + mapInfo.getSpecificationOffset(), name, description, method, index, MethodParameterIncludeType.get(includeType), modifiers, parameterType);
			specs.add(spec);
		}
		
		// isSuccess() checks the inherited error and both messages read above, so it must run
		// after them. The specs are registered with the mapping only on success, and an error
		// block follows only on failure.
		if (isSuccess()) {
			mapInfo.addMethodParameterSpecifications(specs);
		}
		else {
			int errorType = reader.readInt32();
			int specIndex = reader.readInt32();
			int modifierIndex = reader.readInt32();
			String message = reader.readString();
			error = new MethodParameterTraceEnableErrorImpl(errorType, message, specIndex, modifierIndex);
		}
		
		// The later fields are optional and are read group by group while data remains; a packet
		// that ends early leaves the configuration's own values for the missing groups.
		if (reader.hasNext()) {
			configuration.setTraceEveryNth(reader.readInt32());
			configuration.setOnlyTopPhysicalFrame(reader.readBoolean());
		}
		if (reader.hasNext()) {
			configuration.setIncludeInlineCount(reader.readBoolean());
		}
		if (reader.hasNext()) {
			configuration.setUseBci(reader.readBoolean());
			configuration.setUseNonZeroBci(reader.readBoolean());
		}
		if (reader.hasNext()) {
			configuration.setSupportsJRuby(reader.readBoolean());
		}

		// When this flag is absent, the value copies includeStackTrace, which was read earlier.
		if (reader.hasNext()) {
			includeStackTraceInExitEvents = reader.readBoolean();
		} else
			includeStackTraceInExitEvents = includeStackTrace;
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_ALLOCATION_MPT_TRACE_RESPONSE;
	}
	
	@Override
	public String getErrorMessage() {
		// Joins the inherited message, the allocation message and the MPT message in that order,
		// each with a trailing newline. For example, only an MPT failure "x" gives "x\n", and no
		// message at all gives null.
		StringBuilder builder = new StringBuilder();
		if (super.getErrorMessage() != null) {
			builder.append(super.getErrorMessage()).append("\n");
		}
		if (allocationErrorMessage != null) {
			builder.append(allocationErrorMessage.toString()).append("\n");
		}
		if (mptErrorMessage != null) {
			builder.append(mptErrorMessage.toString()).append("\n");
		}
		if (builder.length() == 0) {
			return null;
		}
		return builder.toString();
	}

	/**
	 * Success is recomputed from the messages on every call, so a failure in any one part makes
	 * the whole response unsuccessful.
	 */
	@Override
	public boolean isSuccess() {
		return getErrorMessage() == null;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		ThreadFilter threadFilter = configuration.getAllocatedObjectThreadFilter();
		stream.printlnResponseHeader(this);
		stream.formatln("Max stack trace size  : %d", configuration.getMaxStackTraceSize());
		stream.formatln("Include line nr.      : %s", configuration.isIncludingLineNrs());
		stream.formatln("Class filter          : %s", configuration.getAllocatedObjectClassFilter());
		// A null filter prints as two asterisks.
		stream.formatln("Thread filter         : %s", (threadFilter == null) ? "**" : threadFilter.asString());
		stream.formatln("Hide string resolving : %s", configuration.isHidingStringResolving());
		stream.formatln("Hide finalizer alloc  : %s", configuration.isHidingFinalizerAllocation());
		stream.formatln("Hide <clinit>         : %s", configuration.isHidingStaticInitializers());
		stream.formatln("Hide class loading    : %s", configuration.isHidingClassLoading());
		stream.formatln("Minimum size          : %*B", configuration.getMinSize());
		stream.formatln("Maximum size          : %*B", configuration.getMaxSize());
		stream.formatln("Increase count        : %d", configuration.getIncreaseCount());
		stream.formatln("Supports JRuby        : %s", configuration.supportsJRuby());
		
		for (int i = 0; i < specs.size(); i++) {
			MethodParameterSpecImpl spec = specs.get(i);
			stream.formatln("MPT spec name         : %s", spec.getName());
			stream.formatln("Description           : %s", spec.getDescription());
			stream.formatln("Method to trace       : %s", spec.getMethod());
			stream.formatln("Include type          : %s", spec.getIncludeType());
			stream.formatln("Parameter index       : %s", spec.getIndex());
			stream.formatln("Parameter type        : %s", spec.getParameterType());
			List<String> modifiers = spec.getModifiers();
			for (int j = 0; j< modifiers.size(); j++) {
				stream.formatln("Modifier              : %s", modifiers.get(j));
			}
		}
		
		// A set MPT message means isSuccess() was false during reading, so the error block was
		// read and error is not null here. An error read while only the allocation part failed is
		// not printed.
		if (mptErrorMessage != null) {
			stream.formatln("MPT error message     : %s", error.getMessage());
			// A value of -1 means the error is not tied to a spec; a modifier index is shown only
			// inside a known spec.
			if (error.getSpecIndex() != -1) {
				stream.formatln("Failed in spec nr.    : %d", error.getSpecIndex());
				if (error.getModifierIndex() != -1) {
					stream.formatln("Failed in modifier nr : %d", error.getModifierIndex());
				}
			}
		}
	}

	@Override
	public AllocationTraceConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getAllocationErrorMessage() {
		return allocationErrorMessage == null ? null : allocationErrorMessage.toString();
	}

	@Override
	public MethodParameterTraceEnableError getMptError() {
		return error;
	}

	@Override
	public String getMptErrorMessage() {
		return mptErrorMessage == null ? null : mptErrorMessage.toString();
	}
	
	/**
	 * Returns a fresh list on each call, so callers can add or remove entries without changing the
	 * stored specs.
	 */
	@Override
	public List<MethodParameterSpec> getParameterSpecs() {
		return new ArrayList<MethodParameterSpec>(specs);
	}
	
	@Override
	public boolean includeCpuTime() {
		return includeCpuTime;
	}
	
	@Override
	public boolean includeStackTrace() {
		return includeStackTrace;
	}
	
	@Override
	public boolean includeStackTraceInExitEvents() {
		return includeStackTraceInExitEvents;
	}
	
	@Override
	public boolean includeTimeStamp() {
		return includeTimeStamp;
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Mirrors the constructor field for field. Each success flag is written as "message is
		// null", which the constructor turns back into a null or a read message.
		writer.initializePacket((short) 1036);
		writeInternal(writer);
		
		writer.writeBoolean(allocationErrorMessage == null);
		if (allocationErrorMessage != null) {
			writer.writeUTF(allocationErrorMessage);
		}
		
		writer.writeInt32(configuration.getMaxStackTraceSize());
		writer.writeBoolean(configuration.isIncludingLineNrs());
		writer.writeString(configuration.getAllocatedObjectClassFilter());
		writer.writeNewThreadFilter(configuration.getAllocatedObjectThreadFilter());
		writer.writeBoolean(configuration.isHidingStringResolving());
		writer.writeBoolean(configuration.isHidingFinalizerAllocation());
		writer.writeBoolean(configuration.isHidingStaticInitializers());
		writer.writeBoolean(configuration.isHidingClassLoading());
		writer.writeBoolean(configuration.isAllowingPacketReordering());
		writer.writeBoolean(configuration.isAllowingMultiEvents());
		writer.writeInt32(configuration.getMinSize());
		writer.writeInt32(configuration.getMaxSize());
		writer.writeInt32(configuration.getIncreaseCount());
		
		writer.writeBoolean(mptErrorMessage == null);
		if (mptErrorMessage != null) {
			writer.writeUTF(mptErrorMessage);
		}
		
		// The count comes first, then the three flags, then the entries, matching the read order.
		writer.writeInt32(specs.size());
		writer.writeBoolean(includeTimeStamp);
		writer.writeBoolean(includeCpuTime);
		writer.writeBoolean(includeStackTrace);
		
		for (int i = 0; i < specs.size(); i++) {
			MethodParameterSpecImpl spec = specs.get(i);
			writer.writeString(spec.getName());
			writer.writeString(spec.getDescription());
			writer.writeString(spec.getMethod());
			// The include type is written as one byte, the width the constructor reads with
			// readInt8.
			writer.writeInt8(spec.getIncludeType().getType());
			writer.writeInt32(spec.getIndex());
			writer.writeString(spec.getParameterType());
			List<String> modifiers = spec.getModifiers();
			writer.writeInt32(modifiers.size());
			for (String modifier : modifiers)
				writer.writeString(modifier);
		}
		
		// The error block is present exactly when isSuccess() is false, the same test the
		// constructor used to decide whether to read it.
		if (!isSuccess()) {
			writer.writeInt32(error.getType());
			writer.writeInt32(error.getSpecIndex());
			writer.writeInt32(error.getModifierIndex());
			writer.writeString(error.getMessage());
		}
		
		// Every optional group is always written, including includeStackTraceInExitEvents, so
		// re-reading this packet finds all of them.
		writer.writeInt32(configuration.getTraceEveryNth());
		writer.writeBoolean(configuration.getOnlyTopPhysicalFrame());
		writer.writeBoolean(configuration.includeInlineCount());
		writer.writeBoolean(configuration.useBci());
		writer.writeBoolean(configuration.useNonZeroBci());
		writer.writeBoolean(configuration.supportsJRuby());
		writer.writeBoolean(includeStackTraceInExitEvents);
		
		writer.finalizePacket();
	}

}
