/*
 * Reads the reply to enabling method parameter tracing and registers its specifications with the
 * shared MappingInformation. The stream holds the common response fields, a spec count, three
 * include flags and the specs. An error record follows only when the response is not successful,
 * and an optional flag for stack traces in exit events comes last. Each spec gets an id offset by
 * the mapping's specification offset. read then sets how many time values entry events carry and
 * passes the response to each handler. write reproduces the same layout.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EnableMethodParameterTraceResponseImpl extends ResponseImpl implements EnableMethodParameterTraceResponse {

	private ArrayList<MethodParameterSpecImpl> specs;
	private final boolean includeTimeStamp;
	private final boolean includeCpuTime;
	private final boolean includeStackTrace;
	private final boolean includeStackTraceInExitEvents;
	/**
	 * Set only when the response is not successful; it stays null otherwise.
	 */
	private MethodParameterTraceEnableErrorImpl error;

	public static EnableMethodParameterTraceResponseImpl read(ResourceReader reader, MappingInformation mapInfo, MethodParameterEventHandler[] handlers) throws IOException {
		EnableMethodParameterTraceResponseImpl retValue = new EnableMethodParameterTraceResponseImpl(reader, mapInfo);
		// The number of times per entry event is one for CPU time plus one for the time stamp:
		// both enabled gives 2, neither gives 0. It is set before the handlers are called, so they
		// see the mapping already updated.
		mapInfo.setNrOfEntryEventTimes((retValue.includeCpuTime ? 1 : 0) + (retValue.includeTimeStamp ? 1 : 0));
		for (MethodParameterEventHandler handler : handlers) handler.handle(retValue);
		return retValue;
	}

	private EnableMethodParameterTraceResponseImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super("enable method parameter trace response",reader);
		this.specs = new ArrayList<MethodParameterSpecImpl>();
		// The count comes before the three flags in the stream, but the specs come after them, so
		// the count is held until the loop.
		int nrOfSpecs = reader.readInt32();
		this.includeTimeStamp = reader.readBoolean();
		this.includeCpuTime = reader.readBoolean();
		this.includeStackTrace = reader.readBoolean();
		for (int i = 0; i < nrOfSpecs; i++) {
			String name = reader.readString();
			String description = reader.readString();
			String method = reader.readString();
			byte includeType = reader.readInt8();
			int index = reader.readInt32();
			String parameterType = reader.readString();
			ArrayList<String> modifiers = new ArrayList<String>();
			int nrOfModifiers = reader.readInt32();
			for (int j = 0; j < nrOfModifiers; j++) {
				modifiers.add(reader.readString());
			}
			// The spec id is the position within this response plus the mapping's current offset;
			// with offset 5, the third spec (i = 2) gets 7. The separate index argument is the
			// parameter index read from the stream.
			MethodParameterSpecImpl spec = new MethodParameterSpecImpl(
					i + mapInfo.getSpecificationOffset(),
					name, 
					description,
					method,
					index,
					MethodParameterIncludeType.get(includeType),
					modifiers,
					parameterType
					);
			this.specs.add(spec);
		}
		// Specs are registered with the mapping only on success. On failure they are kept only in
		// this response, and the error record follows in the stream.
		if (isSuccess()) {
			mapInfo.addMethodParameterSpecifications(this.specs);
		} else {
			int type = reader.readInt32();
			int specIndex = reader.readInt32();
			int modifierIndex = reader.readInt32();
			String message = reader.readString();
			this.error = new MethodParameterTraceEnableErrorImpl(type, message, specIndex, modifierIndex);
		}
		// older senders omit this flag; fall back to the general stack trace setting
		if (reader.hasNext()) {
			this.includeStackTraceInExitEvents = reader.readBoolean();
		} else {
			this.includeStackTraceInExitEvents = includeStackTrace;
		}
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_METHOD_PARAMETER_TRACE_RESPONSE;
	}
	

	public List<MethodParameterSpec> getParameterSpecs() {
		// Returns a new list, so callers cannot change the internal list, although the spec
		// objects are shared.
		return new ArrayList<MethodParameterSpec>(this.specs);
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
		stream.formatln("Inclde time stamp   : %s",this.includeTimeStamp);
		stream.formatln("Include CPU time    : %s", this.includeCpuTime);
		stream.formatln("Inlcude stack trace : %s", this.includeStackTrace);
		stream.formatln("Inlcude stack trace in exit events: %s", this.includeStackTraceInExitEvents);
		
		for(int i = 0; i < this.specs.size(); i++) {
			MethodParameterSpecImpl spec = this.specs.get(i);
			stream.formatln("MPT spec name         : %s", spec.getName());
			stream.formatln("Description           : %s", spec.getDescription());
			stream.formatln("Method to trace       : %s", spec.getMethod());
			stream.formatln("Include type          : %s", spec.getIncludeType());
			stream.formatln("Parameter index       : %s", spec.getIndex());
			stream.formatln("Parameter type        : %s", spec.getParameterType());
			List<String> modifiers = spec.getModifiers();
			for (int j = 0; j < modifiers.size(); j++) {
				stream.formatln("Modifier              : %s", modifiers.get(j));
			}
		}
		if (error != null) {
			stream.formatln("MPT error message     : %s", this.error.getMessage());
			// A spec index of -1 suppresses the spec line, and the modifier line can only print
			// inside that branch.
			if (this.error.getSpecIndex() != -1) {
				stream.formatln("Failed in spec nr.    : %d", this.error.getSpecIndex());
				if (this.error.getModifierIndex() != -1) {
					stream.formatln("Failed in modifier nr : %d", this.error.getModifierIndex());
				}
			}
		}
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Writes in the same order the constructor reads. The exit-events flag is always written,
		// even though reading treats it as optional.
		writer.initializePacket((short) 1030);
		writeInternal(writer);
		writer.writeInt32(this.specs.size());
		writer.writeBoolean(this.includeTimeStamp);
		writer.writeBoolean(this.includeCpuTime);
		writer.writeBoolean(this.includeStackTrace);
		for (int i = 0; i < this.specs.size(); i++) {
			MethodParameterSpecImpl spec = this.specs.get(i);
			writer.writeString(spec.getName());
			writer.writeString(spec.getDescription());
			writer.writeString(spec.getMethod());
			writer.writeInt8(spec.getIncludeType().getType());
			writer.writeInt32(spec.getIndex());
			writer.writeString(spec.getParameterType());
			List<String> modifiers = spec.getModifiers();
			writer.writeInt32(modifiers.size());
			for(String modifier : modifiers) {
				writer.writeString(modifier);
			}
		}
		// The error fields are written in the order they are read: type, spec index, modifier
		// index, message.
		if (!isSuccess()) {
			writer.writeInt32(this.error.getType());
			writer.writeInt32(this.error.getSpecIndex());
			writer.writeInt32(this.error.getModifierIndex());
			writer.writeString(this.error.getMessage());
		}
		writer.writeBoolean(this.includeStackTraceInExitEvents);
		writer.finalizePacket();
	}

	public MethodParameterTraceEnableErrorImpl getError() {
		// The assertion is checked only with assertions enabled; otherwise a successful response
		// returns null.
		assert(!isSuccess());
		return this.error;
	}

	public boolean includeCpuTime() {
		return this.includeCpuTime;
	}

	public boolean includeTimeStamp() {
		return this.includeTimeStamp;
	}

	public boolean includeStackTrace() {
		return this.includeStackTrace;
	}

	public boolean includeStackTraceInExitEvents() {
		return this.includeStackTraceInExitEvents;
	}
}
