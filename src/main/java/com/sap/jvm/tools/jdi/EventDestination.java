package com.sap.jvm.tools.jdi;

/**
 * The destination an event is meant for.
 */
enum EventDestination {
    /**
     * Marks an event whose destination is not yet determined as internal or client.
     */
    UNKNOWN_EVENT,
    INTERNAL_EVENT,
    CLIENT_EVENT
}
