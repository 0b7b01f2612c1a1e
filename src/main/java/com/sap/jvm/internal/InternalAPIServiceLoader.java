package com.sap.jvm.internal;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * Works like ServiceLoader, but loads the service and fetches the
 * first provider inside privileged calls.
 */
public class InternalAPIServiceLoader<S>
{
    protected ServiceLoader<S> serviceLoader;
    protected InternalAPIServiceLoader(ServiceLoader<S> sl)
    {
        serviceLoader = sl;
    }

    /**
     * Same as sl = ServiceLoader.load(service), run in a privileged call.
     */
    public static <S> InternalAPIServiceLoader<S> load(Class<S> service)
    {
        // The cast picks the PrivilegedAction overload; without it the lambda also fits
        // PrivilegedExceptionAction and the call is ambiguous.
        ServiceLoader<S> sl = AccessController.doPrivileged((PrivilegedAction<ServiceLoader<S>>)
                (() -> ServiceLoader.load(service)));
        return new InternalAPIServiceLoader<S>(sl);
    }

    /**
     * Returns the first item of the iterator, fetching it in a privileged
     * call so that iterator.next() runs with elevated rights.
     */
    public Optional<S> findFirst()
    {
        Iterator<S> iterator = serviceLoader.iterator();
        // Only next() runs privileged; hasNext() runs with the caller's rights.
        if (iterator.hasNext())
        {
            // Only the first provider is ever returned; any further providers are ignored.
            return AccessController.doPrivileged((PrivilegedAction<Optional<S>>)
                (() -> Optional.of(iterator.next())));
        }
        else
        {
            return Optional.empty();
        }
    }
}
