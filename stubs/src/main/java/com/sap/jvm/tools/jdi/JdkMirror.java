/*
 * Stand-in for the vendor's JDWP implementation of com.sap.jvm.jdi (com.sap.jvm.tools.jdi), whose
 * sources are not in this tree: it hands on to the JDK's jdk.jdi (com.sun.jdi). Each com.sun.jdi
 * mirror is seen through one proxy per mirror type that implements the com.sap.jvm.jdi interfaces
 * of the same names. A call goes to the com.sun.jdi member of the same name and descriptor, with
 * mirrors unwrapped on the way in, wrapped on the way out, and com.sun.jdi exceptions turned into
 * their com.sap.jvm.jdi counterparts. The members that only the vendor's JDI has are answered here.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.InternalException;
import com.sap.jvm.jdi.InvocationException;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.VirtualMachine;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** One wrapped com.sun.jdi mirror: the handler behind its com.sap.jvm.jdi proxy. */
final class JdkMirror implements InvocationHandler {
    private static final String OWN = "com.sap.jvm.jdi.";
    private static final String JDK_JDI = "com.sun.jdi.";
    private static final Map<Class<?>, Class<?>[]> INTERFACES = new ConcurrentHashMap<>();
    private static final Map<Method, Method> TARGETS = new ConcurrentHashMap<>();

    /** What the vendor's VM keeps besides the JDWP state, and the one wrapper per mirror. */
    private static final class Session {
        private final Map<Object, WeakReference<Object>> wrappers = new WeakHashMap<>();
        private final Map<Object, Long> methodIds = new ConcurrentHashMap<>();
        private final AtomicLong nextMethodId = new AtomicLong();
        private volatile Object traceContext;
        private Object vm; // the VM's wrapper stays while the session lives
    }

    private final Object target;
    private final Session session;
    /** ThreadReference only: the tracker the backend sets for the thread's next step. */
    private volatile StackTracker stackTracker;

    private JdkMirror(Object target, Session session) {
        this.target = target;
        this.session = session;
    }

    /** The com.sap.jvm.jdi view of a VM that the JDK's JDI has connected to. */
    static VirtualMachine wrap(com.sun.jdi.VirtualMachine vm) {
        Session session = new Session();
        session.vm = wrap(vm, session);
        return (VirtualMachine) session.vm;
    }

