/*
 * Holds the requested method parameters plus three final flags, and serialises them in a fixed
 * binary layout. read builds an instance from a ResourceReader and write emits the same layout to
 * a ResourceWriter. The layout is the parameter count as int8, then the timestamp, CPU time and
 * stack trace booleans. Each parameter follows as name, description, method, index, include type
 * code, modifier count and the modifiers. The two methods must be changed together.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MethodParameterTraceSpec extends ProfilingTraceSpec {

    /**
     * Default values for the three flags; the constructor does not apply them, so callers must
     * pass each flag explicitly.
     */
    public static final boolean INCLUDE_TIME_STAMP = true;
    public static final boolean INCLUDE_CPU_TIME = true;
    public static final boolean INCLUDE_STACK_TRACE = true;

    /**
     * May be null when built through the constructor; write treats null as zero parameters, while
     * read always supplies a list.
     */
    private List<RequestedMethodParameter> parameters;

    private final boolean includeTimeStamp;
    private final boolean includeCpuTime;
    private final boolean includeStackTrace;

    public static MethodParameterTraceSpec read(ResourceReader reader) throws IOException {

        List<RequestedMethodParameter> parameters = new ArrayList<RequestedMethodParameter>(); 

        // readInt8 yields a value assignable to byte, as the include type below shows, so a
        // negative count makes the loop read no parameters.
        int nrOfParameters = reader.readInt8();

        // These three reads must stay in the same order as the writes in write().
        boolean includeTimeStamp = reader.readBoolean();
        boolean incudeCpuTime = reader.readBoolean();
        boolean includeStackTrace = reader.readBoolean();

        for (int i = 0; i < nrOfParameters; i++) {
            String specName = reader.readString();
            String description = reader.readString();
            String method = reader.readString();
            int index = reader.readInt8();
            byte includeType = reader.readInt8();
            int nrOfModifiers = reader.readInt8();

            List<String> modifiers = new ArrayList<String>();
            for (int j = 0; j < nrOfModifiers; j++) {
                modifiers.add(reader.readString());
            }

            // The fields are read in the order write() emits them: name, description, method,
            // index, include type, modifiers.
            RequestedMethodParameter parameter = new RequestedMethodParameter(specName, description, method, index,
                    MethodParameterIncludeType.get(includeType), modifiers);

            parameters.add(parameter);
        }

        return new MethodParameterTraceSpec(parameters, includeTimeStamp, incudeCpuTime, includeStackTrace);
    }


    public MethodParameterTraceSpec(List<RequestedMethodParameter> parameters, boolean includeTimeStamp,
            boolean includeCpuTime, boolean includeStackTrace) {

        this.parameters = parameters;
        this.includeTimeStamp = includeTimeStamp;
        this.includeCpuTime = includeCpuTime;
        this.includeStackTrace = includeStackTrace;

    }

    /**
     * @return the parameters
     */
    public List<RequestedMethodParameter> getRequestedParameters() {
        return parameters;
    }

    public boolean includeTimeStamp() {
        return includeTimeStamp;
    }

    public boolean includeCpuTime() {
        return includeCpuTime;
    }

    public boolean includeStackTrace() {
        return includeStackTrace;
    }

    public void write(ResourceWriter writer) throws IOException {

        // A null list is written as count 0, so it comes back from read as an empty list rather
        // than null.
        int nrOfParameters = parameters == null ? 0 : parameters.size();
        writer.writeInt8(nrOfParameters);

        writer.writeBoolean(includeTimeStamp);
        writer.writeBoolean(includeCpuTime);
        writer.writeBoolean(includeStackTrace);

        // null could happen, if no parameters are specified
        if (parameters != null) {
            for (RequestedMethodParameter parameter : parameters) {
                writer.writeString(parameter.getName());
                writer.writeString(parameter.getDescription());
                writer.writeString(parameter.getMethod());
                writer.writeInt8(parameter.getIndex());
                writer.writeInt8(parameter.getIncludeType().getType());

                List<String> modifiers = parameter.getModifiers();
                // The modifier count precedes the strings so read knows how many to consume.
                writer.writeInt8(modifiers.size());
                for (int i = 0; i < modifiers.size(); i++) {
                    writer.writeString(modifiers.get(i));
                }
            }
        }
    }
}
