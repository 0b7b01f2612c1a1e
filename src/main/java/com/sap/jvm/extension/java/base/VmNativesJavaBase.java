/*
 * Bridges Java code to native VM services: most members are native declarations, and the Java
 * methods shape their arguments or results around them. Assertion and internal errors are turned
 * into one-line messages naming the error and its top stack frame before being handed to native
 * logging. removeNativeStackTrace walks a cause chain and calls the native stripper on each link,
 * and createExceptionTextWithPath builds an error text that adds the working directory, plus
 * user.dir when the two differ.
 */
package com.sap.jvm.extension.java.base;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Container for native methods
 */
public class VmNativesJavaBase {

    public static native boolean enqueueErrorQueue(Throwable t);
    public static native Object getExtendedExceptionInformation(Throwable throwable);

    /**
     * Retrieves the current working directory.
     * @return The current working directory or "&lt;unknown&gt;" if the current working directory could not be queried.
     */
    public static String getCurrentWorkingDirectory() {
        final String result = getCurrentWorkingDirectory0();
        return result == null ? "<unknown>" : result;
    }

    private static native String getCurrentWorkingDirectory0();
    
    public static native long[] getProcessGroupMembers(long tid);

    public static native void setWorkspaceUrl(String workspaceUrl);
    
    public static native String getValueOfXXOption(String name);
    
    /**
     * stackTrace must be non-null since its length is read; only the top frame is reported, e.g.
     * assertion "x > 0" with top frame Foo.bar(Foo.java:10) logs "\"x > 0\" in
     * Foo.bar(Foo.java:10)".
     */
    public static void logAssertionError(String assertion, StackTraceElement[] stackTrace) {
        if(assertion == null) {
            if(stackTrace.length > 0) {
                logAssertionErrorImpl("Assertion in " + stackTrace[0]);
            } else {
                logAssertionErrorImpl("Assertion without stack");
            }
        } else {
            if(stackTrace.length > 0) {
                logAssertionErrorImpl("\"" + assertion + "\" in " + stackTrace[0]);
            } else {
                logAssertionErrorImpl("\"" + assertion + "\" without stack");
            }
        }
    }
    private static native void logAssertionErrorImpl(String errorMessage);

    public static void logInternalError(InternalError error) { 
        // instanceof also matches subclasses of NonAlertingInternalError, so none of them are
        // logged.
        if(error instanceof NonAlertingInternalError) {
            return;
        }
        String errorMessage = error.getMessage();
        StackTraceElement[] stackTrace = error.getStackTrace();
        // Four message shapes from message present or null and stack empty or not; e.g. an
        // InternalError with message "bad" and top frame A.b(A.java:5) gives "Internal error
        // java.lang.InternalError with message \"bad\" in A.b(A.java:5)".
        if (errorMessage == null) {
            if (stackTrace.length > 0) {
                logInternalErrorImpl("Internal error " + error.getClass().getName() + " in " + stackTrace[0]);
            } else {
                logInternalErrorImpl("Internal error " + error.getClass().getName() + " without stack");
            }
        } else {
            if (stackTrace.length > 0) {
                logInternalErrorImpl(
                    "Internal error " + error.getClass().getName() + " with message \"" + errorMessage + "\" in " + stackTrace[0]);
            } else {
                logInternalErrorImpl("Internal error " + error.getClass().getName() + " with message \"" + errorMessage + "\" without stack");
            }
        }
    }
    private static native void logInternalErrorImpl(String errorMessage);
    
    public static native void notifyDefaultTimeZone(String timeZoneId);    
    public static native byte[] executeAttachOperation(String operation, String... arguments) throws IOException;

    /**
     * Cuts the native {@link StackTraceElement}s off from a {@link Throwable} and its causes (at most 100 of them).
     * Before that the stack trace is computed, and for {@link NullPointerException} and
     * {@link ArrayIndexOutOfBoundsException} also the message.
     * 
     * @param throwable
     *            {@link Throwable} whose native stack trace should be removed.
     */
    public static void removeNativeStackTrace(Throwable throwable) {
        // Caps the walk at 100 links so a cause chain that loops back on itself still ends.
        int max = 100; // don't run into endless loop
        Throwable t = throwable;
        while (t != null && max > 0) {
            t.getStackTrace();
            final Class<?> clazz = t.getClass();
            // Exact class comparison: subclasses of these two exceptions do not get their message
            // computed here.
            if (clazz == NullPointerException.class || clazz == ArrayIndexOutOfBoundsException.class) {
                t.getMessage();
            }
            // Runs only after the stack trace and message were read above, so both are computed
            // while native frames are still present.
            removeNativeStackTrace0(t);
            t = t.getCause();
            max--;
        }
    }

    private static native void removeNativeStackTrace0(Throwable throwable);
    
    public static String createExceptionTextWithPath(String defaultMsg, String errMsg, String path) {
        final String cwd = AccessController.doPrivileged(new PrivilegedAction<String>() {
            @Override    
            public String run() {
                return VmNativesJavaBase.getCurrentWorkingDirectory();
            }
        });
        final String userDir = AccessController.doPrivileged(new PrivilegedAction<String>() {
            @Override    
            public String run() {
                return System.getProperty("user.dir");
            }
        });
        // getCurrentWorkingDirectory returns "<unknown>" on failure, which never equals a real
        // user.dir, so that case takes the longer form; e.g. cwd "/a" and user.dir "/b" give "msg,
        // err (path p, working dir /a, user dir /b)".
        if(cwd.equals(userDir)) {
            return new StringBuilder(defaultMsg).append(", ").append(errMsg).append(" (path ").append(path)
                .append(", working dir ").append(cwd).append(")").toString();
        }
        return new StringBuilder(defaultMsg).append(", ").append(errMsg).append(" (path ").append(path)
            .append(", working dir ").append(cwd).append(", user dir ").append(userDir).append(")")
            .toString();
    }    
}
