/*
 * Holds static helpers for the method parameter statistic controllers. One pair fetches the
 * parameter-values statistic controller below a snapshot or base name and records it under a
 * parent controller. Another pair maps a spec name to a RequestedMethodParameter by searching a
 * spec list and copying the matching spec's fields.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class MethodParameterStatisticUtils {

    public static ParameterValuesStatisticControllerImpl getParameterValuesStatistic(MethodParameterSnapshot snapshot, ResourceController<?> parent) 
            throws IOException {
        // Checked only with assertions enabled; otherwise a null snapshot fails with a
        // NullPointerException on asResourceName.
        assert snapshot != null;
        return getParameterValuesStatistic(snapshot.asResourceName(), parent);
    }	
    
    public static ParameterValuesStatisticControllerImpl getParameterValuesStatistic(ResourceName baseName, 
            ResourceController<?> parent) throws IOException {
        // The controller is named by the base name plus a create-parameter-values element. After
        // it is resolved, setParent records it under the parent controller's name, and the
        // progress reporter is finished.
        ResourceName name = baseName.addElement(new Elements.CreateParameterValuesStatisticController());
        ResourceManager resourceManager = name.getResourceManager();
        ProgressReporter progressReporter = new ProgressReporter();
        ParameterValuesStatisticControllerImpl retValue = 
            (ParameterValuesStatisticControllerImpl) resourceManager.get(name, progressReporter);
        resourceManager.setParent(parent.getResourceName(), name);
        progressReporter.finish();
        
        return retValue;
    }
    
    /**
     * Linear search in list order; the first spec whose name equals filterName is used. For
     * example, with specs named a, b, a and filterName a, the first a is returned; with no match,
     * or a null filterName, the result is null.
     */
    public static RequestedMethodParameter getRequestedMethodParameter(String filterName, List<MethodParameterSpec> specs) {
        Iterator<MethodParameterSpec> specIterator = specs.iterator();
        while (specIterator.hasNext()) {
            MethodParameterSpec spec = specIterator.next();
            if (spec.getName().equals(filterName)) {
                return createRequestedMethodParameter(spec);
            }
        }
        return null;
    }

    /**
     * Copies name, description, method, index, include type and modifiers in constructor order.
     */
    public static RequestedMethodParameter createRequestedMethodParameter(final MethodParameterSpec spec) {
        return new RequestedMethodParameter(spec.getName(),
                                             spec.getDescription(),
                                             spec.getMethod(),
                                             spec.getIndex(),
                                             spec.getIncludeType(),
                                             spec.getModifiers());
    }
    
}
