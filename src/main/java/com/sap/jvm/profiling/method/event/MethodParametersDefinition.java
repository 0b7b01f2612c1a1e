package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

final public class MethodParametersDefinition {
    /**
     * Reads the definition index, the spec count, then that many spec offsets. The fields come in
     * the same order that write emits them.
     */
    public static MethodParametersDefinition read(ResourceReader in, MethodParameterDefinitions parameterIndices) throws IOException {
        // Taken before the loop. All specs must already be added, since this count sizes the
        // lookup table and getSpec fails on an unknown offset.
        int maxNrOfSpecs                        = parameterIndices.getNrOfSpecs();

        final int        definitionIndex        = in.readInt32();
        final int        nrOfSpecs              = in.readInt32();
        MethodParameterSpecImpl[] specs         = new MethodParameterSpecImpl[nrOfSpecs];
        for (int i = 0; i < nrOfSpecs; ++i) {
            final int offset = in.readInt32();
            specs[i] = parameterIndices.getSpec(offset);
        }
        return new MethodParametersDefinition(maxNrOfSpecs, definitionIndex, specs);
    }

    private final MethodParameterSpecImpl[]         specs;
    private final int                               definitionIndex;
    private final int[]                             indices;

    /**
     * Creates the definition of a method (or its methods to trace) with the
     * help of all possible specs.
     * 
     * @param maxNumberOfSpecs
     */
    public MethodParametersDefinition(int maxNumberOfSpecs, int definitionIndex, MethodParameterSpecImpl[] specs) {
        // Copied, so later changes to the caller's array do not alter this definition.
        this.specs = specs.clone();
        this.definitionIndex = definitionIndex;
        // Maps a session-wide spec offset to its position here, or -1 if the spec is not part of
        // this definition. For example, specs with offsets 4 then 1 give indices[4]=0,
        // indices[1]=1, and -1 elsewhere.
        this.indices = new int[maxNumberOfSpecs];
        for (int i = 0; i < maxNumberOfSpecs; ++i) {
            this.indices[i] = -1;
        }
        for (int i = 0; i < specs.length; ++i) {
            final int index = specs[i].getOffset();
            // A spec may appear only once per definition.
            assert(this.indices[index] == -1);
            this.indices[index] = i;
        }
    }
    
    /**
     * Get the number of specs for this class.
     * 
     * @return
     */
    public int getNrOfSpecs() {
        return this.specs.length;
    }

    /**
     * Get the spec with the given index.
     * 
     * @param index
     * @return
     */
    public MethodParameterSpecImpl getSpec(int index) {
        return this.specs[index];
    }
    
    /**
     * Gets the index for which the spec is applied for the associated method.
     * It is used to get values from {@link MethodParameters}.
     * 
     * @return
     */
    public int getIndex(MethodParameterSpecImpl spec) {
        // Returns -1 for a spec outside this definition. An offset at or above the spec count
        // given at construction throws.
        return this.indices[spec.getOffset()];
    }

    /**
     * Gets the internal index of this definitions. This index is unique within
     * one profiling session and can be used to identify a definition.
     * 
     * @return the index
     */
    public int getDefinitionIndex() {
        return this.definitionIndex;
    }

    public void write(PacketResourceWriter out) throws IOException {
        out.initializePacket((short) 413);

        // The field order must match read.
        out.writeInt32(this.definitionIndex);
        out.writeInt32(this.specs.length);
        for (int i = 0; i < this.specs.length; ++i) {
                out.writeInt32(this.specs[i].getOffset());
        }
        
        out.finalizePacket();
    }
}
