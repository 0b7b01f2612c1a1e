/*
 * Builds a parameter definition, meaning a numbered list of specs, from a packet and registers it
 * in the shared MethodParameterDefinitions. The constructor reads a count and then that many
 * relative spec indices. It resolves each one against specs already held by definitions, wraps
 * them in a MethodParametersDefinition and stores that under the given index, so the specs must be
 * registered before this packet is read. The getters delegate to the wrapped definition. write
 * emits the definition index, the count and each spec's offset under packet id 551.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.method.event.MethodParameterDefinitions;
import com.sap.jvm.profiling.method.event.MethodParametersDefinition;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.List;

public final class MethodParameterDefinitionEventImpl extends ProfilingPacketImpl {

    private MethodParametersDefinition            definition;

    /**
     * The definition index comes from the caller and is not read from the stream, although write
     * puts it first. The caller is therefore expected to have consumed that field already.
     */
    public MethodParameterDefinitionEventImpl(int index, int specOffset, ResourceReader reader, MethodParameterDefinitions definitions) throws IOException {
        int nrOfSpecs = reader.readInt32();
        // A negative count read from the stream throws NegativeArraySizeException here, before
        // anything is registered.
        MethodParameterSpecImpl[] usedSpecs = new MethodParameterSpecImpl[nrOfSpecs];

        for(int i = 0; i < nrOfSpecs; i++) {
            // The stored index is relative to specOffset; for example, with specOffset 10, a
            // stored value of 2 looks up spec 12 in definitions.
            int specIndex = reader.readInt32() + specOffset;
            usedSpecs[i] = definitions.getSpec(specIndex);
        }

        // The first argument is the number of specs known to definitions at this moment, not
        // nrOfSpecs read above.
        this.definition = new MethodParametersDefinition(definitions.getNrOfSpecs(), index, usedSpecs);

        // Constructing the event has a side effect: the definition becomes visible to later
        // lookups by index, such as those made when entry events are read.
        definitions.addDefinition(index, this.definition);
    }

    public int getDefinitionIndex() {
        return definition.getDefinitionIndex();
    }

    public int getIndex(MethodParameterSpec spec) {
        // The cast requires a MethodParameterSpecImpl; any other MethodParameterSpec
        // implementation throws a ClassCastException.
        return definition.getIndex((MethodParameterSpecImpl) spec);
    }

    public int getNrOfSpecs() {
        return definition.getNrOfSpecs();
    }

    public MethodParameterSpec getSpec(int index) {
        return definition.getSpec(index);
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Definition index : %d", definition.getDefinitionIndex());
        stream.formatln("Nr. of specs     : %d", definition.getNrOfSpecs());

        // Prints each spec's fields followed by all of its modifiers, one line per modifier.
        for(int i = 0; i < definition.getNrOfSpecs(); i++) {
            MethodParameterSpecImpl spec = definition.getSpec(i);
            stream.formatln("MPT spec name    : %s", spec.getName());
            stream.formatln("Description      : %s", spec.getDescription());
            stream.formatln("Method to trace  : %s", spec.getMethod());
            stream.formatln("Include type     : %s", spec.getIncludeType());
            stream.formatln("Parameter index  : %s", spec.getIndex());
            stream.formatln("Parameter type   : %s", spec.getParameterType());
            List<String> modifiers = spec.getModifiers();

            for(int j = 0; j < modifiers.size(); j++) {
                stream.formatln("Modifier         : %s", modifiers.get(j));
            }
        }
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.METHOD_PARAMETER_SET_DEFINITION_EVENT;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 551);
        writer.writeInt32(definition.getDefinitionIndex());
        final int nrOfSpecs = definition.getNrOfSpecs();
        writer.writeInt32(nrOfSpecs);

        for(int i = 0; i < nrOfSpecs; i++) {
            // Writes each spec's own offset value instead of the relative index that was read with
            // specOffset removed.
            writer.writeInt32(definition.getSpec(i).getOffset());
        }

        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "method parameter definition event";
    }

}
