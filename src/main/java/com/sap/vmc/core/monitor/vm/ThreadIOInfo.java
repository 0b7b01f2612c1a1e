/*
 * A single accessor for the amount of I/O a thread has transferred.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * I/O done by a thread.
 */
public interface ThreadIOInfo {
    long getTransferedIO();
}
