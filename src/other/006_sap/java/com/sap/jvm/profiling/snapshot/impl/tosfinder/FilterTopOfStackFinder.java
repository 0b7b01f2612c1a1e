package com.sap.jvm.profiling.snapshot.impl.tosfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

public final class FilterTopOfStackFinder implements
        TopOfStackFinder
{
    private final MethodFilter filter;
    
    /**
     * Creates a top-of-stack-finder that works with the given filter.
     * @param filter The filter according to which the top of stack is fixed.
     */

    public FilterTopOfStackFinder(MethodFilter filter)
    {
        this.filter = filter;
    }

    /**
     * Scans downward from frame nrOfFrames - 1 and returns the first frame the filter does not
     * match; -1 if every frame matches or nrOfFrames is 0.
     */
    public int getTopIndex(StackFrames stack, int nrOfFrames)
    {
        for (int i = nrOfFrames - 1; i >= 0; i--) {
            if (!filter.matches(stack.getMethodLocation(i).getMethod())) {
                return i;
            }
        }
        
        return -1;
    }
}