    private static Object wrap(Object o, Session session) {
        if (o == null) {
            return null;
        }
        Class<?>[] interfaces = INTERFACES.computeIfAbsent(o.getClass(), JdkMirror::ownInterfaces);
        if (interfaces.length > 0) {
            synchronized (session.wrappers) {
                WeakReference<Object> ref = session.wrappers.get(o);
                Object wrapper = ref == null ? null : ref.get();
                if (wrapper == null) {
                    wrapper = Proxy.newProxyInstance(JdkMirror.class.getClassLoader(), interfaces,
                        new JdkMirror(o, session));
                    session.wrappers.put(o, new WeakReference<>(wrapper));
                }
                return wrapper;
            }
        }
        if (o instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object e : (List<?>) o) {
                result.add(wrap(e, session));
            }
            return result;
        }
        if (o instanceof Map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                result.put(wrap(e.getKey(), session), wrap(e.getValue(), session));
            }
            return result;
        }
        return o;
    }

    private static Object unwrap(Object o) {
        if (o != null && Proxy.isProxyClass(o.getClass())
            && Proxy.getInvocationHandler(o) instanceof JdkMirror) {
            return ((JdkMirror) Proxy.getInvocationHandler(o)).target;
        }
        if (o instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object e : (List<?>) o) {
                result.add(unwrap(e));
            }
            return result;
        }
        if (o instanceof Map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                result.put(unwrap(e.getKey()), unwrap(e.getValue()));
            }
            return result;
        }
        return o;
    }

    /** The com.sap.jvm.jdi interfaces named like the com.sun.jdi ones that the class implements. */
    private static Class<?>[] ownInterfaces(Class<?> c) {
        Set<Class<?>> result = new LinkedHashSet<>();
        List<Class<?>> todo = new ArrayList<>();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            todo.add(k);
        }
        while (!todo.isEmpty()) {
            Class<?> k = todo.remove(todo.size() - 1);
            for (Class<?> i : k.getInterfaces()) {
                todo.add(i);
                Class<?> own = counterpart(i, JDK_JDI, OWN);
                if (own != null) {
                    result.add(own);
                }
            }
        }
        // the most specific ones: a proxy's interfaces need not repeat a supertype
        return result.stream()
            .filter(i -> result.stream().noneMatch(j -> j != i && i.isAssignableFrom(j)))
            .toArray(Class<?>[]::new);
    }

    private static Class<?> counterpart(Class<?> c, String from, String to) {
        if (!c.getName().startsWith(from)) {
            return null;
        }
        try {
            return Class.forName(to + c.getName().substring(from.length()), false,
                JdkMirror.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The com.sun.jdi member of the same name and descriptor as a com.sap.jvm.jdi member. */
    private static Method target(Method m) {
        return TARGETS.computeIfAbsent(m, k -> {
            Class<?> owner = counterpart(k.getDeclaringClass(), OWN, JDK_JDI);
            if (owner == null) {
                return k; // Object, Comparable, Set, Iterator: the mirror implements them itself
            }
            Class<?>[] types = k.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                Class<?> jdk = counterpart(types[i], OWN, JDK_JDI);
                types[i] = jdk != null ? jdk : types[i];
            }
            try {
                return owner.getMethod(k.getName(), types);
            } catch (NoSuchMethodException e) {
                throw new UnsupportedOperationException(k + " is not available", e);
            }
        });
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object[] jdkArgs = args == null ? new Object[0] : args.clone();
        for (int i = 0; i < jdkArgs.length; i++) {
            jdkArgs[i] = unwrap(jdkArgs[i]);
        }
        try {
            if (method.getDeclaringClass().getName().startsWith(OWN)) {
                switch (method.getName()) {
                    case "getTraceContext":
                        return session.traceContext;
                    case "setTraceContext":
                        session.traceContext = args[0];
                        return null;
                    case "canUseSapExtensions":
                        return false;
                    case "setConstantPoolMappingCreator":
                        return null; // the JDK's JDI maps no constant pool names: nothing to hand on
                    case "setStackTracker":
                        stackTracker = (StackTracker) args[0];
                        return null;
                    case "getStackTracker":
                        return stackTracker;
                    case "hasTopNativeFrame":
                        return ((com.sun.jdi.ThreadReference) target).frame(0).location().method()
                            .isNative();
                    case "getMethodId":
                        return session.methodIds.computeIfAbsent(target,
                            k -> session.nextMethodId.incrementAndGet());
                    case "getRawExceptionTable":
                        return new int[0]; // not available from com.sun.jdi: no exception table
                    case "getRawVariableTable":
                        return new Object[0]; // not available: no raw local variable table
                    case "getLength":
                        return ((com.sun.jdi.StringReference) target).value().length();
                    case "substring":
                        return ((com.sun.jdi.StringReference) target).value()
                            .substring((Integer) args[0], (Integer) args[1]);
                    case "getStackValue":
                    case "getStackValues":
                        throw new UnsupportedOperationException(
                            "Operand stack values are not available without the vendor extensions");
                    default:
                        break;
                }
            }
            return wrap(target(method).invoke(target, jdkArgs), session);
        } catch (InvocationTargetException e) {
            throw translate(e.getCause());
        } catch (Exception e) {
            throw translate(e);
        }
    }

    /** The com.sap.jvm.jdi exception that stands for a com.sun.jdi one; others pass unchanged. */
    private Throwable translate(Throwable t) {
        Throwable result;
        if (t instanceof com.sun.jdi.InvocationException) {
            result = new InvocationException(
                (ObjectReference) wrap(((com.sun.jdi.InvocationException) t).exception(), session));
        } else if (t instanceof com.sun.jdi.ClassNotLoadedException) {
            result = new ClassNotLoadedException(
                ((com.sun.jdi.ClassNotLoadedException) t).className(), t.getMessage());
        } else if (t instanceof com.sun.jdi.InternalException) {
            result = new InternalException(t.getMessage(),
                ((com.sun.jdi.InternalException) t).errorCode());
        } else {
            Class<?> own = counterpart(t.getClass(), JDK_JDI, OWN);
            try {
                result = own == null ? t
                    : (Throwable) own.getConstructor(String.class).newInstance(t.getMessage());
            } catch (ReflectiveOperationException e) {
                result = t;
            }
        }
        if (result != t) {
            result.initCause(t);
        }
        return result;
    }
}
