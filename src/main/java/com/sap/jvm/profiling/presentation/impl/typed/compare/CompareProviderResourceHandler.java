/*
 * Reads and writes a ProviderResource subclass through reflection. The constructor looks up a
 * write(ResourceWriter, ProgressReporter) method and a (ResourceReader, ResourceName,
 * ProgressReporter) constructor on the given class, and read and write only delegate to them.
 */
package com.sap.jvm.profiling.presentation.impl.typed.compare;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandler;
import com.sap.jvm.profiling.presentation.typed.ProviderResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.CtorWrapper;
import com.sap.jvm.profiling.util.MethodWrapper;

import java.io.IOException;

public class CompareProviderResourceHandler extends ProviderResourceHandler {
    private final CtorWrapper readMethod;
    private final MethodWrapper writeMethod;
    
    public CompareProviderResourceHandler(Class<? extends ProviderResource> resource, ResourceNameElement element) {
        super(resource, element, true);
        // The resource class must declare write with exactly these two parameter types, in this
        // order, or the lookup cannot match it.
        writeMethod = new MethodWrapper(resource, "write", setAccessibleHook, new Class[]{ResourceWriter.class, ProgressReporter.class});
        readMethod = new CtorWrapper(resource, setAccessibleHook, new Class[]{ResourceReader.class, ResourceName.class, ProgressReporter.class});
    }

    @Override
    public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
        // The argument order follows the looked-up constructor (reader, name, reporter), not the
        // order of this method's parameters.
        return (Resource) readMethod.newInstanceWithIOException(new Object[]{reader, name, reporter});
        
    }

    @Override
    public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // The resource itself is the call target, and the name is not passed on.
        writeMethod.invokeWithIOException(resource, new Object[]{writer, reporter});
    }
    
}
