package com.sap.jvm.monitor.iostat;

import com.sap.jvm.APIFactory;
import com.sap.jvm.Capabilities;

/**
 * Creates IoProbes on the whole VM.
 */
@Deprecated
public class IoStatistics {

    /**
     * Creates a new IoProbe of the given IoStatType.
     *
     * @param type    Type of measurement.
     * @return An IoProbe of the given type.
     */
    public static IoProbe createProbe(IoStatType type) throws IoStatException {
        // Lack of support is not an error: a zero-valued dummy probe comes back. Callers can check
        // isDummy.
        return Capabilities.hasIoStatistics() ? APIFactory.createProbe(type) : new DummyIoProbeImpl(type);
    }
}
