/*
 * Builds a per-invocation statistic for method calls whose named parameter takes one of the
 * requested values. The filter comes from the resource name: a parameter name plus the allowed
 * values. Entry events add each matching call's invocation distribution as its "other" value.
 * Sample events add their value to the total of every still-open matching call, and to its self
 * value when the sample is in the innermost open call's own method. The base class merges these
 * collectors and fills the statistic.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.impl.resource.MptIteratorAdaptor;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class MethodInvocationStatisticCreator<V extends Value<V>>
        extends SelfTotalAndOtherStatisticCreator<MethodInvocationId, V, InvocationDist> {

    @Override
    protected SelfTotalAndOtherValueStatisticCollector<MethodInvocationId, V, InvocationDist> getCollector(
            final ValueIterator<V> rawIt) throws IOException {
        // The resource name is read from the raw iterator before it is wrapped, because the filter
        // is parsed from its elements below.
        ResourceName name = rawIt.getResourceName();
        MptIteratorAdaptor<V> it = new MptIteratorAdaptor<V>(rawIt);
        // Keys are invocation ids. Entry events add distributions to "other", and sample events
        // add values to self and total.
        SelfTotalAndOtherValueStatisticCollector<MethodInvocationId, V, InvocationDist> collector = new SelfTotalAndOtherValueStatisticCollector<MethodInvocationId, V, InvocationDist>(
                it.getEmptyValue(), SimpleInvocationDist.EMPTY);

        String specName = null;
        Parameter[] filterParameters = null;
        // Scans backwards and stops at the last FilterByMethodParameter, so only value filters
        // after it count; of several, the nearest one wins. Example: [A, byParam "x", values v1,
        // values v2] assigns v2, then v1, then takes "x" and stops, leaving v1.
        ResourceNameElement[] elements = name.getElements();
        for (int i = elements.length - 1; i >= 0; --i) {
            if (elements[i] instanceof FilterByMethodParameter) {
                specName = ((FilterByMethodParameter)elements[i]).getMethodParameterName();
                break;
            }
            if (elements[i] instanceof FilterByParameterValues) {
                filterParameters = ((FilterByParameterValues)elements[i]).getValues();
            }
        }

        // Both must be found, because checkParameter dereferences them for every parameter.
        assert filterParameters != null;
        assert specName != null;

        while (it.next()) {
            // One match per parameter adds this call's distribution under its id, and also to the
            // overall figures with an empty value.
            if (it.isEntry()) {
                MethodParameterEntryEvent entry = it.getEntryEvent();
                MethodParameters params = entry.getParameters();
                for (int i = params.getNrOfParameters() - 1; i >= 0; --i) {
                    MethodParameterSpec spec = params.getSpec(i);
                    if (checkParameter(spec.getName(), params.getParameter(i), specName, filterParameters)) {
                        long entryId = entry.getId();
                        MethodInvocationId id = new MethodInvocationId(entryId);
                        SimpleInvocationDist dist = SimpleInvocationDist.getDist(entry);
                        collector.addOther(id, dist);
                        collector.add(it.getEmptyValue(), dist);
                    }
                }
            } else if (!it.isExit()) {

                ThreadInfo threadInfo = it.getThreadInfo();
                int entryEventTop = threadInfo.getEntryEventTop();
                // A top below zero means no call is open on this thread, so the sample is dropped
                // entirely, including from the overall total at the end of the branch.
                if (entryEventTop < 0) {
                    continue;
                }

                V value = it.getValue();

                MethodParameterEntryEvent[] entryStack = threadInfo.getEntryEvents();
                // go through all entry events without corresponding exit
                for (int i = entryEventTop; i >= 0; --i) {
                    // check whether the method parameter has same value as requested
                    MethodParameters parameters = entryStack[i].getParameters();
                    int nrOfParams = parameters.getNrOfParameters();
                    for (int j = 0; j < nrOfParams; ++j) {
                        if (checkParameter(parameters.getSpec(j).getName(), parameters.getParameter(j), specName,
                                filterParameters)) {
                            long entryId = entryStack[i].getId();
                            MethodInvocationId id = new MethodInvocationId(entryId);
                            collector.addTotal(id, value);
                            // Self is counted only for the innermost open call, and only if its
                            // method index equals that of the stack frame at the last index.
                            if (i == entryEventTop) {
                                StackFrames stack = it.getStack();
                                MethodObject methodObject = stack.getMethod(stack.getNrOfFrames() - 1);
                                if (parameters.getMethod().getIndex() == methodObject.getIndex()) {
                                    collector.addSelf(id, value);
                                }
                            }
                        }
                    }
                }
                // Every sample with at least one open call adds to the overall total, whether or
                // not any call matched.
                collector.add(value, SimpleInvocationDist.EMPTY);
            }

        }
        return collector;
    }

    /**
     * The name must match exactly, and then the parameter must equal one of the filter values. An
     * empty value array never matches.
     */
    private static boolean checkParameter(String specName, Parameter parameter, String filterSpecName,
            Parameter[] filterParameters) {
        if (!filterSpecName.equals(specName)) {
            return false;
        }
        for (int k = 0; k < filterParameters.length; ++k) {
            if (filterParameters[k].equals(parameter)) {
                return true;
            }
        }
        return false;
    }
}
