package com.sap.jvm.monitor.iostat;

/**
 * Interface for an I/O Probe. Knows its measurement type and the measured value,
 * since the time of its creation or since the last reset invocation.
 */
@Deprecated
public interface IoProbe {

    /**
     * Implementations either measure for real or, like DummyIoProbeImpl, return zero and do
     * nothing on reset and close.
     */
    public IoStatType getType();

    public long getValue() throws IoStatException;
    
    public void reset() throws IoStatException;

    public void close();

    /**
     * This is a hint, indicating accuracy of measurement.
     *
     * @return <code>true</code>, if this IoProbe does nothing and always returns zero values.
     */
    public boolean isDummy();
}
