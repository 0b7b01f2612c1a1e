/*
 * Holds a filter name and the list of method parameter specifications added for that name.
 * addSpecification admits only non-null specs whose name equals the filter name, so every stored
 * spec shares that name.
 */
package com.sap.jvm.profiling.impl.core.filter;

import com.sap.jvm.profiling.core.filter.MethodParameterFilter;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A method parameter filter which contains a filter name and a list of multiple specification.
 */
public final class MethodParameterFilterImpl implements MethodParameterFilter {

    /**
     * Compared with each spec's name in addSpecification, so it must be non-null before any spec
     * is added.
     */
    private String filterName;
    /**
     * Keeps specs in insertion order and accepts duplicates.
     */
    private List<MethodParameterSpecImpl> paramSpecs;
    
    /**
     * Constructor for a method parameter filter.
     * 
     * @param name a non-<code>null</code> filter name
     */
    public MethodParameterFilterImpl( final String name ) {
        // The name is stored without a check; a null name makes addSpecification throw a
        // NullPointerException on equals.
        this.filterName = name;
        this.paramSpecs = new ArrayList<MethodParameterSpecImpl>();
    }
    
    @Override
    public String getName() {
        return this.filterName;
    }

    @Override
    public boolean matches( final MethodObject methodObject ) {
        return false;
    }

    /**
     * Add a method parameter specification to this filter.
     * 
     * @param spec a {@link MethodParameterSpecImpl}
     * @throws NullPointerException if the given specification is <code>null</code> 
     * @throws IllegalArgumentException if the given specification name does not match the filter name
     */
    public void addSpecification( final MethodParameterSpecImpl spec ) {
        // Checked before spec.getName() is called, so a null spec fails with this explicit
        // message.
        if( spec == null ) {
            throw new NullPointerException("The parameter \"spec\" is null.");
        }
        // A case-sensitive exact comparison; FilterFactoryImpl always passes it, because it groups
        // specs by this same name.
        if( !this.filterName.equals(spec.getName()) ) {
            throw new IllegalArgumentException("The specification name does not match the filter name.");
        }
        
        // Nothing rejects a spec that was already added, so the same spec can appear more than
        // once.
        this.paramSpecs.add(spec);
    }
}
