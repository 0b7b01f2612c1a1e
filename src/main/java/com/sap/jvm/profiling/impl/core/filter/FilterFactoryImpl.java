/*
 * Groups a list of method parameter specifications by name into one MethodParameterFilterImpl per
 * distinct name. A HashMap keyed by name collects the filters, and each spec is appended to its
 * filter through addSpecification. The map's values are then copied into an array.
 */
package com.sap.jvm.profiling.impl.core.filter;

import com.sap.jvm.profiling.core.filter.FilterFactory;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A factory to create all filters.
 */
public final class FilterFactoryImpl implements FilterFactory {

    @Override
    public MethodParameterFilterImpl[] createMethodParameterFilter( final List<MethodParameterSpec> specs ) {
        // Keyed by spec name, so every spec with the same name ends up in one filter.
        final Map<String, MethodParameterFilterImpl> createdFilters = new HashMap<String, MethodParameterFilterImpl>();
        
        for( Iterator<MethodParameterSpec> it = specs.iterator(); it.hasNext(); ) {
            MethodParameterSpec spec = it.next();
            // The first spec with a name creates its filter, and later ones reuse it: specs named
            // A, B, A give two filters, with A holding two specs.
            MethodParameterFilterImpl filter = createdFilters.get(spec.getName());
            if( filter == null ) {
                filter = new MethodParameterFilterImpl(spec.getName());
                createdFilters.put(filter.getName(), filter);
            }
            // The cast throws ClassCastException if a spec is not a MethodParameterSpecImpl.
            filter.addSpecification((MethodParameterSpecImpl)spec);
        }
        
        // The array order follows HashMap iteration, not input order; an empty list gives an empty
        // array.
        final MethodParameterFilterImpl retValue[] = new MethodParameterFilterImpl[createdFilters.size()];
        int i = 0;
        for( Iterator<MethodParameterFilterImpl> it = createdFilters.values().iterator(); it.hasNext(); ) {
            retValue[i++] = it.next();
        }
        
        return retValue;
    }
}
