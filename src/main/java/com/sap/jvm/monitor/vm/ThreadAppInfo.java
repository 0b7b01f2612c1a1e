/*
 * Text getters identify the user, session, request, application and component; annotations come as
 * an array and the thread tag as a short.
 */
package com.sap.jvm.monitor.vm;

/**
 * Application information attached to a thread: user, session, request, application and annotations.
 */
public interface ThreadAppInfo {
    String getUser();
    String getSessionId();
    String getRequestId();
    String getApplicationName();
    String getComponentName();
    ThreadAnnotation.Annotation[] getAnnotations();
    short getThreadTag();
}
