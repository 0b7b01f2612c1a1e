/*
 * Writes an error trace for a statistic that could not be built, listing each resource name
 * element on its own numbered line and passing the throwable to Trace.error.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.tracing.Trace;

public class CreatorUtils {
    public static void traceCreationError(ResourceName name, Throwable t) {
        StringBuilder resourceName = new StringBuilder();
        for(int i=0;i<name.getNrOfElements();i++) {
            // Five spaces are prepended so that the last five characters hold the number; for i =
            // 11 this yields "   12".
            final String nr = ("     " + (i+1));
            // right-align the element number in a field of five characters
            resourceName.append(nr.substring(nr.length() - 5));
            resourceName.append(" : ");
            resourceName.append(name.getElements()[i].toString());
            resourceName.append("\n");
        }
        Trace.error("Getting the statistic failed for resource\n%s", t, new Object[]{resourceName});
    }
    
}
