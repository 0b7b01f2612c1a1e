package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.MethodParameterTraceImpl;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Method parameter tracer specification.
 * 
 */
public final class MethodParameterTraceSpec extends ProfilingTraceSpec {

	// access point static config parameters
	public static final boolean INCLUDE_TIME_STAMP = true;
	/**
	 * Class-wide defaults. Instances carry their own include flags, which are set in the
	 * constructor.
	 */
	public static final boolean INCLUDE_CPU_TIME = true;
	public static final boolean INCLUDE_STACK_TRACE = true;

	/**
	 * May be null. write() treats null as zero parameters, and read() then returns an empty list.
	 */
	private List<RequestedMethodParameter> parameters;
	private final boolean includeTimeStamp;
	private final boolean includeCpuTime;
	private final boolean includeStackTrace;

	/**
	 * Creates a method parameter tracer specification from the information available in the stream.
	 * 
	 * @param reader the resource reader
	 * @return the newly created method parameter tracer specification
	 * @throws IOException if information cannot be read
	 */
	public static MethodParameterTraceSpec read(final ResourceReader reader) throws IOException {
		// The field order here must match write() exactly: parameter count, the three include
		// flags, then each parameter in turn.
		List<RequestedMethodParameter> parameters = new ArrayList<>();
		// Counts are read as single signed bytes. Values above 127 come back negative, and the
		// loop then reads no parameters.
		int nrOfParameters = reader.readInt8();
		boolean includeTimeStamp = reader.readBoolean();
		boolean incudeCpuTime = reader.readBoolean();
		boolean includeStackTrace = reader.readBoolean();
		for (int i = 0; i < nrOfParameters; i++) {
			String specName = reader.readString();
			String description = reader.readString();
			String name = reader.readString();
			int index = reader.readInt8();
			// The byte type code is mapped back through MethodParameterIncludeType.get, the
			// counterpart of getType() in write().
			byte includeType = reader.readInt8();
			int nrOfModifiers = reader.readInt8();
			List<String> modifiers = new ArrayList<>();
			for (int j = 0; j < nrOfModifiers; j++) {
				modifiers.add(reader.readString());
			}
			// The first string read back is the value written from getName(), and the third is the
			// value written from getMethod().
			RequestedMethodParameter parameter = new RequestedMethodParameter(
			    specName, description, name, index, MethodParameterIncludeType.get(includeType), modifiers);
			parameters.add(parameter);
		}
		return new MethodParameterTraceSpec(
		    parameters, includeTimeStamp, incudeCpuTime, includeStackTrace);
	}

	/**
	 * Constructor.
	 * 
	 * @param parameters the parameters
	 * @param includeTimeStamp whether the time stamp is included
	 * @param includeCpuTime whether the CPU time is included
	 * @param includeStackTrace whether the stack trace is included
	 */
	public MethodParameterTraceSpec(
	    final List<RequestedMethodParameter> parameters,
	    final boolean includeTimeStamp,
	    final boolean includeCpuTime,
	    final boolean includeStackTrace) {
		this.parameters = parameters;
		this.includeTimeStamp = includeTimeStamp;
		this.includeCpuTime = includeCpuTime;
		this.includeStackTrace = includeStackTrace;
	}

	/**
	 * Returns the requested parameters.
	 * 
	 * @return the requested parameters
	 */
	public List<RequestedMethodParameter> getRequestedParameters() {
		return parameters;
	}

	/**
	 * Returns whether the time stamp is included.
	 * 
	 * @return whether the time stamp is included
	 */
	public boolean includeTimeStamp() {
		return includeTimeStamp;
	}

	/**
	 * Returns whether the CPU time is included.
	 * 
	 * @return whether the CPU time is included
	 */
	public boolean includeCpuTime() {
		return includeCpuTime;
	}

	/**
	 * Returns whether the stack trace is included.
	 * 
	 * @return whether the stack trace is included
	 */
	public boolean includeStackTrace() {
		return includeStackTrace;
	}

	/**
	 * Writes this specification to the specified resource writer.
	 * 
	 * @param writer the specified resource writer
	 * @throws IOException if writing fails
	 */
	public void write(final ResourceWriter writer) throws IOException {
		// A null list is written as a count of zero, so a round trip turns null into an empty
		// list.
		int nrOfParameters = parameters == null ? 0 : parameters.size();
		// Each count, the index and the type code are written as one byte, so they must fit that
		// range to read back unchanged.
		writer.writeInt8(nrOfParameters);
		writer.writeBoolean(includeTimeStamp);
		writer.writeBoolean(includeCpuTime);
		writer.writeBoolean(includeStackTrace);
		if (parameters != null) {
			for (RequestedMethodParameter parameter : parameters) {
				// Per parameter: name, description, method, index, include type, modifier count,
				// modifiers. This is the order read() expects.
				writer.writeString(parameter.getName());
				writer.writeString(parameter.getDescription());
				writer.writeString(parameter.getMethod());
				writer.writeInt8(parameter.getIndex());
				writer.writeInt8(parameter.getIncludeType().getType());
				List<String> modifiers = parameter.getModifiers();
				// The modifiers list must not be null here, since its size is written without a
				// check.
				writer.writeInt8(modifiers.size());
				for (int i = 0; i < modifiers.size(); i++) {
					writer.writeString(modifiers.get(i));
				}
			}
		}
	}

	@Override
	public ProfilingTrace createTrace(final String name, final ProfilingSession session) {
		return new MethodParameterTraceImpl(name, this, session);
	}

	@Override
	public String getTraceName() {
		return "Method Parameter Trace";
	}
}
