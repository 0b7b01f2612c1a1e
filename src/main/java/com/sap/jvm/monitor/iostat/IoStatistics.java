package com.sap.jvm.monitor.iostat;

import com.sap.jvm.Capabilities;
import com.sap.vmc.core.TracerFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory class for measuring I/O performance data <b>per process</b>.
 * 
 * <p>
 * <b>Usage examples:</b>
 * <ul>
 * <li>Create a IO probe for measuring the amount of bytes read during a specific activity.:<br>
 * <code>IoProbe probe = IoStatistics.createProbe(IoStatType.BYTES_READ);</code></li>
 * <li>{@link IoProbe#start()} the IO probe:<br>
 * <code>probe.start();</code></li>
 * <li>Now perform the activity and read or write some files.</li>
 * <li>Read the number of bytes read via the IO probe:<br>
 * <code>long bytesRead = probe.getValue();</code></li>
 * </ul>
 * </p>
 * 
 * @deprecated
 */
@Deprecated
public class IoStatistics {

    /**
     * Resolved once when the class is initialized. A null value means probes cannot be created
     * reflectively, so createProbe falls back to DummyIoProbeImpl.
     */
    private static final Constructor<IoProbe> ioProbeConstructor = initializeIoProbeConstructor();

    /**
     * Factory method. Create a new I/O probe. The created I/O probe is not started. The
     * {@link IoProbe#start()} method must be explicitly called on the returned instance to start
     * measuring the I/O. <br>
     * <br>
     * If no I/O probe implementation is available, a dummy probe is returned. If the
     * {@link IoProbe} cannot be instantiated, an {@link IoStatException} is thrown.
     * 
     * @param valueType
     *            The value type that is returned by IoProbe.getValue().
     * @return newly created {@link IoProbe} instance
     * @throws IoStatException
     * @deprecated
     */
    public static IoProbe createProbe(IoStatType valueType) throws IoStatException {
        try {
            // Each call builds a new, unstarted probe. Reflective failures are wrapped in
            // IoStatException; InvocationTargetException carries whatever the probe constructor
            // itself threw.
            return ioProbeConstructor == null ? new DummyIoProbeImpl(valueType) :
                ioProbeConstructor.newInstance(valueType);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            throw new IoStatException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Constructor<IoProbe> initializeIoProbeConstructor() {

        // Without the capability, no class lookup is attempted and null is returned, so only dummy
        // probes are produced.
        if (Capabilities.hasIoStatistics()) {
            // load the IoProbe class
            Class<IoProbe> clazz = null;
            try {
                // the implementation class is looked up by name at runtime
                clazz = (Class<IoProbe>) Class.forName("com.sap.jvm.impl.monitor.iostat.IoProbeImpl");

            } catch (ClassNotFoundException e) {
                TracerFactory.getTracer(IoStatistics.class).error(
                    "Cannot find the IoProbe implementation class", e);
            }

            // Retrieve the right constructor for IoProbe instance creation
            Constructor<IoProbe> constructor = null;
            // A missing class is only logged. The constructor then stays null and callers silently
            // get dummy probes.
            if (clazz != null) {
                try {
                    // The signature must match the single IoStatType argument that createProbe
                    // passes to newInstance.
                    constructor = clazz.getDeclaredConstructor(new Class<?>[] { IoStatType.class });
                } catch (NoSuchMethodException e) {
                    TracerFactory.getTracer(IoStatistics.class).error(
                        "Cannot find the required IoProbe constructor", e);
                } catch (SecurityException e) {
                    TracerFactory.getTracer(IoStatistics.class).error(
                        "Cannot access the required IoProbe constructor", e);
                }
            }
            return constructor;
        }
        return null;
    }

}
