/*
 * Static facade: the class initializer loads the implementation by reflection once, and each
 * public static method forwards to that single delegate. Tokens are stored and looked up by
 * registry port and host name.
 */
package com.sap.jvm.monitor.remoteCluster;

import com.sap.jvm.tracing.Trace;

/**
 * Keeps the tokens that secure the connections to remote cluster servers (jvmmond), one for each
 * registry host and port. The work is done by the implementation class, which is loaded by name.
 */
public class SecureSocketFactoryProvider {

    /**
     * Fully qualified binary name, with $ for the nested class, as Class.forName needs it.
     */
    private static final String IMPLEMENTATION_CLASS =
            "com.sap.jvm.impl.monitor.remoteCluster.secure.SecureSocketFactoryProvider$SecureSocketFactoryProviderDelegateImpl";

    /**
     * Created once during class initialization, so the reflective load and any failure happen on
     * first use of the class; shared by all callers.
     */
    private static final SecureSocketFactoryProviderDelegate delegate = createDelegate();

    /** The implementation of the static methods below. */
    public interface SecureSocketFactoryProviderDelegate {
        String lookupToken(int regPort, String hostname);

        void registerToken(String token, int regPort, String hostname);

        String getTokenFromHexString(String hexString) throws IllegalArgumentException;
    }

    protected SecureSocketFactoryProvider() {
    }

    /**
     * @return the token registered for the registry at the given port of the given host, or null
     */
    public static String lookupToken(int regPort, String hostname) {
        return delegate.lookupToken(regPort, hostname);
    }

    /**
     * Registers the token for the registry at the given port of the given host.
     */
    public static void registerToken(String token, int regPort, String hostname) {
        delegate.registerToken(token, regPort, hostname);
    }

    /**
     * @return the token whose characters are given as four hex digits each
     * @throws IllegalArgumentException if the string is no such representation
     */
    public static String getTokenFromHexString(String hexString) throws IllegalArgumentException {
        return delegate.getTokenFromHexString(hexString);
    }

    /**
     * Needs an accessible no-argument constructor on the implementation; a ClassCastException from
     * the cast is not caught if the class does not implement the delegate interface.
     */
    private static SecureSocketFactoryProviderDelegate createDelegate() {
        try {
            return (SecureSocketFactoryProviderDelegate) Class.forName(IMPLEMENTATION_CLASS)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflective failures, such as a missing class, are traced and yield null instead of
            // aborting class initialization.
            Trace.get(SecureSocketFactoryProvider.class).error(e, "Cannot create the implementation class");
            return null;
        }
    }
}
