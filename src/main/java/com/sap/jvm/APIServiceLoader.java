/*
 * Finds a service provider through ServiceLoader, creating the loader and each provider inside
 * privileged actions; findFirst yields the first provider that loads without a
 * ServiceConfigurationError, or an empty Optional.
 */
package com.sap.jvm;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Optional;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

public class APIServiceLoader<S> {

    protected ServiceLoader<S> serviceLoader;

    protected APIServiceLoader(final ServiceLoader<S> sl) {
        this.serviceLoader = sl;
    }

    public static <S> APIServiceLoader<S> load(Class<S> service) {
        ServiceLoader<S> sl =
                AccessController.doPrivileged(
                        (PrivilegedAction<ServiceLoader<S>>) () -> ServiceLoader.load(service));
        return new APIServiceLoader<S>(sl);
    }

    public Optional<S> findFirst() {
        // Each next() call creates a provider; one that fails with ServiceConfigurationError is
        // skipped and the loop tries the following one.
        for (Iterator<S> iterator = serviceLoader.iterator(); iterator.hasNext();) {
            try {
                return AccessController.doPrivileged(
                    (PrivilegedAction<Optional<S>>) () -> Optional.of(iterator.next()));
            } catch (ServiceConfigurationError sce) {
                // just skip this
            }
        }
        // Reached when no provider is registered or every one failed; APIFactory then keeps null.
        return Optional.empty();
    }
}
