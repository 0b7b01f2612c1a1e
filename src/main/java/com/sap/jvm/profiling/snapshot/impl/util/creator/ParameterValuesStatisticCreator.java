/*
 * Builds a statistic keyed by the value of one method parameter, chosen by the last
 * FilterByMethodParameter element of the resource name. Entry events add their invocation
 * distribution under each matching parameter value. Other non-exit events charge their value as
 * total to every distinct matching value on the thread's entry-event stack. They charge it as self
 * to the topmost entry's values when that entry's method is the frame at the stack's last index. A
 * sorter then moves error-typed entries to the front.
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
import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.resource.MptIteratorAdaptor;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.EntrySorter;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.util.HashSet;

public class ParameterValuesStatisticCreator<V extends Value<V>> extends SelfTotalAndOtherStatisticCreator<Parameter, V, InvocationDist> {
    /**
     * Consumes the whole iterator in one pass and returns the filled collector, which starts from
     * the iterator's empty value and an empty distribution.
     */
    @Override
    protected SelfTotalAndOtherValueStatisticCollector<Parameter, V, InvocationDist> getCollector(ValueIterator<V> rawIt) throws IOException {
        ResourceName name = rawIt.getResourceName();
        MptIteratorAdaptor<V> it = new MptIteratorAdaptor<V>(rawIt);
        SelfTotalAndOtherValueStatisticCollector<Parameter, V, InvocationDist> collector = new SelfTotalAndOtherValueStatisticCollector<Parameter, V, InvocationDist>(it.getEmptyValue(), SimpleInvocationDist.EMPTY);
        HashSet<Parameter> seenValues = new HashSet<Parameter>();
        String specName = null;
        ResourceNameElement[] elements = name.getElements();
        // Scans from the end, so when several elements filter by a parameter, the last one decides
        // the name.
        for (int i = elements.length-1; i>=0; i--) {
            if (elements[i] instanceof FilterByMethodParameter) {
                specName = ((FilterByMethodParameter)elements[i]).getMethodParameterName();
                break;
            }
        }
        // The loop below calls specName.equals, so a resource name without a
        // FilterByMethodParameter element cannot be handled.
        assert(specName != null);
        while (it.next()) {
            if (it.isEntry()) {
                MethodParameterEntryEvent entry = it.getEntryEvent();
                MethodParameters params = entry.getParameters();
                // A parameter name that matches at more than one position is counted once per
                // position. Each match also adds an empty value with the distribution to the
                // overall figures.
                for (int i = params.getNrOfParameters()-1; i >= 0; i--) {
                    MethodParameterSpec spec = params.getSpec(i);
                    if (specName.equals(spec.getName())) {
                        SimpleInvocationDist dist = SimpleInvocationDist.getDist(entry);
                        collector.addOther(params.getParameter(i), dist);
                        collector.add(it.getEmptyValue(), dist);
                    }
                }
            } else if (!it.isExit()) {
                ThreadInfo threadInfo = it.getThreadInfo();
                int entryEventTop = threadInfo.getEntryEventTop();
                // A negative top means no entry events are recorded on this thread. The continue
                // also skips the overall add at the end of this branch, so such an event is
                // counted nowhere.
                if (entryEventTop < 0) {
                    continue;
                }
                V value = it.getValue();
                MethodParameterEntryEvent[] entryStack = threadInfo.getEntryEvents();
                // Walks from the innermost recorded entry to the outermost. seenValues makes a
                // value that occurs in several frames, for example in recursion, receive the
                // event's value as total only once.
                for (int i = entryEventTop; i >= 0; i--) {
                    MethodParameters parameters = entryStack[i].getParameters();
                    int nrOfParams = parameters.getNrOfParameters();
                    for (int j = 0; j < nrOfParams; j++) {
                        MethodParameterSpec spec = parameters.getSpec(j);
                        Parameter param = parameters.getParameter(j);
                            if (specName.equals(spec.getName())) {
                                if (seenValues.add(param)) {
                                    collector.addTotal(param, value);
                                }
                            // Self is charged only for the topmost entry, and only when its method
                            // index equals that of the frame at index getNrOfFrames()-1.
                            if (i == entryEventTop) {
                                StackFrames stack = it.getStack();
                                MethodObject methodObject = stack.getMethod(stack.getNrOfFrames()-1);
                                if (parameters.getMethod().getIndex() == methodObject.getIndex()) {
                                    collector.addSelf(param, value);
                                }
                            }
                        }
                    }
                }
                collector.add(it.getValue(), SimpleInvocationDist.EMPTY);
                // Cleared after each event, so the once-only total rule applies within one event
                // and not across events.
                seenValues.clear();
            }
        }
        // moves entries with error-typed parameters to the front
        collector.setSorter(new EntrySorter<Parameter>() {
            public void sort(EntryHashSet.Entry<Parameter>[] entries) {
                // Swaps each error-typed entry to insertPos, which keeps their order but not the
                // order of the others: [a, E1, b, E2] becomes [E1, a, b, E2] and then [E1, E2, b,
                // a].
                int insertPos = 0;
                for (int i = 0; i<entries.length;i++) {
                    if (entries[i].getKey().isErrorType()) {
                        EntryHashSet.Entry<Parameter> old = entries[insertPos];
                        entries[insertPos] = entries[i];
                        entries[i] = old;
                        insertPos++;
                    }
                }
            }
            
        });
        
        
        return collector;
    }
}
