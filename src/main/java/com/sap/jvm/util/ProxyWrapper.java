package com.sap.jvm.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;

/**
 *
 * Helper class that takes an object of a known or unknown interface and wraps it within
 * a dynamic proxy object, that implements at least all its directly or indirectly
 * implemented interfaces. 
 */
public class ProxyWrapper {

    public interface Wrapper extends InvocationHandler {
        /**
         * Decides how a call on the proxy is dispatched
         * @param method The method in question
         * @return <b>True</b> if the method shall be invoked directly on the wrapped object, <b>False</b> if it shall be passed to this wrapper
         */
        boolean shouldHandle(Method method);
    }
    
    /**
     * Walks the class, all superclasses and all super-interfaces, keeping only the interfaces. The
     * set drops duplicates reached by more than one path. If toWrap implements no interface, the
     * proxy implements none. The proxy uses toWrap's class loader, so the interfaces must be
     * visible from it.
     */
    public static Object create(final Object toWrap, final Wrapper wrapper) {    
        HashSet interfaces = new HashSet();
        HashSet toCheck = new HashSet();
        toCheck.add(toWrap.getClass());
        while (!toCheck.isEmpty()) {
            Class first = (Class) toCheck.iterator().next();
            toCheck.remove(first);
            if (first.isInterface()) {
                interfaces.add(first);
            }
            Class[] declaredInterfaces = first.getInterfaces();
            for (int i = 0; i < declaredInterfaces.length; i++) {
                toCheck.add(declaredInterfaces[i]);
            }
            if (first.getSuperclass() != null) {
                toCheck.add(first.getSuperclass());
            }
        }
        return Proxy.newProxyInstance(toWrap.getClass().getClassLoader(), (Class[]) interfaces.toArray(new Class[0]),
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The wrapper receives toWrap, not the proxy, as the first argument of
                        // invoke.
                        if (wrapper.shouldHandle(method)) {
                            try {
                                return method.invoke(toWrap, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                        return wrapper.invoke(toWrap, method, args);
                    }
        });
    }    
}
