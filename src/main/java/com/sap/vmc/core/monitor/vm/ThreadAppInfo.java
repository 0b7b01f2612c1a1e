/*
 * The application context of a thread plus a short thread tag, reached through
 * ThreadSnapshot.getThreadAppInfo.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * Application information attached to a thread: client, user, session, request and application.
 */
public interface ThreadAppInfo {
    String getClient();
    String getUser();
    String getSessionId();
    String getRequestId();
    String getApplicationName();
    String getComponentName();
    short getThreadTag();
}
