/*
 * Wraps a ServiceLoader so that creating it and fetching its first provider both run inside
 * AccessController.doPrivileged. Callers call load with a service interface such as
 * DebuggingBackendService, then call findFirst to get the first provider found, or an empty
 * Optional if there is none.
 */
package com.sap.jvm.inspector.debugging;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * A wrapper around ServiceLoader that uses AccessController.doPrivileged 
 * to ensure appropriate privileges at runtime.
 */
public class DebuggingBackendServiceLoader<S> {
	protected ServiceLoader<S> serviceLoader;
	
	protected DebuggingBackendServiceLoader(ServiceLoader<S> sl) {
		serviceLoader = sl;
	}
	
	public static <S> DebuggingBackendServiceLoader<S> load(Class<S> service) {
		ServiceLoader<S> sl = AccessController.doPrivileged((PrivilegedAction<ServiceLoader<S>>)() -> 
				ServiceLoader.load(service));
		return new DebuggingBackendServiceLoader<S>(sl);
	}
	
	public Optional<S> findFirst() {
		Iterator<S> iterator = serviceLoader.iterator();
		if(iterator.hasNext()) {
			// Only the first provider the iterator yields is returned, and any further providers
			// are ignored.
			return AccessController.doPrivileged((PrivilegedAction<Optional<S>>)() -> Optional.of(iterator.next()));
		}
		return Optional.empty();
	}
}
