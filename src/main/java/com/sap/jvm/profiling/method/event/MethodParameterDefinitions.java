package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * A class to manage all specs and definitions.
 */
final public class MethodParameterDefinitions {
    /**
     * List position is the lookup key. MethodParametersDefinition.read resolves each spec offset
     * through getSpec, and getDefinition relies on definition index equal to list position.
     */
    private final ArrayList<MethodParameterSpecImpl>     specs       = new ArrayList<MethodParameterSpecImpl>();
    private final ArrayList<MethodParametersDefinition>  definitions = new ArrayList<MethodParametersDefinition>();

    
    /**
     * Adds all new specs passed.
     * 
     * @param specsToAdd
     */
    public void addSpecs(List<MethodParameterSpecImpl> specsToAdd) {
        // Appends in the given order and does not check for duplicates. Earlier specs keep their
        // positions.
        this.specs.addAll(specsToAdd);
    }
    
    /**
     * Gets the number of all {@link MethodParameterSpecImpl} known.
     * 
     * @return the number of all known specs
     */
    public int getNrOfSpecs() {
        return this.specs.size();
    }

    /**
     * Gets the {@link MethodParameterSpecImpl} at the specified index.
     * 
     * @param index
     *            the index
     * @return the respective spec
     */
    public MethodParameterSpecImpl getSpec(int index) {
        return this.specs.get(index);
    }
    
    /**
     * Gets the {@link MethodParametersDefinition} at the specified index.
     * 
     * @param index
     *            the index
     * @return the respective definition
     */
    public MethodParametersDefinition getDefinition(int index) {
        return this.definitions.get(index);
    }

    /**
     * Adds the definition to the list of all available definitions.
     * 
     * @param index
     * @param def
     */
    public void addDefinition(int index, MethodParametersDefinition def) {
        // Definitions must arrive in index order so that list position equals index. Only the
        // assert checks this; without -ea the index argument is ignored.
        assert (this.definitions.size() == index);
        
        this.definitions.add(def);
    }
    
    /**
     * Gets the number of all {@link MethodParametersDefinition} known.
     * 
     * @return the number of all known definitions
     */
    public int getNrOfDefinitions() {
        return this.definitions.size();
    }

    /**
     * All specs are written before any definition, because reading a definition looks up its spec
     * offsets in the specs already read.
     */
    public void write(PacketResourceWriter out) throws IOException {
        for (MethodParameterSpecImpl spec : this.specs) {
            spec.write(out);
        }
        for (MethodParametersDefinition def : this.definitions) {
            def.write(out);
        }
    }
}
