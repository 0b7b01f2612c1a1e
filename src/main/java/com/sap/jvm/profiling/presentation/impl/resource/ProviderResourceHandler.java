/*
 * Creates resources of one ProviderResource subclass by reflection, for resource names whose last
 * element has a given type. The constructor to call is looked up once, taking either a
 * ResourceName alone or a ResourceName plus a ProgressReporter. create passes the matching
 * arguments. read and write exchange only a version marker, so a resource is rebuilt from its name
 * on every read, and none of its state is stored.
 */
package com.sap.jvm.profiling.presentation.impl.resource;

import com.sap.jvm.profiling.presentation.typed.ProviderResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.AccessibleObjectWrapper;
import com.sap.jvm.profiling.util.CtorWrapper;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;

public class ProviderResourceHandler implements ResourceHandler
{
    /**
     * The element type a name must end with for this handler to accept it.
     */
    private final ResourceNameElement element;
    private final CtorWrapper constructor;
    /**
     * Chooses both the constructor signature looked up here and the argument array passed in
     * create; the two must stay in step.
     */
    private final boolean ctorHasReporterArg;

    /**
     * Makes the looked-up constructors and methods accessible before they are called.
     */
    protected static final AccessibleObjectWrapper.SetAccessibleHook setAccessibleHook = (AccessibleObject accessibleObject) -> {
        // Only objects that are not yet accessible are changed; accessible ones are left as they
        // are.
        if (!accessibleObject.isAccessible()) {
            accessibleObject.setAccessible(true);
        }
    };

    public ProviderResourceHandler(ResourceNameElement element, Class<? extends ProviderResource> resource)
    {
        this(resource, element, false);
    }

    public ProviderResourceHandler(Class<? extends ProviderResource> resource, ResourceNameElement element,
        boolean ctorHasProgressReporter)
    {
        super();
        this.element = element;
        this.ctorHasReporterArg = ctorHasProgressReporter;
        // The lookup happens in the constructor, so the resource class must declare a constructor
        // with exactly these parameter types.
        if (this.ctorHasReporterArg)
        {
            this.constructor = new CtorWrapper((Class) resource, setAccessibleHook, new Class<?>[] {ResourceName.class, ProgressReporter.class});
        }
        else
        {
            this.constructor = new CtorWrapper((Class) resource, setAccessibleHook, new Class<?>[] {ResourceName.class});
        }
    }

    public boolean canHandle(ResourceName name)
    {
        return name.endsWithType(this.element);
    }

    public Resource create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        if (this.ctorHasReporterArg)
        {
            // Argument order matches the lookup signature: name first, then reporter.
            return (Resource)this.constructor.newInstanceWithIOException(new Object[] {name, reporter});
        }
        else
        {
            return (Resource)this.constructor.newInstanceWithIOException(new Object[] {name});
        }
    }

    public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException
    {
        // Consumes the version written by write (0); the stream carries nothing else, so the
        // resource is rebuilt only from its name.
        reader.readVersion(0, 0);
        return create(name, reporter);
    }

    public void write(ResourceName name, Resource object, ResourceWriter writer, ProgressReporter reporter)
        throws IOException
    {
        // Only the version is written; none of the resource's state is saved.
        writer.writeVersion(0);
    }

    public long calculateWriteWork(ResourceName name, Resource resource)
    {
        // Reported as zero because writing stores nothing beyond the version.
        return 0L;
    }
}
